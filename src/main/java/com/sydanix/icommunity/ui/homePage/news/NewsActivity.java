/*
 * Shows a paged, pull-to-refresh list of news items fetched for the current user and community.
 * onRefresh and onLoadMore set the isRefresh flag and the mStart offset. getNewsData then posts
 * these with mLimit, the user id and the community id. The listener either replaces or extends the
 * newses list that the adapter was built over in initView. The activity also registers in the
 * application's allAct list and on EventBus, so a FinishEvent closes it.
 */
package com.sydanix.icommunity.ui.homePage.news;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageButton;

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
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.FinishEvent;
import com.sydanix.icommunity.data.News;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.adapter.NewsPersonAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends LoggedActivity implements XListView.IXListViewListener {
	private LoadingView mLoadingView;
	private XListView newsXLV;
	private List<News> newses = new ArrayList<News>();
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	private NewsPersonAdapter newsPersonAdapter;
	private ImageButton backIB;
	private JSONArray currentArray;
	private int currentLength;
	private boolean isRefresh = true;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news);
		((ICApp) getApplicationContext()).allAct.add(this);
		EventBus.getDefault().register(this);
		setTitle("消息");
		initView();
		// The first page is loaded as a refresh, so the list starts empty and mStart starts at 0.
		onRefresh();
	}

	public void onEventMainThread(FinishEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// Tapping the empty or failure view retries from the first page.
		mLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onRefresh();
			}
		});
		newsXLV = (XListView) findViewById(R.id.xlv_news);
		newsXLV.setEmptyView(mLoadingView);
		newsXLV.setPullLoadEnable(true);
		newsXLV.setPullRefreshEnable(true);
		newsXLV.setXListViewListener(this);
		// The adapter is bound once over newses here, so the listener only changes that list and
		// calls notifyDataSetChanged.
		newsPersonAdapter = new NewsPersonAdapter(NewsActivity.this, newses);
		newsXLV.setAdapter(newsPersonAdapter);
		backIB = (ImageButton) findViewById(R.id.header_left_ib);
		backIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getNewsData() {
		params.clear();
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		params.put("userId", UserInfo.getUserInfo().getUserId());
		// start and limit go as numbers here. mStart is 0 after a refresh, and after later pages
		// it is the count of rows already loaded.
		params.put("start", mStart);
		params.put("limit", mLimit);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_NEWS, params, new NetResponseListener()));
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		mStart = 0;
		getNewsData();
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		getNewsData();
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject object) {
			logger.debug(object);
			try {
				// On refresh the list is cleared only when the response arrives, so the old rows
				// stay on screen until then; onRefresh has already zeroed mStart.
				if (isRefresh) {
					newses.clear();
				}
				currentLength = object.getJSONArray("rows").length();
				currentArray = object.getJSONArray("rows");
				if (currentLength > 0) {
					mStart += currentLength;
					newses.addAll(JsonUtil.toBeanList(currentArray, News.class));
					// The page size is the literal 20 here: a first page of fewer rows, or a list
					// that has reached total, hides load-more. For example, with total 30, pages
					// of 20 and 10 give sizes 20 and then 30, and load-more turns off after the
					// second page.
					if (newses.size() < 20 || newses.size() >= object.getInt("total")) {
						// 显示数据全部加载完毕
						newsXLV.setPullLoadEnable(false);
					} else {
						newsXLV.setPullLoadEnable(true);
					}
				} else {
					// 当返回List值为空的时候，说明数据已经加在完毕
					if (object.getInt("total") == 0) {
						// Only a server total of 0 shows the empty state; an empty later page
						// changes nothing.
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Catches any Exception, so a failed bean conversion and a missing JSON key both
				// show the failure state.
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success and error alike, so the list redraws and the pull indicators stop
			// either way.
			newsPersonAdapter.notifyDataSetChanged();
			newsXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

	}
}
