/*
 * Loads one news or activity message by its id and shows its title, time, icon and HTML body.
 * getLoadConfig picks the endpoint from the news_category extra and supplies the screen title and
 * the request params. The inherited loading flow fetches the JSON and then calls onLoadFinish.
 * Only at that point is the layout inflated, the views bound and the views filled from the
 * response's data object.
 */
package com.sydanix.icommunity.ui.homePage.news;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends LoadingBaseActivity {
	private WebView contentWV;
	private TextView publisherTV, timeTV;
	private CircleImageView publisherCIV;
	private News news;
	private ImageLoader imageLoader;
	public static final int NEWS_CATEGORY_COMM = 0;
	public static final int NEWS_CATEGORY_ACTIVITY = 1;
	private DisplayImageOptions imageOptions;
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	private String request_url;
	/**
	 * Intent extra key for the message id, also used as the request parameter name.
	 */
	public static final String NEWS_ID = "messageId";

	@Override
	protected LoadConfig getLoadConfig() {
		params.clear();
		// A missing extra defaults to NEWS_CATEGORY_COMM. Any value other than 0 selects the
		// activity endpoint, not only NEWS_CATEGORY_ACTIVITY.
		if (getIntent().getIntExtra("news_category", NEWS_CATEGORY_COMM) == NEWS_CATEGORY_COMM) {
			request_url = AppConfig.NetWork.URI_NEWS_DETAIL_COMM;
		} else {
			request_url = AppConfig.NetWork.URI_NEWS_DETAIL_ACT;
		}
		params.put(NEWS_ID, getIntent().getStringExtra(NEWS_ID));
		return new LoadConfig(getString(R.string.title_news_info), request_url, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) throws Exception {
		// call when loadSuccess
		setContentView(R.layout.activity_news_detail2);
		initView();
		setData(result);
	}

	private void initView() {
		publisherCIV = (CircleImageView) findViewById(R.id.civ_publisher);
		publisherTV = (TextView) findViewById(R.id.tv_news_publisher);
		timeTV = (TextView) findViewById(R.id.tv_news_time);
		contentWV = (WebView) findViewById(R.id.wv_news_content);
		// JavaScript is enabled, so scripts inside the server-supplied HTML body run.
		contentWV.getSettings().setJavaScriptEnabled(true);
		imageLoader = ImageLoader.getInstance();
		// Empty or failed icon URLs show the placeholder. RGB_565 uses 2 bytes per pixel instead
		// of the 4 of ARGB_8888, and images are cached both in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
	}

	private void setData(JSONObject result) {
		try {
			logger.error(result);
			news = JsonUtil.toBean(result.getJSONObject("data"), News.class);
			// The news title is shown in the publisher text view.
			publisherTV.setText(news.getTitle());
			timeTV.setText(news.getCreateTime());
			// The body is rendered as UTF-8 HTML with no base URL and no history URL.
			contentWV.loadDataWithBaseURL(null, news.getContent(), "text/html", "utf-8", null);
			imageLoader.displayImage(news.getMsgFromIcon(), publisherCIV, imageOptions);
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown unchecked so that the failure leaves onLoadFinish, which is declared to
			// throw, rather than leaving a half-filled screen.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// contentWV is only set once loading succeeds, so it is still null if the activity closes
		// before then.
		if (contentWV != null) {
			contentWV.destroy();
			contentWV = null;
		}
	}
}
