package com.sydanix.icommunity.ui.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.R;

/**
 * Shows the page named by the "web_content" extra (a URL or a file:///android_asset/ page) under
 * the "title" extra. The other web screens are built on it.
 */
public class BaseWebActivity extends BaseActivity {

	public static final String WEB_CONTENT = "web_content";
	public static final String TITLE = "title";

	protected WebView webWV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);
		String title = getIntent().getStringExtra(TITLE);
		if (title != null) {
			setTitle(title);
		}
		webWV = (WebView) findViewById(R.id.wv_web);
		webWV.getSettings().setJavaScriptEnabled(true);
		webWV.getSettings().setDomStorageEnabled(true);
		// Links open inside this screen rather than in a browser.
		webWV.setWebViewClient(new WebViewClient());
		webWV.loadUrl(getUrl());
	}

	/**
	 * The page to show.
	 */
	protected String getUrl() {
		return getIntent().getStringExtra(WEB_CONTENT);
	}
}
