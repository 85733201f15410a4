/*
 * Shows the detail of one life service. LoadingBaseActivity fetches URI_DETAIL_LIFE with the
 * config from getLoadConfig and passes the response to onLoadFinish, which sets the layout and
 * image options and then fills the views through initView. The response's data object becomes a
 * CompensationService whose cover image, title, address, HTML content and phone number fill the
 * screen. The call icon asks before dialing.
 */
package com.sydanix.icommunity.ui.homePage.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CompensationService;
import com.sydanix.icommunity.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

public class LifeServiceDetailActivity extends LoadingBaseActivity {
	/**
	 * Intent extra key for the service id; the same string is also used as the request parameter
	 * name.
	 */
	public static final String SERVICE_ID = "serviceId";

	private ImageView topIV, callIV;
	private TextView titleTV, addressTV;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	private WebView contentWV;
	private CompensationService compensationService;

	@Override
	protected LoadConfig getLoadConfig() {
		ArrayMap<String, Object> serviceParams = new ArrayMap<String, Object>();
		serviceParams.clear();
		// The id comes from the extra that LifeServiceActivity puts when a row is tapped.
		serviceParams.put(SERVICE_ID, getIntent().getStringExtra(SERVICE_ID));
		serviceParams.put("userId", UserInfo.getUserInfo().getUserId());
		return new LoadConfig("生活服务", AppConfig.NetWork.URI_DETAIL_LIFE, serviceParams);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) throws Exception {
		// The layout is set here, after the detail has loaded, so the views found below exist only
		// from this point.
		setContentView(R.layout.activity_life_detail);
		((ICApp) getApplicationContext()).allAct.add(this);
		imageLoader = ImageLoader.getInstance();
		// An empty URI and a failed load both show ic_empty_img; RGB_565 uses two bytes per pixel,
		// and images are cached in memory and on disk.
		displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
		initView(jsonObject);
	}

	private void initView(JSONObject jsonObject) {
		logger.debug(jsonObject);
		try {
			contentWV = (WebView) findViewById(R.id.content_wv);
			contentWV.getSettings().setJavaScriptEnabled(true);
			titleTV = (TextView) findViewById(R.id.tv_life_title);
			topIV = (ImageView) findViewById(R.id.iv_service_top);
			addressTV = (TextView) findViewById(R.id.tv_life_address);
			callIV = (ImageView) findViewById(R.id.iv_call_phone);
			// getJSONObject throws if data is missing; the catch below then skips the rest of the
			// setup, so the call icon gets no listener.
			compensationService = JsonUtil.toBean(jsonObject.getJSONObject("data"), CompensationService.class);
			imageLoader.displayImage(compensationService.getCoverUrl(), topIV, displayImageOptions);
			titleTV.setText(compensationService.getTitle());
			addressTV.setText(compensationService.getAddress());
			// No base URL is given, so the HTML is rendered from the string alone and decoded as
			// UTF-8.
			contentWV.loadDataWithBaseURL(null, compensationService.getContent(), "text/html", "utf-8", null);
			callIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// compensationService is read at tap time, so the dialog uses the phone number
					// of the loaded detail.
					callPhone(compensationService.getPhone());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callPhone(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setTitle("呼叫:" + phone).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent call = new Intent();
				// ACTION_CALL places the call at once rather than opening the dialer, and it needs
				// the CALL_PHONE permission.
				call.setAction("android.intent.action.CALL");
				call.setData(Uri.parse("tel:" + phone));
				startActivity(call);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}
}
