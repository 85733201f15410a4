/*
 * Shows, under a fixed title, the web page whose URL arrives in the LINK_URL extra. A WebView is
 * set up with JavaScript, wide viewport, overview zoom, app cache, database and DOM storage, then
 * told to load the URL. Below KitKat, images are held back during the load and switched on once
 * the page finishes.
 */
package com.sydanix.icommunity.ui.homePage.news;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.R;

/**
 * @ClassName: PocketWebActivity
 * @Description: 显示传入链接的网页
 */
@SuppressWarnings("deprecation")
public class PocketWebActivity extends BaseActivity {

	private WebView linkWV;
	public static final String LINK_URL = "link_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_web);
		setTitle("幸运大抽奖");
		initView();
	}

	private void initView() {
		linkWV = (WebView) findViewById(R.id.wv_news_link);
		// Each setting applies to this WebView only and is set before loadUrl, so it is in effect
		// for the first load.
		linkWV.getSettings().setJavaScriptEnabled(true);
		linkWV.getSettings().setUseWideViewPort(true);
		linkWV.getSettings().setLoadWithOverviewMode(true);
		linkWV.getSettings().setAppCacheEnabled(true);
		linkWV.getSettings().setDatabaseEnabled(true);
		linkWV.getSettings().setDomStorageEnabled(true);
		linkWV.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		linkWV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// On older versions, automatic image loading starts off; onPageFinished below turns it on
		// once the page is done.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 判断是否4.4及以上
			linkWV.getSettings().setLoadsImagesAutomatically(true);
		} else {
			linkWV.getSettings().setLoadsImagesAutomatically(false);
		}
		linkWV.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The check makes this a no-op on KitKat and later, and on any later page finish
				// once images are already on.
				if (!linkWV.getSettings().getLoadsImagesAutomatically()) {
					linkWV.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});
		// The page is taken only from the intent extra, read once when the view is set up.
		linkWV.loadUrl(getIntent().getStringExtra(LINK_URL));
	}

}
