/*
 * Shows a pull-to-refresh list of articles for the topic id passed in the launching intent,
 * fetched page by page from a JSON POST endpoint, and opens the detail screen for a tapped row.
 * onRefresh and onLoadMore set needRefresh and then call getArticle. The response listener then
 * clears or appends to the shared articles list, advances mStart by the rows received and switches
 * load-more on or off. onFinish redraws the adapter and stops the list's pull animations.
 */
package com.sydanix.icommunity.ui.homePage.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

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
import com.sydanix.icommunity.data.Discovery;
import com.sydanix.icommunity.widget.adapter.ArticleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Intent extra key the caller sets; its string is sent unchanged as the topicId request
	 * parameter.
	 */
	public static final String TOPIC_ID = "topicId";
	
	private XListView articleXLV;
	private LoadingView loadingView;
	
	private ArrayMap<String, Object> params;
	private ArticleAdapter articleAdapter;
	/**
	 * The adapter is given this same list, so changes show only after notifyDataSetChanged in
	 * onFinish.
	 */
	private List<Discovery> articles;
	private Intent turnDetail;
	
	/**
	 * Read by the listener when a response arrives, to decide between replacing the rows and
	 * appending to them.
	 */
	private boolean needRefresh = true;
	
	public ArticleActivity() {
		articles       = new ArrayList<Discovery>();
		params         = new ArrayMap<String, Object>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_article);
		setTitle("专题文章");
		
		initView();
				
		// The first load goes through the refresh path, so it starts from offset 0.
		onRefresh();		
	}

	private void initView() {
		turnDetail = new Intent(this, ArticleDetailActivity.class);
		
		// As the list's empty view it shows whenever articles is empty; the listener sets its
		// empty, no-network or failed state.
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		articleXLV = (XListView) findViewById(R.id.xlv_article);
		// Load-more stays off until a response shows that more rows remain.
		articleXLV.setPullLoadEnable(false);
		articleXLV.setPullRefreshEnable(true);
		articleXLV.setXListViewListener(this);
		articleXLV.setEmptyView(loadingView);
		articleAdapter = new ArticleAdapter(this, articles);
		articleXLV.setAdapter(articleAdapter);
		
		articleXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// the list's header row shifts positions by one
				turnDetail.putExtra(ArticleDetailActivity.ARTICLE_ID, articles.get(position - 1).getArticleId());
				// One Intent is reused for every tap; putExtra overwrites the previous article id.
				startActivity(turnDetail);
			}
		});
	}

	private void getArticle() {
		// The shared map is cleared so each request carries only the current values.
		params.clear();
		params.put("searchContent", "");
		params.put("topicId", getIntent().getStringExtra(TOPIC_ID));
		params.put("limit", mLimit);
		params.put("start", mStart);
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_DISCOVERY_ARTICLE, params, new NetResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	public void onRefresh() {
		mStart = 0;
		needRefresh = true;
		getArticle();
	}

	@Override
	public void onLoadMore() {
		// mStart is left as the previous responses advanced it, so the next page follows the rows
		// already shown.
		needRefresh = false;
		getArticle();
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			logger.info(response);
			try {
				// Clearing here rather than in onRefresh keeps the old rows on screen until the
				// new page arrives.
				if (needRefresh)
					articles.clear();
				if (response.getJSONArray("rows").length() > 0) {
					// Example: start 0 and 20 rows returned gives a next start of 20.
					mStart += response.getJSONArray("rows").length();
					articles.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), Discovery.class));
					// Example: 20 loaded of total 45 enables load-more; 45 of 45 disables it.
					// Fewer than 20 loaded never enables it.
					if (articles.size() >= 20 && articles.size() < response.getInt("total"))
						articleXLV.setPullLoadEnable(true);
					else
						articleXLV.setPullLoadEnable(false);
				} else if (response.getInt("total") == 0) {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections both count as network problems; every other error
			// shows the generic failure state.
			if(error instanceof TimeoutError||error instanceof NoConnectionError){
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			}else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Redrawing here rather than in onSuccess also shows a list that was cleared before
			// parsing failed.
			articleAdapter.notifyDataSetChanged();
			articleXLV.stopAll();
		}	
	}

}
