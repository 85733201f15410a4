/*
 * Shows the result of a lucky pocket lookup for the current user. getLoadConfig builds the request
 * params from the intent's luckyId extra and the logged-in user id. onLoadFinish then sets the
 * pocket layout, binds its views, builds the dialog and fills the screen from the JSON. The dialog
 * must be built before setData runs, because setData writes to the dialog's text and shows it
 * whenever the response reports failure or cannot be parsed. Every close path calls finish().
 */
package com.sydanix.icommunity.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Pocket;
import com.sydanix.icommunity.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyPocketActivity extends LoadingBaseActivity implements View.OnClickListener {

	public static final String LUCKY_ID = "luckyId";
	
	/**
	 * Reused across calls and cleared first, so a repeated getLoadConfig call never keeps stale
	 * entries.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	
	private ImageView topIV;
	private TextView backMainTV;
	private TextView backTV;
	private TextView titleTV;
	private TextView numberTV;
	private TextView unitTV;
	private Bitmap topBit;
	// dialog
	private AlertDialog cancelDialog;
	private LayoutInflater mLayoutInflater;
	private View dialogView;
	private TextView contentTV;
	
	
	@Override
	protected LoadConfig getLoadConfig() {
		params.clear();
		params.put(LUCKY_ID, getIntent().getStringExtra(LUCKY_ID));
		params.put("userId", UserInfo.getUserInfo().getUserId());
		// The title is empty.
		return new LoadConfig("", AppConfig.NetWork.URI_GET_LOTTERY, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
		setContentView(R.layout.activity_lucky_pocket);
		initView();
		// Must come before setData, which uses contentTV and cancelDialog.
		initCancelDialog();
		setData(response);
	}

	private void initView() {
		topIV = (ImageView)findViewById(R.id.iv_pocket_top);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory this large
		// header image needs.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		topBit = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_lucky_top, opt);
		topIV.setImageBitmap(topBit); 
		backMainTV = (TextView)findViewById(R.id.tv_back_main);
		backTV = (TextView)findViewById(R.id.tv_pocket_back);
		titleTV = (TextView)findViewById(R.id.tv_pocket_title);
		numberTV = (TextView)findViewById(R.id.tv_pocket_number);
		unitTV = (TextView)findViewById(R.id.tv_pocket_unit);
		backTV.setOnClickListener(this);
		backMainTV.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// topBit is null if onLoadFinish never ran. Recycling frees the decoded pixel memory right
		// away.
		if (topBit != null) {
			topBit.recycle();
		}
	}
	
	private void setData(JSONObject response){
		try {
			// A JSONException, such as a missing "data" object, is printed and the dialog is
			// shown so the user can close the screen.
			if (response.getBoolean("success")) {
				// Maps the "data" object onto Pocket; its title, content and unit fill the three
				// text views.
				Pocket pocket = JsonUtil.toBean(response.getJSONObject("data"), Pocket.class);
				titleTV.setText(pocket.getTitle());
				numberTV.setText(pocket.getContent());
				unitTV.setText(pocket.getUnit());
			} else {
				// When success is false, the server's msg is shown in the dialog.
				contentTV.setText(response.getString("msg"));
				cancelDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			contentTV.setText("加载失败");
			cancelDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	private void initCancelDialog() {
		mLayoutInflater = LayoutInflater.from(this);
		// Inflated without a parent because the view is handed to the dialog builder.
		dialogView = mLayoutInflater.inflate(R.layout.dialog_unpay, null);
		contentTV = (TextView) dialogView.findViewById(R.id.content_tv);
		TextView confirmTV = (TextView) dialogView.findViewById(R.id.confirm_tv);
		
		confirmTV.setText("确定");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key does not dismiss it. The confirm button, which finishes
		// the activity, is the only way out.
		builder.setCancelable(false);
		builder.setView(dialogView);
		cancelDialog = builder.create();
	}
}
