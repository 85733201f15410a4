/*
 * Shows the user's cash coupons for an order and returns the one tapped to the calling screen.
 * onCreate builds the list, then requests coupons for the current user and the order amount from
 * the intent. The reply replaces the shared coupons list, marks the coupon whose level id matches
 * the "couponId" extra, and refreshes the adapter. While the list is empty the loading view stands
 * in as its empty view, showing a no-coupons, no-network or load-failed state. Tapping an
 * available coupon returns it in a bundle under "couponsbundle" with RESULT_OK and finishes.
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
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CashCoupon;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.CashCouponsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金券界面
 */
public class CashCouponActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Request body reused across calls; getCoupons clears it first so no keys from an earlier call
	 * remain.
	 */
	private ArrayMap<String, Object> couponsParams = new ArrayMap<>();
	// 根据订单金额判断使用哪张现金券

	private List<CashCoupon> coupons = new ArrayList<>();

	private ListView couponLV;
	private CashCouponsAdapter cashCouponsAdapter;

	private Intent resultData = new Intent();
	private Bundle bundle = new Bundle();

	/**
	 * Order amount from the "orderPrice" extra, sent to the server as "orderAmount"; it is 99999
	 * when the extra is missing.
	 */
	private int mPrice;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_coupon);
		((ICApp)getApplicationContext()).allAct.add(this);
		
		this.setTitle("现金券");
		
		initView();
		getCoupons();
	}

	private void initView() {
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		mPrice = getIntent().getIntExtra("orderPrice", 99999);
		couponLV = (ListView) findViewById(R.id.lv_cash_coupon);
		// The adapter holds the same list instance that the listener clears and refills, so
		// notifyDataSetChanged is enough to show new data.
		cashCouponsAdapter = new CashCouponsAdapter(this, coupons);
		couponLV.setAdapter(cashCouponsAdapter);
		couponLV.setOnItemClickListener(this);

		// As the empty view, the loading view shows both while the request is pending and when no
		// coupons come back.
		couponLV.setEmptyView(loadingView);
	}

	private void getCoupons() {
		couponsParams.clear();
		couponsParams.put("userId", UserInfo.getUserInfo().getUserId());
		couponsParams.put("orderAmount", mPrice);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URL_CASH_COUPON_LIST, couponsParams, new NetResponseListener()));
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				if (response.getBoolean("success")) {
					// Clearing before addAll replaces earlier results instead of appending to
					// them.
					coupons.clear();
					coupons.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), CashCoupon.class));
					// Marking runs before the adapter refresh so the preselected coupon is drawn
					// checked.
					setSelected();
					cashCouponsAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs after every success callback, including a false "success" flag or a parse
				// error, so an empty list ends in the no-coupons message.
				if (coupons.size() == 0) {
					loadingView.setLoadingState(R.mipmap.face_nothing, "暂无可使用的优惠券!");
				}
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections show the no-network state; every other error shows
			// load failed.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A coupon whose available value is 0 does nothing on tap and the screen stays open.
		if (coupons.get(position).getAvailable() == 0) {

			return;
		}
		setChecked(position);
		bundle.putSerializable("coupons", coupons.get(position));
		resultData.putExtra("couponsbundle", bundle);
		setResult(RESULT_OK,resultData);
		finish();
	}

	private void setSelected() {
		for (CashCoupon cc : coupons) {
			// The trimmed level id is compared with the "couponId" extra; when that extra is
			// absent, equals returns false and no coupon is marked.
			if (cc.getLevelId().trim().equals(getIntent().getStringExtra("couponId"))) {
				cc.setChecked(true);
			}
		}
	}
	/**
	 * Clears every check before setting one, so after a tap exactly one coupon is checked.
	 */
	private void setChecked(int position) {
		for (CashCoupon cc : coupons) {
			cc.setChecked(false);
		}
		coupons.get(position).setChecked(true);
		cashCouponsAdapter.notifyDataSetChanged();
	}
}
