/*
 * Shows the four message categories with each one's latest message, its time and its unread count,
 * and opens NewsListActivity for the one that is tapped. initView seeds four empty NewsCategory
 * slots that the adapter shows at once. getNewsCategory posts the user and community, and the
 * listener copies the reply's "system", "dynamic", "interact" and "property" objects into slots 0
 * to 3. The request runs when the screen is created and again on every onResume, so the counts are
 * fetched again after returning from a list.
 */
package com.sydanix.icommunity.ui.homePage.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.NewsCategory;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.adapter.NewsCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NewsMainActivity
 * @Description: 消息主界面
 */
@SuppressWarnings("deprecation")
public class NewsMainActivity extends LoggedActivity {

	private XListView newsXLV;
	private NewsCategoryAdapter newsCategoryAdapter;
	/**
	 * Cleared and refilled on every request; it is shared by the create-time and resume-time
	 * calls.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	/**
	 * Always holds exactly four entries, which onSuccess addresses by fixed index 0–3.
	 */
	private List<NewsCategory> newsCategories = new ArrayList<NewsCategory>();
	private LoadingView loadingView;
	/**
	 * One Intent is reused for every tap; putExtra overwrites the same key each time, so only the
	 * latest category is sent.
	 */
	private Intent turnNewsList;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_main);
		setTitle("消息");
		initView();
		getNewsCategory();
	}

	private void initView() {
		turnNewsList = new Intent(this, NewsListActivity.class);
		newsXLV = (XListView) findViewById(R.id.xlv_news);
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		newsXLV.setPullLoadEnable(false);
		newsXLV.setPullRefreshEnable(false);
		// The placeholders exist before any reply arrives, so the four rows show at once and the
		// get(0)–get(3) calls in onSuccess cannot go out of range.
		newsCategories.add(new NewsCategory());
		newsCategories.add(new NewsCategory());
		newsCategories.add(new NewsCategory());
		newsCategories.add(new NewsCategory());
		newsCategoryAdapter = new NewsCategoryAdapter(this, newsCategories);
		newsXLV.setAdapter(newsCategoryAdapter);
		newsXLV.setEmptyView(loadingView);
		newsXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 1 to 4 open the categories in the same order as the slots, so slot i
				// is opened by position i + 1; any other position does nothing.
				switch (position) {
				case 1:
					turnNewsList.putExtra(NewsListActivity.NEWS_CATEGORY,
							NewsListActivity.NEWS_CATEGORY_PLATFORM);
					startActivity(turnNewsList);
					break;
				case 2:
					turnNewsList.putExtra(NewsListActivity.NEWS_CATEGORY,
							NewsListActivity.NEWS_CATEGORY_ACTIVITY);
					startActivity(turnNewsList);
					break;
				case 3:
					turnNewsList.putExtra(NewsListActivity.NEWS_CATEGORY,
							NewsListActivity.NEWS_CATEGORY_NEIGHBOUR);
					startActivity(turnNewsList);
					break;
				case 4:
					turnNewsList.putExtra(NewsListActivity.NEWS_CATEGORY,
							NewsListActivity.NEWS_CATEGORY_PROPERTY);
					startActivity(turnNewsList);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 获得消息类型信息
	 */
	private void getNewsCategory() {
		// Only user and community are sent; the endpoint takes no paging values.
		params.clear();

		params.put("userId", UserInfo.getUserInfo().getUserId());
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_NEWS_CATEGORY, params,
				new NetResponseListener()));
	}

	private class NetResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			logger.info(response);
			try {

				// JSONObject.isNull is true both for a missing key and for an explicit null, so a
				// category absent from the reply keeps the values its slot already had.
				if (!response.getJSONObject("data").isNull("system")) {
					// Only the time, last message and unread count are copied; the parsed object
					// itself is discarded, so the adapter keeps the same slot objects.
					NewsCategory tempCategory = JsonUtil.toBean(response
							.getJSONObject("data").getJSONObject("system"),
							NewsCategory.class);
					newsCategories.get(0).setCreateTime(
							tempCategory.getCreateTime());
					newsCategories.get(0).setLastMessage(
							tempCategory.getLastMessage());
					newsCategories.get(0).setUnreadCount(
							tempCategory.getUnreadCount());
				}
				// Same copy for the second slot.
				if (!response.getJSONObject("data").isNull("dynamic")) {
					NewsCategory tempCategory = JsonUtil.toBean(response
							.getJSONObject("data").getJSONObject("dynamic"),
							NewsCategory.class);
					newsCategories.get(1).setCreateTime(
							tempCategory.getCreateTime());
					newsCategories.get(1).setLastMessage(
							tempCategory.getLastMessage());
					newsCategories.get(1).setUnreadCount(
							tempCategory.getUnreadCount());
				}

				// Same copy for the third slot.
				if (!response.getJSONObject("data").isNull("interact")) {
					NewsCategory tempCategory = JsonUtil.toBean(response
							.getJSONObject("data").getJSONObject("interact"),
							NewsCategory.class);
					newsCategories.get(2).setCreateTime(
							tempCategory.getCreateTime());
					newsCategories.get(2).setLastMessage(
							tempCategory.getLastMessage());
					newsCategories.get(2).setUnreadCount(
							tempCategory.getUnreadCount());
				}

				// Same copy for the fourth slot, which the click handler opens as the property
				// category.
				if (!response.getJSONObject("data").isNull("property")) {
					NewsCategory tempCategory = JsonUtil.toBean(response
							.getJSONObject("data").getJSONObject("property"),
							NewsCategory.class);
					newsCategories.get(3).setCreateTime(
							tempCategory.getCreateTime());
					newsCategories.get(3).setLastMessage(
							tempCategory.getLastMessage());
					newsCategories.get(3).setUnreadCount(
							tempCategory.getUnreadCount());
				}

			} catch (JSONException e) {
				// A reply without "data", or with a key whose value is not an object, ends the
				// copying here; slots already updated keep their new values and the rest keep
				// their old ones.
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Redraws after every reply, so any values copied before a parse error still show.
			newsCategoryAdapter.notifyDataSetChanged();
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
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so unread counts are fetched again after a message
		// list closes.
		getNewsCategory();
	}
}
