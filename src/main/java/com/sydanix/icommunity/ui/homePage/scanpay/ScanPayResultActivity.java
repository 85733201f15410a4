/*
 * Shows the outcome of a payment, a pickup or a fee payment from intent extras. For paid, consumed
 * or advance-paid orders it also fetches the order's amount breakdown from the server. initView
 * picks the message, the icon state and which info block is visible. onRefresh posts order_id to
 * URI_SCANNER_ORDER_SUCCESS, and ResponseListener fills the time, amount, discount, commission and
 * channel fields from the reply.
 */
package com.sydanix.icommunity.ui.homePage.scanpay;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码付款结果
 */

public class ScanPayResultActivity extends BaseActivity {

    /**
     * Row holding the house information, made visible only for fee payment results.
     */
    private LinearLayout houseInfoLL;

    /**
     * Checked for success and advance-paid results, unchecked for failures.
     */
    private RadioButton resultImgRB;
    private TextView resultTV, timeTV, orderAmountTV, couponPreferentialAmountTV, storePreferentialTV,
            commissionAmountTV, realAmountTV, payChannelTV, houseinfoTV;

    private LoadingDialog loadingDialog;

    /**
     * Request body for onRefresh, cleared before each use.
     */
    private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
    private LinearLayout orderInfoLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);

        initView();

    }

    private void initView() {
        houseInfoLL = (LinearLayout) findViewById(R.id.ll_houseinfo);
        houseinfoTV = (TextView) findViewById(R.id.houseinfo_tv);

        loadingDialog = new LoadingDialog(this);

        resultImgRB = (RadioButton) findViewById(R.id.rb_pay_result_img);

        resultTV = (TextView) findViewById(R.id.tv_pay_result);

        orderInfoLL = (LinearLayout) findViewById(R.id.order_info_ll);

        orderAmountTV = (TextView) findViewById(R.id.order_amount_tv);
        realAmountTV = (TextView) findViewById(R.id.order_real_amount_tv);
        couponPreferentialAmountTV = (TextView) findViewById(R.id.coupon_preferential_amount_tv);
        storePreferentialTV = (TextView) findViewById(R.id.store_preferential_amount_tv);
        commissionAmountTV = (TextView) findViewById(R.id.commission_amount_tv);

        payChannelTV = (TextView) findViewById(R.id.pay_channel_tv);
        timeTV = (TextView) findViewById(R.id.order_time_tv);

        String houseInfo;
        int amount;

        // pay_result defaults to false, so a missing extra is handled as a failed or closed order.
        if (getIntent().getBooleanExtra("pay_result", false)) {
            resultImgRB.setChecked(true);
            // The presence of collect means a pickup, but only the exact value collect changes the
            // screen; other values leave the layout defaults.
            if (getIntent().getStringExtra("collect") != null) {

                if (getIntent().getStringExtra("collect").equals("collect")) {
                    resultTV.setText("取货成功");
                    // 隐藏金额信息
                    orderInfoLL.setVisibility(View.INVISIBLE);
                    ToastUtil.toast(this, "取货成功");
                }
            } else {
                // cardCode only has to be present; its value is never read.
                if (getIntent().getStringExtra("cardCode") != null) { // cardCode
                    resultTV.setText("消费成功");
                    // 显示金额信息
                    orderInfoLL.setVisibility(View.VISIBLE);
                    onRefresh();
                } else if (getIntent().getStringExtra("propertyFeeCode") != null) {//缴费返回结果
                    // Fee results show the amount extra through MoneyUtil.format2Decimal, falling
                    // back to 0 when it is missing, and make no server call.
                    if (getIntent().getStringExtra("propertyFeeCode").equals("propertyFeeCode")) {
                        houseInfo = getIntent().getStringExtra("houseInfo");
                        amount = getIntent().getIntExtra("amount", 0);

                        resultTV.setText("缴费成功  ¥" + MoneyUtil.format2Decimal(Integer.valueOf(amount)));
                        orderInfoLL.setVisibility(View.INVISIBLE);

                        houseInfoLL.setVisibility(View.VISIBLE);
                        houseinfoTV.setText(houseInfo);

                        ToastUtil.toast(this, "缴费成功");
                    }
                } else {
                    // Any other successful payment shows the breakdown block and fetches its
                    // values.
                    resultTV.setText("支付成功");
                    // 显示金额信息
                    orderInfoLL.setVisibility(View.VISIBLE);
                    onRefresh();
                }


            }
        } else {
            // pay_close_status defaults to 2, so a missing status counts as a failure, and status
            // 9 marks an advance-paid order. Any other value leaves the views as the layout set
            // them.
            if (getIntent().getIntExtra("pay_close_status", 2) == 2) {
                resultImgRB.setChecked(false);
                // A non-empty reason from the caller replaces the default text.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("pay_close_reason"))) {
                    resultTV.setText(getIntent().getStringExtra("pay_close_reason"));
                } else {
                    resultTV.setText("支付失败");
                }
                // 隐藏金额信息
                orderInfoLL.setVisibility(View.GONE);
            } else if (getIntent().getIntExtra("pay_close_status", 2) == 9) {
                resultImgRB.setChecked(true);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("pay_close_reason"))) {
                    resultTV.setText(getIntent().getStringExtra("pay_close_reason"));
                } else {
                    resultTV.setText("订单已垫付，请及时付款");
                }
                // 显示金额信息
                orderInfoLL.setVisibility(View.VISIBLE);
                onRefresh();
            }
        }
    }

    private void onRefresh() {
        params.clear();
        // order_id comes from the launching intent; if it is absent, null is put in the request.
        params.put("orderId", getIntent().getStringExtra("order_id"));

        Netroid.addRequest(
                new JsonObjectPostRequest(AppConfig.NetWork.URI_SCANNER_ORDER_SUCCESS, params, new ResponseListener()));
    }

    private class ResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing())
                loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                logger.info(response);
                boolean success = response.getBoolean("success");
                // msg is toasted whether or not success is true. A missing success, msg or data
                // key throws JSONException, which is caught and leaves the fields unfilled.
                String msg = response.getString("msg");// 服务器信息
                // Alert the message
                ToastUtil.toast(ScanPayResultActivity.this, msg);

                JSONObject data = response.getJSONObject("data");

                if (success) {

                    // Each amount goes through MoneyUtil.format2Decimal. Discounts are prefixed
                    // with a minus sign and commission with a plus.
                    Order order = JsonUtil.toBean(data, Order.class);
                    timeTV.setText(order.getCreateTime());
                    orderAmountTV.setText("¥" + MoneyUtil.format2Decimal(order.getOrderAmount()));
                    couponPreferentialAmountTV.setText("-¥" + MoneyUtil.format2Decimal(order.getCouponPreferentialAmount()));
                    storePreferentialTV.setText("-¥" + MoneyUtil.format2Decimal(order.getStorePreferentialAmount()));
                    commissionAmountTV.setText("+¥" + MoneyUtil.format2Decimal(order.getSelfCommission()));
                    realAmountTV.setText("¥" + MoneyUtil.format2Decimal(order.getRealAmount()));
                    payChannelTV.setText(order.getPayChannelText() + "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {

            // Timeouts and missing connections get a network warning; any other error gets a
            // generic failure message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(ScanPayResultActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(ScanPayResultActivity.this, R.string.warn_request_fail);
            }
        }
    }

}
