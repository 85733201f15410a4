/*
 * Lets the user pick a unit within the community and building passed in the launching Intent, and
 * returns the chosen unit name as the activity result. onCreate reads the two extras and wires the
 * list, its empty-state LoadingView, the search box and the back button, then posts the first
 * query. Searches and retries post the same query with the current search text. The response
 * listener installs a new adapter on success or sets a LoadingView state on failure. The loading
 * dialog only appears once a search has set showLoading.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 单元号选择
 */
public class SelectUnitActivity extends BaseActivity implements
		SearchView.SearchViewListener {
	private TextView backTV;
	
	private ListView mListView;
	private LoadingDialog loadingDialog;
	/**
	 * Set true by the first search and never reset, so later retries also show the dialog.
	 */
	private boolean showLoading = false;
	
	private String mCommunityId;
	private String mBuilding;
	
	private SearchView unitSV;
	/**
	 * Null until the first search, so the initial request sends a null searchContent.
	 */
	private String currentSearchContent;
	
	/**
	 * COMMUNITY_ID and BUILDING are read from the launching Intent; UNIT keys the result extra.
	 */
	public final static String COMMUNITY_ID ="communityId";
	public final static String BUILDING ="building";
	public final static String UNIT ="unit";
	private LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_house_info);
		((ICApp)getApplicationContext()).allAct.add(this);
		initHeader();
		// Runs before onrefresh, because the request needs the ids and the listener needs the
		// views and dialog created there.
		initView();
		onrefresh();
	}
	
	private void initHeader() {
		setTitle(R.string.module_select_unit);
	}
	
	private void initView() {
		// Missing extras stay null and are sent as null parameters.
		mCommunityId = getIntent().getStringExtra(COMMUNITY_ID);
		mBuilding = getIntent().getStringExtra(BUILDING);
		
		mListView = (ListView) findViewById(R.id.list);
		//设置空提示
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// mLoadingView is visible only while the list has no adapter or an empty one.
		mListView.setEmptyView(mLoadingView);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				// A retry reuses the last search text.
				onrefresh();
			}
		});		
		unitSV = (SearchView) findViewById(R.id.sv_category_house);
		unitSV.setSearchViewListener(this);
		
		loadingDialog = new LoadingDialog(this);
		
		backTV = (TextView) findViewById(R.id.tv_search_back);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	}

	public void onrefresh() {
		logger.debug("onRefresh...");
		// Only community, building and search text are sent; no unit parameter, unlike the
		// house-number query.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("communityId", mCommunityId);
		params.put("building", mBuilding);
		params.put("searchContent", currentSearchContent);
		
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_UNIT, params,
				new JsonResponseListener()));
	}
	@Override
	public void onSearch(String keyword,String type) {
			// The type argument is not used.
			currentSearchContent=keyword;
			showLoading = true;
			onrefresh();		
	}
	/**
	 * Empty on purpose: results are handled by JsonResponseListener.
	 */
	@Override
	public void onSearchComplete() {
	}
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<House> mItems;

		public MyAdapter(Context context, List<House> mItems) {
			mLayoutInflater = LayoutInflater.from(context);
			this.mItems = mItems;
		}

		/**
		 * Lazily replaces a null list, though getCount and getItem use mItems directly.
		 */
		public List<House> getItems() {
			if (null == mItems) {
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
			// Position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_select_house_info, parent, false);
				holder = new ViewHolder();
				holder.infoTV = (TextView) convertView
						.findViewById(R.id.info_tv);
				// The holder sits under its own tag key, apart from the unit name stored under
				// R.id.data.
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			House item = mItems.get(position);
			holder.infoTV.setText(item.getUnit());
			// Retagged on each bind, so a recycled row returns the unit it currently shows.
			convertView.setTag(R.id.data, item.getUnit());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String itemName = (String) view.getTag(R.id.data);
					Intent resultIntent = new Intent();
					resultIntent.putExtra(UNIT, itemName);
					// Only the unit name is returned, under UNIT, with RESULT_OK; leaving by the
					// back button sets no result.
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView infoTV;
		}
	}

	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// 设置正在加载中提示
			if (showLoading) {
				// Not shown for the initial load, since showLoading starts false.
				loadingDialog.show();
			}

		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing "success" or "data" key throws and sets STATE_LOAD_FAIL. With success
				// false, any earlier adapter stays in place, so the empty state is visible only if
				// that list is empty.
				if (response.getBoolean("success")) { // 后台正常返回数据
					List<House> houses = JsonUtil.toBeanList(
							response.getJSONArray("data"), House.class);
					MyAdapter mAdapter = new MyAdapter(SelectUnitActivity.this, houses);
					// An empty data array leaves the list empty, so mLoadingView becomes visible
					// in whatever state it already has.
					mListView.setAdapter(mAdapter);					
				} else { // 异常，给出异常提示
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) { // 处理网络请求异常
			logger.debug("error==" + error);
			// Timeout and no-connection errors map to STATE_NO_NETWORK with the network warning.
			// All other errors, ServerError included, map to STATE_LOAD_FAIL.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				// 设置重新加载提示
				ToastUtil.toast(SelectUnitActivity.this,R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SelectUnitActivity.this,R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(SelectUnitActivity.this,R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() { // 请求结束
			// Uses the same flag as onPreExecute to decide whether there is a dialog to dismiss.
			if (showLoading) {
				loadingDialog.dismiss();
			}
		}
	}

}
