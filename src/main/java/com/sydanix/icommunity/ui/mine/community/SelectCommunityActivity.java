/*
 * Lists communities near the user's location in a paged pull-to-refresh list, filtered by city and
 * by typed name, and returns the tapped one to the caller. Location setup runs first: a saved
 * Location is used if it has a longitude, otherwise LocationUtil is started and its first fix with
 * a city fills the city label and reloads. onRefresh and onLoadMore post the same parameters to
 * the community list endpoint and differ only in the start offset and the Boolean cookie given to
 * JsonResponseListener. The listener uses that cookie to decide whether to replace or append rows
 * in MyAdapter and how to advance mStart. Tapping a row returns its id and name under COMMUNITY_ID
 * and COMMUNITY_NAME with RESULT_OK.
 */
package com.sydanix.icommunity.ui.mine.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Community;
import com.sydanix.icommunity.data.Location;
import com.sydanix.icommunity.util.LocationUtil;
import com.sydanix.icommunity.widget.city.City;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCommunityActivity extends BaseActivity implements
		XListView.IXListViewListener {

	public static final String COMMUNITY_ID = "communityId";
	public static final String COMMUNITY_NAME = "communityName";

	/**
	 * Lets only the first location fix that has a city update the label and reload the list. Later
	 * fixes just replace mLocation.
	 */
	private boolean isNeedFresh = true;

	/**
	 * Used only by getDistanceStr, together with kilometerFormat.
	 */
	private DecimalFormat meterFormat = new DecimalFormat("0");
	private DecimalFormat kilometerFormat = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_community);
		((ICApp) getApplicationContext()).allAct.add(this);
		// Order matters: onRefresh reads searchCommunityET and locationCityTV from initHeader,
		// mLocation from initLocation, and the list and adapter from initView.
		initHeader();
		initLocation();
		initView();
		onRefresh();
	}

	private void initHeader() {
		backIB = (ImageButton) findViewById(R.id.back_ib);
		searchCommunityET = (EditText) findViewById(R.id.search_et);
		locationCityTV = (TextView) findViewById(R.id.location_city_tv);

		backIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchCommunityET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change to the search text, one character at a time, sends a new first-page
				// request.
				onRefresh();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		locationCityTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the city picker anchored on point_v and starts locating again. The picked
				// city comes back through the dismiss listener set in initLocation.
				mLocationUtil.setPopWinshowAsDropDown(findViewById(R.id.point_v));
				mLocationUtil.startLocation();
			}
		});
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		mLocation = Location.getLocation(this);
		mLocationUtil = new LocationUtil(this, true);
		mLocationUtil
				.setOnReceiveLocation(new LocationUtil.OnReceiveLocationListener() {
					@Override
					public void receiveLoaction(Location loc) {
						mLocation = loc;
						if (isNeedFresh) {
							// A fix without a city is shown as a network problem. isNeedFresh
							// stays true and locating keeps running, so a later fix can still fill
							// the label.
							if (mLocation.getCity() == null) {
								// 未获取到城市，提示检查网络
								mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
							} else {
								isNeedFresh = false;
								City city = City.getCity(
										SelectCommunityActivity.this,
										mLocation.getAreaCode());
								// If the area code has no matching City, the label is left as it
								// is and no reload happens. Locating still stops, and isNeedFresh
								// is already false.
								if (city == null) {
									logger.error("数据库城市数据不全");
								} else {
									locationCityTV.setText(city.getName());
									onRefresh();
								}
								mLocationUtil.stopLocation();
							}
						}
					}
				});

		mLocationUtil
				.setOnChooseCityWinDismiss(new LocationUtil.OnChooseCityWinDismissListener() {
					@Override
					public void onDismiss(City city) {
						// A null city means the picker closed without a choice, so the label and
						// the list stay as they were.
						if (city != null) {
							locationCityTV.setText(city.getName());
							onRefresh();
						}

					}
				});

		// 没有保存的坐标时开始定位
		if (mLocation.getLon() == 0d) {
			mLocationUtil.startLocation();
		} else {
			// With saved coordinates, the label shows the stored city and no locating is started.
			// The first onRefresh then sends the saved coordinates.
			locationCityTV.setText(mLocation.getCity());
		}
	}

	/**
	 * 初始化列表view
	 */
	private void initView() {
		mXListView = (XListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mXListView.setEmptyView(mLoadingView);

		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});

		mMyAdapter = new MyAdapter(this);
		mXListView.setXListViewListener(this);
		// Enabled at first so a first page can be extended. onSuccess decides this setting again
		// after each response.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mMyAdapter);
	}

	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");

		Map<String, Object> params = new HashMap<String, Object>();
		// A refresh always restarts from offset 0. Only responses move mStart forward.
		mStart = 0;
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("lon", mLocation.getLon());
		params.put("lan", mLocation.getLan());

		String city = locationCityTV.getText().toString();
		// The default R.string.city label means no city has been chosen, so it is sent as an empty
		// city filter.
		params.put("city", city.equals(getString(R.string.city)) ? "" : city);
		params.put("communityName", searchCommunityET.getText().toString());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_COMMUNITY, params,
				new JsonResponseListener(true));
		Netroid.addRequest(request);
	}

	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");

		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike onRefresh, this keeps mStart, which holds the number of rows already loaded.
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("lon", mLocation.getLon());
		params.put("lan", mLocation.getLan());
		String city = locationCityTV.getText().toString();
		params.put("city", city.equals(getString(R.string.city)) ? "" : city);
		params.put("communityName", searchCommunityET.getText().toString());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_COMMUNITY, params, new JsonResponseListener(
						false));
		Netroid.addRequest(request);
	}

	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {

		/**
		 * The cookie is a Boolean: true for a refresh, false for a load-more page.
		 */
		public JsonResponseListener(Object cookie) {
			super(cookie);
		}

		@Override
		public void onSuccess(JSONObject response) {
			// A missing cookie is treated as load-more.
			boolean isRefresh = getCookie() == null ? false : (Boolean) getCookie();
			try {
				int totalCount = response.getInt("total");
				// total is the server's full match count, not the size of this page.
				if (totalCount > 0) {
					if (isRefresh) {
						// On refresh, pull-load is turned off when the total fits in one 20-row
						// page. For example, a total of 15 turns it off, while a total of 45 keeps
						// it on.
						if (totalCount <= 20) {
							mXListView.setPullLoadEnable(false);
						} else {
							mXListView.setPullLoadEnable(true);
						}
						JSONArray value = response.getJSONArray("rows");
						// mStart becomes the number of rows received, so the next load-more starts
						// right after them.
						mStart = value.length();
						List<Community> items = JsonUtil.toBeanList(value,
								Community.class);
						logger.debug("===" + items.size());

						// The item list is changed only between the invalidated and changed
						// notifications.
						mMyAdapter.notifyDataSetInvalidated();
						mMyAdapter.getItems().clear();
						mMyAdapter.getItems().addAll(items);
						mMyAdapter.notifyDataSetChanged();
					} else {
						JSONArray value = response.getJSONArray("rows");
						// Example: a total of 45 and a first page of 20 give mStart 20. A next
						// page of 20 gives 40, and a last page of 5 gives 45, which reaches total
						// and turns pull-load off.
						mStart += value.length();
						if (mStart >= totalCount) {
							mXListView.setPullLoadEnable(false);
						}
						List<Community> items = JsonUtil.toBeanList(value,
								Community.class);
						logger.debug("===" + items.size());

						mMyAdapter.notifyDataSetInvalidated();
						mMyAdapter.getItems().addAll(items);
						mMyAdapter.notifyDataSetChanged();
					}
				} else {
					// A load-more that reports a total of zero leaves the rows already shown
					// untouched.
					if (isRefresh) {
						mMyAdapter.getItems().clear();
						mMyAdapter.notifyDataSetChanged();

						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} finally {
				// Placed in finally so that stopAll runs whether parsing succeeds or throws.
				// onError calls it as well.
				mXListView.stopAll();
			}
			logger.debug("response==" + response.toString());
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			mXListView.stopAll();
			// Timeouts and lost connections show the no-network state. Server errors and all other
			// errors show the fail state.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(SelectCommunityActivity.this,
						R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SelectCommunityActivity.this,
						R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(SelectCommunityActivity.this,
						R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onFinish() {
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Community> mItems;

		/**
		 * An empty starting list lets getCount work before the first response arrives.
		 */
		public MyAdapter(Context context) {
			this(context, new ArrayList<Community>());
		}

		public MyAdapter(Context context, List<Community> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems = items;
		}

		public List<Community> getItems() {
			if (mItems == null) {
				mItems = new ArrayList<Community>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Community getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_community, parent, false);

				holder = new ViewHolder();
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.community_name_tv);
				holder.addressTV = (TextView) convertView
						.findViewById(R.id.community_address_tv);
				holder.distanceTV = (TextView) convertView
						.findViewById(R.id.distance_tv);

				// The holder goes in the default tag, and the Community goes under R.id.data
				// below, so neither overwrites the other.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Community item = mItems.get(position);
			holder.nameTV.setText(item.getName());
			holder.addressTV.setText(getString(
					R.string.community_address, item.getAddress()));
			holder.distanceTV.setText(getDistanceStr(item.getDistance()));

			// The tag is set on every bind because recycled rows change position. The click reads
			// the Community from the tapped view's tag rather than from item.
			convertView.setTag(R.id.data, item);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Community community = (Community) v.getTag(R.id.data);

					Intent data = new Intent();
					data.putExtra(COMMUNITY_ID, community.getCommunityId());
					data.putExtra(COMMUNITY_NAME, community.getName());
					setResult(RESULT_OK, data);
					finish();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView nameTV;
			private TextView addressTV;
			private TextView distanceTV;
		}
	}

	/**
	 * A null distance gives empty text. Below 1000 it is shown in whole meters, so 850.4 gives 850,
	 * otherwise in kilometers with two decimals, so 1234 gives 1.23. DecimalFormat rounds
	 * half-even.
	 */
	private String getDistanceStr(Double distance) {
		if (distance == null) {
			return "";
		}
		if (distance < 1000) {
			return (getString(R.string.distance_meter, meterFormat
					.format(distance)));
		} else {
			return (getString(R.string.distance_kilometer, kilometerFormat
					.format(distance / 1000.0)));
		}
	}

	private XListView mXListView;
	private MyAdapter mMyAdapter;
	private LoadingView mLoadingView;
	private ImageButton backIB;
	private EditText searchCommunityET;
	private TextView locationCityTV;
	private Location mLocation;
	private LocationUtil mLocationUtil;
}
