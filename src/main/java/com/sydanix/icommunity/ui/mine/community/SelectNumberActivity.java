/*
 * Lets the user pick a house number within the community, building and unit passed in the
 * launching Intent, and returns the chosen number and its house id as the activity result.
 * onCreate reads the extras and wires up the list, its empty-state LoadingView, the search box and
 * the back button, then posts the first query. Each search or retry posts the same query again,
 * carrying the current search text. The response listener installs a fresh adapter on success, or
 * sets a LoadingView state on failure. The loading dialog only appears once a search has set
 * showLoading, so the first automatic load shows no dialog.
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
 * @Description: 门牌号选择
 */
public class SelectNumberActivity extends BaseActivity implements
		SearchView.SearchViewListener {
	private TextView backTV;
	private ListView mListView;
	private LoadingDialog loadingDialog;
	/**
	 * Starts false and is set true by the first search, and nothing resets it. Later retries from
	 * the LoadingView therefore also show and dismiss the dialog.
	 */
	private boolean showLoading = false;
	
	private String mCommunityId;
	private String mBuilding;
	private String mUnit;
	
	private SearchView numberSV;
	/**
	 * Null until the first search, so the initial request sends a null searchContent.
	 */
	private String currentSearchContent;
	
	/**
	 * Extra keys: COMMUNITY_ID, BUILDING and UNIT are read from the launching Intent, while NUMBER
	 * and HOUSE_ID are written to the result Intent.
	 */
	public final static String COMMUNITY_ID ="communityId";
	public final static String BUILDING ="building";
	public final static String UNIT ="unit";
	public final static String NUMBER ="number";
	public final static String HOUSE_ID ="houseId";
	
	private LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_house_info);
		((ICApp)getApplicationContext()).allAct.add(this);
		initHeader();
		// Must run before onrefresh, because the request reads the ids set here and the response
		// listener uses mListView, mLoadingView and loadingDialog.
		initView();
		onrefresh();
	}
	
	private void initHeader() {
		setTitle(R.string.module_select_unit);
	}
	
	private void initView() {
		Intent intent = getIntent();
		// A missing extra leaves the field null, and that null goes into the request parameters.
		mCommunityId = intent.getStringExtra(COMMUNITY_ID);
		mBuilding = intent.getStringExtra(BUILDING);
		mUnit = intent.getStringExtra(UNIT);
		
		mListView = (ListView) findViewById(R.id.list);
		//设置空提示
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The ListView shows mLoadingView only while it has no adapter or an empty one. The states
		// set by the response listener are visible only then.
		mListView.setEmptyView(mLoadingView);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				// Retries repeat the request with the last search text, not an unfiltered one.
				onrefresh();
			}
		});		
		loadingDialog = new LoadingDialog(this);
		
		numberSV = (SearchView) findViewById(R.id.sv_category_house);
		numberSV.setSearchViewListener(this);
		
		backTV = (TextView) findViewById(R.id.tv_search_back);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	}
	//搜索内容
	public void onrefresh() {
		logger.debug("onRefresh...");
		// Rebuilt on every call from the current fields, so a new search text replaces the
		// previous filter.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("communityId", mCommunityId);
		params.put("building", mBuilding);
		params.put("unit", mUnit);
		params.put("searchContent", currentSearchContent);
		
		// Asynchronous; every call gets its own listener, so overlapping requests each replace the
		// adapter and whichever finishes last is shown.
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_NUMBER, params,
				new JsonResponseListener()));
	}
	@Override
	public void onSearch(String keyword,String type) {
		// The type argument is ignored; only the keyword filters the list.
		currentSearchContent=keyword;
		showLoading = true;
		onrefresh();
	}
	/**
	 * Intentionally empty: results arrive through JsonResponseListener, not through this callback.
	 */
	@Override
	public void onSearchComplete() {
	}
	/**
	 * Wraps the parsed list by reference. getItems swaps a null list for an empty one, but
	 * getCount and getItem read mItems directly.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<House> mItems;

		public MyAdapter(Context context, List<House> mItems) {
			mLayoutInflater = LayoutInflater.from(context);
			this.mItems = mItems;
		}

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
			// Ids are positions, so they change whenever a new list is installed.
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
				// Keyed by a resource id so the holder tag stays separate from the data tags set
				// below.
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			House item = mItems.get(position);
			holder.infoTV.setText(item.getNumber());
			// Tags are rewritten on every bind, so a recycled row reports its current item's
			// number and house id when clicked rather than an earlier item's.
			convertView.setTag(R.id.data, item.getNumber());
			convertView.setTag(R.id.op_id,item.getHouseId());

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String itemName = (String) view.getTag(R.id.data);
					String houseId=(String) view.getTag(R.id.op_id);
					Intent resultIntent = new Intent();
					resultIntent.putExtra(NUMBER, itemName);
					resultIntent.putExtra(HOUSE_ID, houseId);
					// The caller receives RESULT_OK with NUMBER and HOUSE_ID; backing out through
					// backTV or the system back returns no data.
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
				// Skipped for the initial load, because showLoading is still false then.
				loadingDialog.show();
			}
		}
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing "success" or "data" key throws JSONException and leads to
				// STATE_LOAD_FAIL. With success false, the previous adapter stays, so the empty
				// state only shows if that list was empty.
				if (response.getBoolean("success")) { // 后台正常返回数据
					List<House> houses = JsonUtil.toBeanList(
							response.getJSONArray("data"), House.class);
					MyAdapter mAdapter = new MyAdapter(SelectNumberActivity.this, houses);
					// An empty data array yields an empty adapter, which makes the ListView show
					// mLoadingView in its current state.
					mListView.setAdapter(mAdapter);					
				} else { // 异常，给出异常提示
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				mLoadingView
						.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				e.printStackTrace();
			}
		}
		@Override
		public void onError(NetroidError error) { // 处理网络请求异常
			logger.debug("error==" + error);
			// Timeouts and lost connections get the network warning and STATE_NO_NETWORK. Every
			// other error, ServerError included, gets the request-fail toast and STATE_LOAD_FAIL.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				// 设置重新加载提示
				ToastUtil.toast(SelectNumberActivity.this,R.string.warn_check_network);
				mLoadingView
						.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SelectNumberActivity.this,R.string.warn_request_fail);
				mLoadingView
						.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(SelectNumberActivity.this,R.string.warn_request_fail);
				mLoadingView
						.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
		@Override
		public void onFinish() { // 请求结束
			// Guarded by the same flag as onPreExecute, so the dialog is only dismissed for
			// requests made once searching has begun.
			if (showLoading) {
				loadingDialog.dismiss();
			}
		}
	}
}
