/*
 * Shows the user's own communities and nearby communities, and switches the user's current
 * community to the one they pick. On create, the views are built, location is set up, and
 * onRefresh posts the user id and coordinates; JsonResponseListener fills the header and both
 * lists, then sizes each ListView to fit all its rows. Tapping a row, or returning RESULT_OK from
 * the search screen, stores the choice in mCommunity and opens one shared confirm dialog.
 * Confirming posts a switch request, and SwitchJsonResponseListener then saves the updated
 * UserInfo, notifies other components and finishes. The city label is only forwarded to search,
 * while the list request uses the coordinates in mLocation.
 */
package com.sydanix.icommunity.ui.homePage.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Community;
import com.sydanix.icommunity.data.Location;
import com.sydanix.icommunity.data.SwitchAreaEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.ui.mine.community.CommunityActivity;
import com.sydanix.icommunity.util.LocationUtil;
import com.sydanix.icommunity.widget.city.City;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换小区页面
 * 
 * @className: SwitchCommunityActivity
 */
public class SwitchCommunityActivity extends LoggedActivity {

	/**
	 * Request code for the management screen; onActivityResult refreshes the lists on any result
	 * code, including a cancel.
	 */
	private static final int REQUEST_CODE_REFRESH = 1;
	/**
	 * Request code for the search screen; only RESULT_OK with a "community" extra leads to the
	 * confirm dialog.
	 */
	private static final int REQUEST_CODE_SWITCH = 2;
	private ImageButton backIB;
	private ListView myCommunityLV;
	private ListView nearbyCommunityLV;
	private TextView manageTV;
	private TextView curCommunityTV;
	private TextView curCommunityAddressTV;
	private TextView searchCommunityTV;
	private TextView locationCityTV;
	private View pointV;
	// 信息loading
	private LoadingDialog mLoadingDialog;
	private LayoutInflater mLayoutInflater;
	// 用户信息
	private UserInfo mUserInfo;
	/**
	 * The community chosen for switching. A row click or a search result sets it before the dialog
	 * is shown, and both switchCommunity and the success handler read it, so it must be set before
	 * confirm is pressed.
	 */
	private Community mCommunity;
	/**
	 * Starts true and turns false after the first location fix that carries a city, so later fixes
	 * update mLocation without refreshing the lists.
	 */
	private boolean isNeedFresh = true;
	private LocationUtil mLocationUtil;
	private Location mLocation;
	private DecimalFormat mDecimalFormat = new DecimalFormat("0");
	private DecimalFormat mDecimalFormat2 = new DecimalFormat("0.00");
	/**
	 * One confirm dialog is reused for every pick; only the text in dialogContentTV changes
	 * between uses.
	 */
	private AlertDialog mDialog;
	// 提示
	private TextView dialogContentTV;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_switch_community);
		((ICApp) this.getApplicationContext()).allAct.add(this);
		// initView must run first because the location callbacks and onRefresh use views, the
		// dialog and mUserInfo that it creates; initLocation must then set mLocation before
		// onRefresh reads it.
		initView();
		initLocation();
		// This first request uses the stored location, which may still have longitude 0; a later
		// location fix refreshes the lists again.
		onRefresh();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		mLayoutInflater = LayoutInflater.from(SwitchCommunityActivity.this);
		// The same UserInfo object is changed and saved after a successful switch.
		mUserInfo = UserInfo.getUserInfo();
		// 获取控件
		backIB = (ImageButton) findViewById(R.id.back_ib);
		searchCommunityTV = (TextView) findViewById(R.id.search_tv);
		myCommunityLV = (ListView) findViewById(R.id.my_community_list);
		nearbyCommunityLV = (ListView) findViewById(R.id.nearby_community_list);
		curCommunityTV = (TextView) findViewById(R.id.cur_community_tv);
		curCommunityAddressTV = (TextView) findViewById(R.id.cur_community_address_tv);
		locationCityTV = (TextView) findViewById(R.id.location_city_tv);
		manageTV = (TextView) findViewById(R.id.manage_tv);
		pointV = findViewById(R.id.point_v);
		// 管理
		manageTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), CommunityActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REFRESH);
			}
		});
		// 返回
		backIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 搜索
		searchCommunityTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), SearchCommunityActivity.class);
				intent.putExtra("ACTION", SearchCommunityActivity.SWITCH_COMMUNITY);
				String cityName = locationCityTV.getText().toString();
				// If the label still shows the default R.string.city text, an empty string is sent
				// instead of that text.
				intent.putExtra("city", cityName.equals(getString(R.string.city)) ? "" : cityName);
				startActivityForResult(intent, REQUEST_CODE_SWITCH);
			}
		});
		// 提示
		View dialogView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		dialogContentTV = (TextView) dialogView.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) dialogView.findViewById(R.id.cancel_tv);
		TextView confirmTV = (TextView) dialogView.findViewById(R.id.confirm_tv);
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm does not close the dialog itself; only a successful switch dismisses it,
				// so after an error it stays open for another try.
				switchCommunity();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(SwitchCommunityActivity.this);
		// Back or an outside tap closes the dialog without sending a switch request.
		builder.setCancelable(true);
		builder.setView(dialogView);
		mDialog = builder.create();
		// 选择所在城市
		locationCityTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the city chooser under pointV and restarts location; the picked city comes
				// back through the OnChooseCityWinDismiss listener.
				mLocationUtil.setPopWinshowAsDropDown(pointV);
				mLocationUtil.startLocation();
			}
		});
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// A longitude of exactly 0 in this stored value is read below as "no earlier fix".
		mLocation = Location.getLocation(SwitchCommunityActivity.this);
		mLocationUtil = new LocationUtil(this, true);
		mLocationUtil.setOnReceiveLocation(new LocationUtil.OnReceiveLocationListener() {
			@Override
			public void receiveLoaction(Location location) {
				// Every fix replaces mLocation, so a refresh after the first fix still sends the
				// newest coordinates, even though that fix itself triggers no refresh.
				mLocation = location;
				// 只在首次定位到城市时刷新
				if (isNeedFresh && mLocation.getCity() != null) {
					isNeedFresh = false;
					locationCityTV.setText(mLocation.getCity());
					// One fix can refresh twice: first with the city name from location, then
					// again if the area code maps to a City record, which replaces the label with
					// the record's name.
					onRefresh();
					City city = City.getCity(SwitchCommunityActivity.this, mLocation.getAreaCode());
					if (city == null) {
						logger.error("数据库城市数据不全");
					} else {
						locationCityTV.setText(city.getName());
						onRefresh();
					}
					// Updates stop after the first fix that has a city; tapping the city label
					// starts them again.
					mLocationUtil.stopLocation();
				}
			}
		});
		mLocationUtil.setOnChooseCityWinDismiss(new LocationUtil.OnChooseCityWinDismissListener() {
			@Override
			public void onDismiss(City city) {
				// A null city means the chooser closed without a pick, so the label and the lists
				// stay as they are.
				if (city != null) {
					locationCityTV.setText(city.getName());
					onRefresh();
				}
			}
		});
		// 开始定位
		if (mLocation.getLon() == 0) {
			// With no stored fix, locating starts and the lists refresh from the callback.
			// Otherwise the stored city is shown and location is not started here.
			mLocationUtil.startLocation();
		} else {
			locationCityTV.setText(mLocation.getCity());
		}
	}

	/**
	 * 刷新数据
	 */
	public void onRefresh() {
		logger.debug("onRefresh...");
		// The keys "userId", "lon" and "lan" form the request body; JsonResponseListener handles
		// the reply and replaces both adapters.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", mUserInfo.getUserId());
		params.put("lon", mLocation.getLon());
		params.put("lan", mLocation.getLan());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_SWITCH_COMMUNITY, params, new JsonResponseListener()));
	}

	/**
	 * 判断距离
	 */
	private String getDistanceStr(Double distance) {
		// Null gives an empty label. Below 1000 the value is shown as whole meters, so 349.6 shows
		// as 350. From 1000 up it is divided by 1000 and shown with two decimals,
		// so 1600 becomes 1.60.
		if (distance == null) {
			return "";
		} else if (distance < 1000) {
			return getString(R.string.distance_meter, mDecimalFormat.format(distance));
		} else {
			// 转换km
			distance = distance / 1000;
			return getString(R.string.distance_kilometer, mDecimalFormat2.format(distance));
		}
	}

	/**
	 * 切换小区
	 */
	private void switchCommunity() {
		// Reads mCommunity, which is always set before the dialog's confirm button can be reached;
		// the reply goes to SwitchJsonResponseListener.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityId", mCommunity.getCommunityId());
		params.put("communityName", mCommunity.getName());
		params.put("householdId", mCommunity.getHouseholdId());
		params.put("userId", mUserInfo.getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_SWITCH_COMMUNITY, params, new SwitchJsonResponseListener()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_REFRESH:
			onRefresh();
			break;
		case REQUEST_CODE_SWITCH:
			if (Activity.RESULT_OK == resultCode) {
				// The search screen returns the chosen Community as a serializable extra, and it
				// goes through the same confirm dialog as a row tap.
				mCommunity = (Community) data.getSerializableExtra("community");
				dialogContentTV.setText(getString(R.string.dialog_content_switch_community, mCommunity.getName()));
				mDialog.show();
			}
			break;
		}
	}

	/**
	 * 小区列表json监听器
	 * 
	 * @className: JsonResponseListener
	 */
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			// Expects {success, data: {myCommunityList, nearbyCommunityList, curCommunity}}. A
			// false success changes nothing, and a missing key throws JSONException, which leaves
			// the previous lists and header in place.
			try {
				boolean isSuccess = response.getBoolean("success");
				if (isSuccess) {
					JSONObject jsonData = response.getJSONObject("data");
					if (jsonData != null) {
						JSONArray totalCommunityJsonArray = jsonData.getJSONArray("myCommunityList");
						JSONArray nearbyCommunityJsonArray = jsonData.getJSONArray("nearbyCommunityList");
						JSONObject curCommunityJsonObject = jsonData.getJSONObject("curCommunity");
						ArrayList<Community> myCommunityList = JsonUtil.toBeanList(totalCommunityJsonArray,
								Community.class);
						ArrayList<Community> nearbyCommunityList = JsonUtil.toBeanList(nearbyCommunityJsonArray,
								Community.class);
						Community curCommunity = JsonUtil.toBean(curCommunityJsonObject, Community.class);
						// An empty community id means the user has no current community, so both
						// header lines show the empty_cur placeholder.
						if (TextUtils.isEmpty(curCommunity.getCommunityId())) {
							curCommunityTV.setText(getString(R.string.cur_community_empty, getString(R.string.empty_cur)));
							curCommunityAddressTV.setText(getString(R.string.community_address, getString(R.string.empty_cur)));
						} else {
							curCommunityTV.setText(getString(R.string.cur_community, curCommunity.getName(),
									curCommunity.getDoorNumber()));
							curCommunityAddressTV.setText(getString(R.string.community_address, curCommunity.getAddress()));
						}
						// New adapters are built on every refresh instead of updating the old
						// ones.
						MyCommunityAdapter myCommunityAdapter = new MyCommunityAdapter(SwitchCommunityActivity.this,
								myCommunityList);
						NearbyCommunityAdapter nearbyCommunityAdapter = new NearbyCommunityAdapter(
								SwitchCommunityActivity.this, nearbyCommunityList);
						myCommunityLV.setAdapter(myCommunityAdapter);
						nearbyCommunityLV.setAdapter(nearbyCommunityAdapter);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// A timeout or lost connection asks the user to check the network; every other error
			// shows the generic request-failed message.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(SwitchCommunityActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SwitchCommunityActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(SwitchCommunityActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onFinish() {
			// 计算我的小区的高度
			MyCommunityAdapter myCommunityAdapter = (MyCommunityAdapter) myCommunityLV.getAdapter();
			ViewGroup.LayoutParams myCommunity = myCommunityLV.getLayoutParams();
			if (myCommunityAdapter == null || myCommunityAdapter.getCount() == 0) {
				myCommunity.height = 100;
			} else {
				int totalHeight = 30;
				for (int i = 0; i < myCommunityAdapter.getCount(); i++) {
					View listItem = myCommunityAdapter.getView(i, null, myCommunityLV);
					// 暂时不用管什么宽度
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				myCommunity.height = totalHeight + myCommunityLV.getDividerHeight() * (myCommunityAdapter.getCount() - 1);
			}
			myCommunityLV.setLayoutParams(myCommunity);
			// 计算附近小区的高度
			NearbyCommunityAdapter nearbyCommunityAdapter = (NearbyCommunityAdapter) nearbyCommunityLV.getAdapter();
			ViewGroup.LayoutParams nearbyCommunity = nearbyCommunityLV.getLayoutParams();
			if (nearbyCommunityAdapter == null || nearbyCommunityAdapter.getCount() == 0) {
				nearbyCommunity.height = 100;
			} else {
				int totalHeight = 40;
				for (int i = 0; i < nearbyCommunityAdapter.getCount(); i++) {
					View listItem = nearbyCommunityAdapter.getView(i, null, nearbyCommunityLV);
					// 暂时不用管什么宽度
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				nearbyCommunity.height = totalHeight
						+ nearbyCommunityLV.getDividerHeight() * (nearbyCommunityAdapter.getCount() - 1);
			}
			nearbyCommunityLV.setLayoutParams(nearbyCommunity);
		}

	}

	/**
	 * 切换小区json监听器
	 * 
	 * @className: SwitchJsonResponseListener
	 */
	private class SwitchJsonResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			// The check avoids showing the dialog again if it is already visible; the text is
			// still set on every request.
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean isSuccess = response.getBoolean("success");
				// The server's msg is shown as a toast whether or not the switch succeeded; a
				// missing msg throws before the success branch runs.
				String msg = response.getString("msg");
				ToastUtil.toast(SwitchCommunityActivity.this, msg);
				if (isSuccess) {
					// Copies the chosen community's id, name, real name, household id and auth
					// status into the user info, and saves it before the event and the broadcast
					// go out.
					mUserInfo.setCurCommunityId(mCommunity.getCommunityId());
					mUserInfo.setCurCommunityName(mCommunity.getName());
					mUserInfo.setRealName(mCommunity.getRealName());
					mUserInfo.setCurHouseholdId(mCommunity.getHouseholdId());
					mUserInfo.setAuthStatus(mCommunity.getAuthStatus());
					UserInfo.saveUserInfo(mUserInfo);
					// 发送小区切换成功事件
					EventBus.getDefault().post(new SwitchAreaEvent());
					logger.debug("发送切换小区广播通知");
					// 广播通知小区已切换
					Intent systemIntent = new Intent("BROADCAST.DATA.COMMUNITY.SWITCH");
					sendBroadcast(systemIntent);
					// The confirm dialog is dismissed before finish so its window does not outlive
					// the activity.
					mDialog.dismiss();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(SwitchCommunityActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SwitchCommunityActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(SwitchCommunityActivity.this, R.string.warn_request_fail);
			}
			// Only the loading dialog closes on error; the confirm dialog stays open so the user
			// can confirm again.
			mLoadingDialog.cancel();
		}

		@Override
		public void onFinish() {
			mLoadingDialog.cancel();
		}

	}

	/**
	 * Rows for the user's own communities show the name with the door number, the address, a check
	 * mark when isCurrent is 1, and an auth status label with an icon.
	 */
	private class MyCommunityAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Community> mItems;

		public MyCommunityAdapter(Context context, List<Community> items) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mItems = items;
		}

		/**
		 * Returns the backing list, creating an empty one if it is null.
		 */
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
			// The holder is stored under the R.id.holder tag and the row's Community under the
			// R.id.data tag. The click listener reads the data tag at click time, so a recycled
			// row opens the item it shows now.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_switch_community, parent, false);
				holder = new ViewHolder();
				holder.communityNameTV = (TextView) convertView.findViewById(R.id.community_name_tv);
				holder.communityAddressTV = (TextView) convertView.findViewById(R.id.community_address_tv);
				holder.selectedIV = (ImageView) convertView.findViewById(R.id.selected_iv);
				holder.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			Community itemData = mItems.get(position);
			holder.communityNameTV.setText(itemData.getName() + " " + itemData.getDoorNumber());
			holder.communityAddressTV.setText(getString(R.string.community_address, itemData.getAddress()));
			// INVISIBLE keeps the check mark's space, so rows stay aligned whether or not they are
			// current.
			if (itemData.getIsCurrent() == 1) {
				holder.selectedIV.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIV.setVisibility(View.INVISIBLE);
			}
			// Only three status values are handled; any other value leaves the label and icon as
			// they were, which on a recycled row means the previous item's status.
			if (itemData.getAuthStatus() == UserInfo.STATUS_UNAUTH) {
				holder.statusTV.setText(R.string.status_unauth);
				holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert), null, null, null);
			} else if (itemData.getAuthStatus() == UserInfo.STATUS_AUTH_SUCCESS) {
				holder.statusTV.setText(R.string.status_auth_success);
				holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert_success),
						null, null, null);
			} else if (itemData.getAuthStatus() == UserInfo.STATUS_AUTH_FAIL) {
				holder.statusTV.setText(R.string.status_auth_fail);
				holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert), null, null, null);
			}
			convertView.setTag(R.id.data, itemData);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCommunity = (Community) view.getTag(R.id.data);
					dialogContentTV.setText(getString(R.string.dialog_content_switch_community, mCommunity.getName()));
					mDialog.show();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView communityNameTV;
			private TextView communityAddressTV;
			private ImageView selectedIV;
			private TextView statusTV;
		}

	}

	/**
	 * Rows for nearby communities reuse the same item layout, but the status_tv slot shows the
	 * distance, and the name has no door number.
	 */
	private class NearbyCommunityAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Community> mItems;

		public NearbyCommunityAdapter(Context context, List<Community> items) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mItems = items;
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
				convertView = mLayoutInflater.inflate(R.layout.item_switch_community, parent, false);
				holder = new ViewHolder();
				holder.communityNameTV = (TextView) convertView.findViewById(R.id.community_name_tv);
				holder.communityAddressTV = (TextView) convertView.findViewById(R.id.community_address_tv);
				holder.selectedIV = (ImageView) convertView.findViewById(R.id.selected_iv);
				holder.distanceTV = (TextView) convertView.findViewById(R.id.status_tv);
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			Community itemData = mItems.get(position);
			holder.communityNameTV.setText(itemData.getName());
			holder.communityAddressTV.setText(getString(R.string.community_address, itemData.getAddress()));
			// getDistanceStr turns a null distance into an empty label.
			holder.distanceTV.setText(getDistanceStr(itemData.getDistance()));
			convertView.setTag(R.id.data, itemData);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCommunity = (Community) view.getTag(R.id.data);
					dialogContentTV.setText(getString(R.string.dialog_content_switch_community, mCommunity.getName()));
					mDialog.show();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView communityNameTV;
			private TextView communityAddressTV;
			private ImageView selectedIV;
			private TextView distanceTV;
		}

	}

}
