/*
 * Shows one category of messages as a pull-to-refresh list that is filled page by page from a POST
 * endpoint. The int extra under NEWS_CATEGORY picks the screen title and the endpoint once, in
 * initView. onRefresh and onLoadMore both go through getNews, which posts the user, community,
 * page size and offset. The inner listener parses the reply into the shared newses list and
 * redraws it through the adapter. isRefresh and mStart carry the paging state from the request
 * that sets them to the callback that reads them.
 */
package com.sydanix.icommunity.ui.homePage.news;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.News;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.NewsPersonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: NewsListActivity
 * @Description: 消息列表
 */
@SuppressWarnings("deprecation")
public class NewsListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView newsXLV;
	private NewsPersonAdapter newsPersonAdapter;
	/**
	 * Reused for every request and cleared before each fill, so no keys are left over from an
	 * earlier call.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	/**
	 * The same list instance is given to the adapter, so it is only changed in place and the
	 * adapter is then notified; it is never replaced.
	 */
	private List<News> newses = new ArrayList<News>();
	/**
	 * Tells onSuccess whether to drop the current items before appending the new page.
	 */
	private boolean isRefresh = true;
	private LoadingView loadingView;
	private String cur_url;
	/**
	 * Key of the int extra; the four constants below, 0 to 3, select the title and URL in
	 * initView.
	 */
	public static final String NEWS_CATEGORY = "news_category";
	public static final Integer NEWS_CATEGORY_PLATFORM = 0;
	public static final Integer NEWS_CATEGORY_ACTIVITY = 1;
	public static final Integer NEWS_CATEGORY_NEIGHBOUR = 2;
	public static final Integer NEWS_CATEGORY_PROPERTY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		initView();
		// The first load runs only after initView, because the listener writes into the list,
		// adapter and loading view set up there.
		onRefresh();
	}

	private void initView() {

		// type is an int, so comparing it with the Integer constants unboxes them and compares
		// values; a missing extra means platform, and a value outside 0–3 leaves the title and
		// cur_url unset.
		int type = getIntent().getIntExtra(NEWS_CATEGORY,
				NEWS_CATEGORY_PLATFORM);
		if (type == NEWS_CATEGORY_PLATFORM) {
			setTitle("平台消息");
			cur_url = AppConfig.NetWork.URI_GET_NEWS_LIST_PLATFORM;
		} else if (type == NEWS_CATEGORY_ACTIVITY) {
			setTitle("活动推广");
			cur_url = AppConfig.NetWork.URI_GET_NEWS_LIST_ACTIVITY;
		} else if (type == NEWS_CATEGORY_NEIGHBOUR) {
			setTitle("互动消息");
			cur_url = AppConfig.NetWork.URI_GET_NEWS_LIST_NEIGHBOUR;
		} else if (type == NEWS_CATEGORY_PROPERTY) {
			setTitle("物业消息");
			cur_url = AppConfig.NetWork.URI_GET_NEWS_LIST_PROPERTY;
		}

		newsXLV = (XListView) findViewById(R.id.xlv_news);
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		newsXLV.setXListViewListener(this);
		// Load-more starts disabled; onSuccess turns it on only while the server reports more rows
		// than are loaded.
		newsXLV.setPullLoadEnable(false);
		newsXLV.setPullRefreshEnable(true);
		// The LoadingView is the list's empty view, so its loading, empty, failure and no-network
		// states show only while newses is empty.
		newsXLV.setEmptyView(loadingView);

		newsPersonAdapter = new NewsPersonAdapter(this, newses);
		newsXLV.setAdapter(newsPersonAdapter);

	}

	/**
	 * 获得消息数据信息
	 */
	private void getNews() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		// mStart is the count of rows already loaded; onRefresh sets it to 0 and onSuccess
		// advances it.
		params.put("limit", mLimit);
		params.put("start", mStart);
		Netroid.addRequest(new JsonObjectPostRequest(cur_url, params,
				new NetResponseListener()));

	}

	private class NetResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onSuccess(JSONObject response) {
			logger.debug(response);
			try {
				// The list is cleared here rather than in onRefresh, so the old items stay visible
				// until a successful reply replaces them.
				if (isRefresh)
					newses.clear();
				int hasCount = response.getJSONArray("rows").length();
				JSONArray jSonArray = response.getJSONArray("rows");
				// No rows with total 0 shows the empty state; no rows with a nonzero total leaves
				// the list and paging as they were.
				if (hasCount > 0) {
					// Advances by the rows actually received, so a short last page still gives the
					// correct next offset.
					mStart += hasCount;
					newses.addAll(JsonUtil.toBeanList(jSonArray, News.class));
					// Example with total 45: pages of 20, 20 and 5 give sizes 20, 40 and 45, so
					// load-more is on, on, then off because 45 is not below 45.
					if (newses.size() >= 20
							&& newses.size() < response.getInt("total"))
						newsXLV.setPullLoadEnable(true);
					else
						newsXLV.setPullLoadEnable(false);
				} else if (response.getInt("total") == 0)
					loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure, such as a missing "rows" or "total", shows the failure state;
				// items already cleared for a refresh stay cleared.
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);

			}

		}

		@Override
		public void onFinish() {
			// Redraws whatever onSuccess left in newses, including an empty list, and stops the
			// pull-refresh and load-more indicators.
			newsPersonAdapter.notifyDataSetChanged();
			newsXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections show the no-network state; every other error shows
			// a general failure.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError)
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			else
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Resetting the offset makes the request fetch the first page again.
		mStart = 0;
		getNews();

	}

	@Override
	public void onLoadMore() {
		// mStart is left as onSuccess advanced it, so this request fetches the next page.
		isRefresh = false;
		getNews();

	}
}
