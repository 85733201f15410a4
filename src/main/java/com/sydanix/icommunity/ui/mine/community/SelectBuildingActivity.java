/*
 * Shows the buildings of one community in a list and returns the one the user taps to the calling
 * activity. The community id comes from the launching intent under COMMUNITY_ID. onrefresh posts
 * that id together with the current search text, and JsonResponseListener turns the "data" array
 * into House beans and installs a fresh MyAdapter. Each search from the SearchView stores its text
 * and reloads the list, and from then on a loading dialog wraps every request. Tapping a row puts
 * its building string in the result intent under BUILDING with RESULT_OK and finishes.
 */
package com.sydanix.icommunity.ui.mine.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.House;
import com.sydanix.icommunity.widget.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBuildingActivity extends BaseActivity implements
		SearchView.SearchViewListener {
	/**
	 * Intent extra key, read in initView, for the community whose buildings are listed.
	 */
	public static final String COMMUNITY_ID = "communityId";
	/**
	 * Result extra key that carries the chosen building's text back to the caller.
	 */
	public static final String BUILDING = "building";
	/**
	 * Starts false, so the first load at startup relies on the list's empty view alone. onSearch
	 * sets it to true, after which each request shows loadingDialog in onPreExecute and dismisses
	 * it in onFinish.
	 */
	private boolean showLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_house_info);
		((ICApp) getApplicationContext()).allAct.add(this);
		initHeader();
		initView();
		// initView must run first: onrefresh reads mCommunityId, and the response listener uses
		// mListView and mLoadingView, all of which are set there.
		onrefresh();
	}

	private void initHeader() {
		setTitle(R.string.module_select_building);
	}

	private void initView() {
		mCommunityId = getIntent().getStringExtra(COMMUNITY_ID);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// While the adapter has no rows, the LoadingView stands in for the list and carries the
		// empty, fail and no-network states.
		mListView.setEmptyView(mLoadingView);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				// A tap on the failure state retries with the same community id and search text.
				onrefresh();
			}
		});

		buildSV = (SearchView) findViewById(R.id.sv_category_house);
		buildSV.setSearchViewListener(this);

		loadingDialog = new LoadingDialog(this);

		backTV = (TextView) findViewById(R.id.tv_search_back);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void onrefresh() {
		logger.debug("onRefresh...");

		// Until the first search, currentSearchContent is still null, and it is put into the map
		// as it is.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityId", mCommunityId);
		params.put("searchContent", currentSearchContent);

		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_BUILDING, params,
				new JsonResponseListener());
		Netroid.addRequest(request);
	}

	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (showLoading) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing "success" or "data" key throws JSONException, which is caught below
				// and shown as the fail state.
				boolean success = response.getBoolean("success");
				if (success) {
					JSONArray value = response.getJSONArray("data");
					List<House> values = JsonUtil
							.toBeanList(value, House.class);
					// Every success builds a new adapter rather than updating the old one, so the
					// previous result is replaced wholesale. An empty "data" array leaves the
					// empty view visible.
					MyAdapter listAdapter = new MyAdapter(
							SelectBuildingActivity.this, values);
					mListView.setAdapter(listAdapter);

				} else {
					// A "success" of false is shown as an empty result, not as an error.
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// Timeouts and lost connections get the network warning and the no-network state.
			// Server errors and all other errors get the generic failure toast and the fail state.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(SelectBuildingActivity.this,
						R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SelectBuildingActivity.this,
						R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(SelectBuildingActivity.this,
						R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			if (showLoading) {
				loadingDialog.dismiss();
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<House> mItems;

		public MyAdapter(Context context, List<House> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems = items;
		}

		public List<House> getItems() {
			if (mItems == null) {
				mItems = new ArrayList<House>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public House getItem(int position) {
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
						R.layout.item_select_house_info, parent, false);

				holder = new ViewHolder();
				holder.infoTV = (TextView) convertView.findViewById(
						R.id.info_tv);

				// Keyed tags keep the holder and the row's building, which is set below, in
				// separate slots on the same view.
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			House item = mItems.get(position);

			holder.infoTV.setText(item.getBuilding());

			// The tag is rewritten on every bind because recycled rows move between positions. The
			// click handler reads the building from the tapped view's tag rather than capturing
			// item.
			convertView.setTag(R.id.data, item.getBuilding());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String building = (String) v.getTag(R.id.data);

					Intent data = new Intent();
					data.putExtra(BUILDING, building);
					setResult(RESULT_OK, data);
					finish();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView infoTV;
		}
	}

	@Override
	public void onSearch(String input, String type) {
		// Stores the text so that later retries from the LoadingView reuse it. The type argument
		// is not used.
		currentSearchContent = input;
		showLoading = true;
		onrefresh();
	}

	@Override
	public void onSearchComplete() {

	}

	private ListView mListView;
	private LoadingView mLoadingView;
	private LoadingDialog loadingDialog;
	private SearchView buildSV;
	private TextView backTV;
	private String currentSearchContent;
	private String mCommunityId;
}
