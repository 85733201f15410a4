/*
 * Lists a store's coupons for the user and returns the chosen one to the caller. The request sends
 * the "storeId" extra and the user id; the reply replaces couponsList, marks the coupon matching
 * the "couponId" extra and refreshes the adapter. A tap returns the coupon only if it passes three
 * checks in order: not expired, order price at least the coupon's amount, and today not before its
 * begin date. Otherwise a toast names the first failed check and the screen stays open.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Coupons;
import com.sydanix.icommunity.widget.adapter.CouponsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Result keys for the caller: the bundle goes into the result intent under COUPONSBUNDLE, and
	 * the coupon inside it under COUPONS.
	 */
	public static final String COUPONS = "coupons";
	public static final String COUPONSBUNDLE = "couponsbundle";
	private ListView couponsLV;
	private CouponsAdapter couponsAdapter;
	private List<Coupons> couponsList  = new ArrayList<Coupons>();
	private Intent resultData = new Intent();

	private String mStoreId;
	/**
	 * Order amount from the "orderPrice" extra, 99999 when absent; it is checked locally against
	 * each coupon's amount on tap and is not sent with the request.
	 */
	private int mPrice;
	private ArrayMap<String, Object> couponsParams = new ArrayMap<>();
	private Bundle bundle = new Bundle();
	//一些时间操作
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * now is taken once when the activity is created, so the begin-date check in onItemClick
		 * uses that instant for every tap.
		 */
		private Date now = new Date();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		((ICApp)getApplicationContext()).allAct.add(this);
		
		this.setTitle("优惠券");
		
		initView();
		getCoupons();
	}
	
	

	
	private void initView() {
		mPrice = getIntent().getIntExtra("orderPrice", 99999);
		mStoreId = getIntent().getStringExtra("storeId");
		couponsLV = (ListView) findViewById(R.id.lv_coupons);
		couponsAdapter = new CouponsAdapter(this, couponsList);
		couponsLV.setAdapter(couponsAdapter);
		couponsLV.setOnItemClickListener(this);
	}
	private void getCoupons() {
		couponsParams.clear();
		// Only store and user are sent; price and date conditions are checked locally in
		// onItemClick.
		couponsParams.put("storeId", mStoreId);
		couponsParams.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_SHOW_COUPONS, couponsParams, new NetResponseListener()));
	}
	
	private class NetResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				if (response.getBoolean("success")) {
					// Clearing before addAll replaces earlier results instead of appending to
					// them.
					couponsList.clear();
					couponsList.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), Coupons.class));
					setSelected();
					couponsAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				// A malformed reply shows the generic failure toast; a reply with "success" false
				// shows nothing.
				e.printStackTrace();
				ToastUtil.toast(CouponsActivity.this, R.string.warn_request_fail);
			}
			logger.debug(response);
		}

		@Override
		public void onError(NetroidError error) {
			if(error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(CouponsActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(CouponsActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(CouponsActivity.this, R.string.warn_request_fail);
			}
		}
		
	}


	private void setChecked(int position) {
		for (Coupons cp : couponsList) {
			cp.setChecked(false);
		}
		couponsList.get(position).setChecked(true);
		couponsAdapter.notifyDataSetChanged();
	}
	private void setSelected() {
		for (Coupons cp : couponsList) {
			// The trimmed coupon id is compared with the "couponId" extra; when that extra is
			// absent, equals returns false and nothing is marked.
			if (cp.getCouponId().trim().equals(getIntent().getStringExtra("couponId"))) {
				cp.setChecked(true);
			}
		}
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Checks stop at the first failure, so an expired coupon reports expiry even if the price
		// is also too low.
		if (couponsList.get(position).getIsExpire() == 1) {
			ToastUtil.toast(this, "优惠券已失效");
		} else if (mPrice < couponsList.get(position).getAmount().intValue()) {
			ToastUtil.toast(this, "商品金额不满足优惠条件");
		} else if(Integer.valueOf(sdf.format(now).replace("-", "")) < Integer.valueOf(couponsList.get(position).getBeginDate().replace("-", ""))){
			ToastUtil.toast(this, "不满足使用日期");
		} else {
			// The coupon is marked checked before being serialized into the bundle, so the
			// returned copy carries the checked flag.
			setChecked(position);
			bundle.putSerializable(COUPONS, couponsList.get(position));
			resultData.putExtra(COUPONSBUNDLE, bundle);
			this.setResult(RESULT_OK,resultData);
			finish();
		}
	}
}
