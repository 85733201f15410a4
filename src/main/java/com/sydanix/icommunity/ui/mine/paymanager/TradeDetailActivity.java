/*
 * Shows the details of one trade. getLoadConfig supplies the screen title, the detail URL and the
 * orderId taken from the order_id extra that TradeRecordActivity sets. onLoadFinish is then given
 * the JSON result, inflates the layout, finds the text views and fills them from the response's
 * data object.
 */
package com.sydanix.icommunity.ui.mine.paymanager;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TradeDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeDetailActivity extends LoadingBaseActivity {
	private TextView realTV, statusTV, payTypeTV, orderPriceTV, storeCouponTV, profitCouponTV,
			returnPriceTV, numTV, timeTV, reasonTV, thirdNumTV;
	private ArrayMap<String, Object> params = new ArrayMap<>();

	@Override
	protected LoadConfig getLoadConfig() {
		// If the launching intent has no order_id extra, getStringExtra returns null and orderId
		// is sent as null.
		params.put("orderId", getIntent().getStringExtra("order_id"));
		return new LoadConfig(
				getString(R.string.module_trade_detail), AppConfig.NetWork.URI_TRADE_RECORD_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState,
	                            JSONObject jsonObject) throws Exception {
		// The layout is set only here, so initView must run after it and before setData, or
		// findViewById finds no views.
		setContentView(R.layout.activity_trade_detail);
		initView();
		setData(jsonObject);
	}

	private void initView() {
		realTV = (TextView) findViewById(R.id.tv_real_price);
		statusTV = (TextView) findViewById(R.id.tv_order_status);
		payTypeTV = (TextView) findViewById(R.id.tv_pay_type);
		orderPriceTV = (TextView) findViewById(R.id.tv_order_price);
		storeCouponTV = (TextView) findViewById(R.id.tv_store_coupon);
		profitCouponTV = (TextView) findViewById(R.id.tv_profit_coupon);
		returnPriceTV = (TextView) findViewById(R.id.tv_return_price);
		numTV = (TextView) findViewById(R.id.tv_order_num);
		timeTV = (TextView) findViewById(R.id.tv_order_time);
		reasonTV = (TextView) findViewById(R.id.tv_close_reason);
		thirdNumTV = (TextView) findViewById(R.id.tv_third_num);
	}

	private void setData(JSONObject json) {
		try {
			logger.debug(json);
			// A false success flag shows the server's msg instead of the details.
			if (json.getBoolean("success")) {
				TradeDetail tradeDetail = JsonUtil.toBean(json.getJSONObject("data"), TradeDetail.class);
				// Status 4 shows the formatted real amount with a leading plus sign; every other
				// status uses a minus sign.
				if (tradeDetail.getStatus() == 4) {
					realTV.setText("+" + MoneyUtil.format2Decimal(tradeDetail.getRealAmount()));
				} else {
					realTV.setText("-" + MoneyUtil.format2Decimal(tradeDetail.getRealAmount()));
				}
				// Each text field falls back to an empty string when the value is null or empty,
				// so a missing field leaves the view blank instead of showing null.
				statusTV.setText(TextUtils.isEmpty(tradeDetail.getStatusText()) ?
						"" : tradeDetail.getStatusText());
				payTypeTV.setText(TextUtils.isEmpty(tradeDetail.getPayChannelText()) ?
						"" : tradeDetail.getPayChannelText());
				orderPriceTV.setText(MoneyUtil.format2Decimal(tradeDetail.getOrderAmount()));
				storeCouponTV.setText(MoneyUtil.format2Decimal(tradeDetail.getStorePreferentialAmount()));
				profitCouponTV.setText(MoneyUtil.format2Decimal(tradeDetail.getCouponPreferentialAmount()));
				returnPriceTV.setText(MoneyUtil.format2Decimal(tradeDetail.getUserCashBack()));
				numTV.setText(TextUtils.isEmpty(tradeDetail.getLocalTradeNum()) ?
						"" : tradeDetail.getLocalTradeNum());
				timeTV.setText(TextUtils.isEmpty(tradeDetail.getCreateTime()) ?
						"" : tradeDetail.getCreateTime());
				reasonTV.setText(TextUtils.isEmpty(tradeDetail.getCloseReason()) ?
						"" : tradeDetail.getCloseReason());
				thirdNumTV.setText(TextUtils.isEmpty(tradeDetail.getThirdpartTradeNum()) ?
						"" : tradeDetail.getThirdpartTradeNum());
			} else {
				ToastUtil.toast(this, json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.toast(this, TextUtils.isEmpty(json.optString("msg")) ? getString(R.string.warn_request_fail) : json.optString("msg"));
		}
	}
}
