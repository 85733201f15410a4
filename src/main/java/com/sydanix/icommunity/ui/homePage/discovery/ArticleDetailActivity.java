/*
 * Fetches one article by the id in the intent extra through the load config given to
 * LoadingBaseActivity. Once the load finishes it inflates the layout, binds the views and fills in
 * the title, time and HTML body. The layout is set only in onLoadFinish, so the views exist only
 * from then on.
 */
package com.sydanix.icommunity.ui.homePage.discovery;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Discovery;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends LoadingBaseActivity {
	
	/**
	 * Used both as the intent extra name and as the request parameter name.
	 */
	public static final String ARTICLE_ID = "articleId";
	
	private WebView       contentWV;
	private TextView      timeTV, titleTV;
	
	private ArrayMap<String, Object> params;
	private Discovery data;
	
	public ArticleDetailActivity() {
		params = new ArrayMap<String, Object>();
	}

	@Override
	protected LoadConfig getLoadConfig() {
		params.clear();
		params.put(ARTICLE_ID, getIntent().getStringExtra(ARTICLE_ID));
		return new LoadConfig(getString(R.string.module_article_detail), AppConfig.NetWork.URI_ARTICLE_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
	    setContentView(R.layout.activity_article_detail);
	    // Views are looked up after setContentView and before setData, which writes to them.
	    findView();
	    setData(data);
	}
	
	private void findView() {
		timeTV    = (TextView) findViewById(R.id.edit_time_tv);
		titleTV   = (TextView) findViewById(R.id.title_tv);
		contentWV = (WebView) findViewById(R.id.content_wv);
		contentWV.getSettings().setJavaScriptEnabled(true);
	}
	
	private void setData(JSONObject response) {
		try {
			// When success is false, the server's msg is toasted and the views stay empty.
			if(response.getBoolean("success")) {
				logger.error(response);
				data = JsonUtil.toBean(response.getJSONObject("data"), Discovery.class);
				timeTV.setText(data.getCreateTime());
				titleTV.setText(data.getTitle());
				// With a null base URL, the body is rendered as a UTF-8 HTML string.
				contentWV.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);
			} else {
				ToastUtil.toast(this, response.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown unchecked so a malformed response propagates out of onLoadFinish.
			throw new RuntimeException(e);
		}
	}

}
