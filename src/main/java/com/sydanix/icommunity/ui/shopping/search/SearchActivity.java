/*
 * Searches stores and keeps a row of tags for past keywords. onCreate registers with EventBus,
 * reads an optional categoryId, builds the views, rebuilds the tags from SearchHistory, and
 * schedules creation of the map popup. A search from the SearchView or a tap on a history tag
 * posts searchContent and categoryId through Netroid. The listener replaces storeInfoList and, on
 * finish, swaps the initial panel for the result list. ShowUnderEvent events toggle the popup for
 * a store's coordinates once the delayed popup exists, and onDestroy cancels pending creation and
 * unregisters.
 */
package com.sydanix.icommunity.ui.shopping.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.flowlayout.FlowLayout;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.SearchHistory;
import com.sydanix.icommunity.data.ShowUnderEvent;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.store.UnderStorePopWindow;
import com.sydanix.icommunity.widget.SearchView;
import com.sydanix.icommunity.widget.adapter.SearchShopAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener,SearchView.SearchViewListener {

	/**
	 * Intent extra key holding a class name; onSearch keeps categoryId only while the query equals
	 * this value.
	 */
	public static final String CLASS_NAME = "name_cls";
	public static final String CATEGORY_ID = "categoryId";
	private RelativeLayout initRL;
	private String categoryId;
	private FlowLayout.LayoutParams layoutParams;
	private EditText searchContentET;
	/**
	 * Source of the keywords shown as tags: initSearchArea reads it at startup, onSearch appends
	 * to it and the delete button clears it.
	 */
	private SearchHistory searchHis = new SearchHistory();
	private TextView backTV, deleteHisTV;
	private FlowLayout searchfL;
	private ListView resultSV;
	private List<StoreInfo> storeInfoList = new ArrayList<StoreInfo>();
    private UnderStorePopWindow underStorePopWindow;

	private ArrayMap<String, Object> searchParams = new ArrayMap<String, Object>();
	private SearchShopAdapter searchShopAdapter;

	private final String LOG_TAG=getClass().getSimpleName();
	/**
	 * Bound to the main looper so the delayed popup construction runs on the UI thread.
	 */
	private Handler initer = new Handler(Looper.getMainLooper());
	/**
	 * The popup is built this many milliseconds after onCreate, and events arriving earlier are
	 * logged and dropped by showUnderLineDetail.
	 */
	private final int INIT_DELAY_MILLIS=2000;

	private SearchView goodsSV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Needed for onEventMainThread to receive ShowUnderEvent; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		((ICApp) getApplicationContext()).allAct.add(this);
		categoryId = getIntent().getStringExtra(CATEGORY_ID);

		initView();
		initSearchArea();
		initMapPop();
	}

	private void initView() {

		searchContentET = (EditText) findViewById(R.id.search_et_input);
        backTV=(TextView) findViewById(R.id.tv_search_back);
		backTV.setOnClickListener(this);


		searchfL = (FlowLayout) findViewById(R.id.fl_search_histroy);

		goodsSV = (SearchView) findViewById(R.id.sv_search);
		goodsSV.setSearchViewListener(this);

		deleteHisTV = (TextView) findViewById(R.id.tv_his_delete);
		deleteHisTV.setOnClickListener(this);

		resultSV = (ListView) findViewById(R.id.lv_search_result);
		searchShopAdapter = new SearchShopAdapter(this, storeInfoList);
		resultSV.setAdapter(searchShopAdapter);
		initRL = (RelativeLayout) findViewById(R.id.rl_seach_initview);
	}

	private void initSearchArea() {

		// A single LayoutParams instance is shared by every tag, so all tags get the same margins;
		// it must exist before the loop below calls addNewHisView.
		layoutParams = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) getResources().getDimension(
				R.dimen.margin_left), (int) getResources().getDimension(
				R.dimen.his_text_margin_top), 0, 0);

		// Rebuilds the tags from saved history.
		for (int i = 0; i < searchHis.getHisList().size(); i++) {
			addNewHisView(searchHis.getHisList().get(i).getKeyword());
		}
	}

	/**
	 * 添加搜索记录视图
	 * 
	 */
	private void addNewHisView(String word) {
		// Caps the visible tags at ten: with ten already present, the oldest view at index 0 is
		// removed, so adding an eleventh keyword leaves keywords 2 to 11 shown. Only the views are
		// trimmed, not searchHis.
		if (searchfL.getChildCount() > 9) {
			searchfL.removeViewAt(0);
		}
		TextView tagTV = new TextView(this);
		tagTV.setBackgroundResource(R.drawable.tv_goods_num);
		tagTV.setText(word);
		// The keyword stored as the view tag is what the default branch of onClick reads back.
		tagTV.setTag(word);
		tagTV.setPadding(20, 10, 20, 10);
		tagTV.setTextSize(13);
		tagTV.setTextColor(getResources().getColorStateList(
				R.color.color_text_search));
		tagTV.setLayoutParams(layoutParams);
		tagTV.setOnClickListener(this);
		searchfL.addView(tagTV);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_his_delete:
			searchHis.clearHisList();
			searchfL.removeAllViews();
			break;
		case R.id.tv_search_back:
			finish();
			break;
		default:
			// Any clicked view other than the two buttons is treated as a history tag. Its keyword
			// fills the input and is searched directly, which skips onSearch, so categoryId is
			// left unchanged.
			searchContentET.setText((String) v.getTag());

			getSearchResult(searchContentET.getText().toString());
		}
	}

	/**
	 * 判断是否有相同字词
	 */
	private Boolean sameWord(String word) {
		boolean same = false;
		for (int i = 0; i < searchHis.getHisList().size(); i++) {
			if (searchHis.getHisList().get(i).getKeyword().equals(word)) {
				same = true;
				break;
			}
		}
		return same;
	}

	/**
	 * 获取搜索结果
	 */

	private void getSearchResult(String word) {
		// The categoryId key is always sent, even when onSearch has set its value to null.
		searchParams.clear();
		searchParams.put("searchContent", word);
		searchParams.put(CATEGORY_ID, categoryId);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SEARCH_OUT , searchParams, new NetResponseListener()));
	}

	private class NetResponseListener extends
			BasicResponseListener<JSONObject> {

		public NetResponseListener() {
		}

		@Override
		public void onSuccess(JSONObject jobj) {
			try {
				logger.info(jobj);
				if (jobj.getBoolean("success")) {

					storeInfoList.clear();
					storeInfoList.addAll(JsonUtil.toBeanList(
							jobj.getJSONArray("data"), StoreInfo.class));
				} else {
					ToastUtil.toast(getApplicationContext(),
							jobj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();

			// Switches from the history panel to the result list whenever onFinish runs, even
			// after an error.
			initRL.setVisibility(View.GONE);
			resultSV.setVisibility(View.VISIBLE);
			searchShopAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(NetroidError error) {
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(getApplicationContext(),
						R.string.warn_check_network);
			} else {
				ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
			}
		}
	}

	@Override
	public void onSearch(String content, String tag) {
		// Only events tagged "search" are handled; other tags do nothing.
		if (TextUtils.equals("search", tag)) {
			// Only a trimmed, non-empty keyword that is not yet in the history is stored and shown
			// as a tag, but the request itself sends the untrimmed content.
			if (!TextUtils.isEmpty(content.trim()) && !sameWord(content.trim())) {
				searchHis.addHisList(content.trim());
				addNewHisView(content.trim());
			}
			// For example, if the activity is opened with CLASS_NAME "Fruit", searching "Fruit"
			// keeps categoryId, while searching "apple" sets it to null, and it stays null for
			// every later search here.
			if (!TextUtils.equals(content, getIntent().getStringExtra(CLASS_NAME))) {
				categoryId = null;

			}
			getSearchResult(content);
		}
	}
	/**
	 * greenrobot EventBus calls onEventMainThread methods on the main thread, so the popup can be
	 * touched directly.
	 */
	public void onEventMainThread(ShowUnderEvent event) {
		showUnderLineDetail(event.getLat(), event.getLon(), event.getStoreId());
	}

	public void showUnderLineDetail(double lat, double lon, String storeId) {

		// Events that arrive before the delayed construction are ignored rather than queued.
		if (underStorePopWindow == null) {
			Log.e(LOG_TAG, "waiting for popupWindow init");
			return;
		}


		// A second event while the popup is showing closes it instead of moving it, so successive
		// events toggle it; it is shown centred, anchored to backTV.
		if (underStorePopWindow.isShowing()) {
			underStorePopWindow.dismiss();
		} else {
			underStorePopWindow.show(backTV, Gravity.CENTER, 0, 0, lat, lon, storeId);
		}
	}

	private void initMapPop(){
		if (underStorePopWindow != null) {
			return;
		}

		initer.postDelayed(new Runnable() {
			@Override
			public void run() {
				underStorePopWindow = new UnderStorePopWindow(SearchActivity.this);
			}
		}, INIT_DELAY_MILLIS);
	}

	@Override
	public void onSearchComplete() {

	}

	@Override
	protected void onDestroy() {
		// Removes the pending popup construction so it cannot run after the activity is destroyed.
		initer.removeCallbacksAndMessages(null);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
