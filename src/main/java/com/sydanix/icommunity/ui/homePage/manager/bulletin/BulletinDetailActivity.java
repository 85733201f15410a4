/*
 * Loads one bulletin by the id passed in its Intent and shows its title, edit time, author, counts
 * and HTML content. LoadingBaseActivity is given the request through getLoadConfig and hands the
 * JSON response to onLoadFinish, which only then sets the layout and fills the views. Every way
 * back out sets RESULT_OK before finishing. A separate button opens the evaluate screen for the
 * same bulletin.
 */
package com.sydanix.icommunity.ui.homePage.manager.bulletin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Bulletin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinDetailActivity extends LoadingBaseActivity {
	
	public static final String PARAM_BULLETIN_ID = "bulletinId";
	
	private TextView titleTV;
	private TextView editTimeTV;
	private TextView authorTV;
	private WebView contentWV;
	private TextView browsedTV;
	private TextView evaluatedTV;
	private LinearLayout evaluatedBtnLL;
	private String mBulletinId;
	
	@Override
	protected LoadingBaseActivity.LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		mBulletinId = getIntent().getStringExtra(PARAM_BULLETIN_ID);
		params.put("bulletinId", mBulletinId);
		return new LoadingBaseActivity.LoadConfig(getString(R.string.module_bulletin_detail), AppConfig.NetWork.URI_BULLETIN_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject response)
			throws Exception {
		setContentView(R.layout.activity_bulletin_detail);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_bulletin_detail);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData(response);
		setOnBackClickListener(new BaseActivity.OnBackClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	private void initView() {
		titleTV = (TextView) findViewById(R.id.title_tv);
		editTimeTV = (TextView) findViewById(R.id.edit_time_tv);
		authorTV = (TextView) findViewById(R.id.author_tv);
		contentWV = (WebView) findViewById(R.id.content_wv);
		browsedTV = (TextView) findViewById(R.id.browsed_tv);
		evaluatedTV = (TextView) findViewById(R.id.evaluated_tv);
		evaluatedBtnLL = (LinearLayout) findViewById(R.id.evaluate_btn_ll);
		contentWV.getSettings().setJavaScriptEnabled(true);
		
		evaluatedBtnLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent(v.getContext(),
						BulletinEvaluateActivity.class);
				data.putExtra(PARAM_BULLETIN_ID,
						mBulletinId);
				startActivity(data);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentWV != null) {
			contentWV.destroy();
			contentWV = null;
		}
	}

	/**
	 * Maps the response's "data" object to a Bulletin. The browsed count falls back to "0" and the
	 * evaluated count to "(0)".
	 */
	private void initData(JSONObject response) {
		try {
			Bulletin item = JsonUtil.toBean(response.getJSONObject("data"), Bulletin.class);
			titleTV.setText(item.getTitle());
			editTimeTV.setText(item.getEditTime());
			authorTV.setText(item.getAuthor());
			browsedTV.setText((item.getBrowsed() == null ? "0"
					: item.getBrowsed() + ""));
			evaluatedTV.setText((item.getEvaluated() == null ? "(0)"
					: "(" + item.getEvaluated() + ")"));
			// The HTML comes straight from the bulletin content, with no base URL, so any relative
			// links in it have nothing to resolve against.
			contentWV.loadDataWithBaseURL(null, item.getContent(),
					"text/html", "utf-8", null);
		} catch (JSONException e) {
			// A missing or malformed "data" object is rethrown, so LoadingBaseActivity shows its
			// retry state.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}
}
