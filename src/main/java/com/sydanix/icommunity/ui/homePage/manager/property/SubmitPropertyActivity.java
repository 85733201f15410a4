/*
 * Previews a payment order for the fee ids it receives and, once the user confirms, creates the
 * order and opens PayActivity. getLoadConfig builds the preview request from the intent's fee ids
 * and the current user, with points switched off. onLoadFinish inflates the layout, creates the
 * loading dialog and the PayActivity intent, and initView shows the four amounts and wires up the
 * confirm button. A confirm tap posts a second request; its listener shows the dialog, then either
 * opens payment or toasts the server message, and finally re-enables the button.
 */
package com.sydanix.icommunity.ui.homePage.manager.property;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.ConfirmOrder;
import com.sydanix.icommunity.data.SubmitFees;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.pay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交物业费
 */

public class SubmitPropertyActivity extends LoadingBaseActivity {
    private TextView priceTV;
    private TextView allpriceTV;
    private TextView fullCouponTV;
    private TextView integralCouponTV;
    private TextView confirmTV;
    private ListViewForScrollView propeeLV;

    private LoadingDialog loadingDialog;

    /**
     * Reused for every load, so getLoadConfig clears it first and each request starts from just
     * its four keys.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Created once; its extras are overwritten on each successful confirm, so a single intent
     * serves repeated confirmations.
     */
    private Intent turnToPay;
    private ConfirmOrder confirmOrder;
    private ArrayMap<String, Object> confirmParams = new ArrayMap<>();
    private String feesId;
    /**
     * The key under which PropertyFeeDetailActivity passes the fee id.
     */
    public static final String FEEIDS = "feeIds";
    @Override
    protected LoadConfig getLoadConfig() {

        params.clear();
        feesId = getIntent().getStringExtra(FEEIDS);
        params.put("feeIds", feesId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
        // Both the preview request and the confirm request send 0 here; the point amount shown on
        // screen still comes from the server response.
        params.put("isUsePoint", 0);
        return new LoadConfig("缴费订单", AppConfig.NetWork.URI_SUBMIT_FEES_ORDER, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject responeBody) throws Exception {
        setContentView(R.layout.activity_propeefee_order);
        ((ICApp) getApplicationContext()).allAct.add(this);
        //缴物业费
        ((ICApp) getApplicationContext()).payAct.add(this);
        loadingDialog = new LoadingDialog(this);
        // Built before initView attaches the click listener, so a confirm response always finds
        // the intent ready.
        turnToPay = new Intent(this, PayActivity.class);
        initView(responeBody);
    }

    private void initView(JSONObject responeBody) {
        try {
            propeeLV = (ListViewForScrollView) findViewById(R.id.lv_order_confirm_propee);
            priceTV = (TextView) findViewById(R.id.tv_propee_price);
            allpriceTV = (TextView) findViewById(R.id.tv_order_all_price);
            fullCouponTV = (TextView) findViewById(R.id.tv_order_full_coupon);
            integralCouponTV = (TextView) findViewById(R.id.tv_order_integral);
            confirmTV = (TextView) findViewById(R.id.tv_order_confirm);

            // The listener is attached even when the preview response reports failure, so a tap
            // still sends a confirm request with feesId.
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmOrder(feesId);
                }
            });
            // On failure nothing is toasted here; the amount fields simply keep their layout text.
            if (responeBody.getBoolean("success")) {
                SubmitFees submitFees = JsonUtil.toBean(responeBody.getJSONObject("data"), SubmitFees.class);

                // Each amount is the price_flag string followed by its formatted value: the real
                // amount goes at the top, then the fee total, the preferential amount and the
                // point amount.
                priceTV.setText(getResources().getString(R.string.price_flag)
                        + MoneyUtil.format2Decimal(submitFees.getRealAmount()));
                allpriceTV.setText(getResources().getString(R.string.price_flag)
                        + MoneyUtil.format2Decimal(submitFees.getFeeAmount()));
                fullCouponTV.setText(getResources().getString(R.string.price_flag)
                        + MoneyUtil.format2Decimal(submitFees.getPreferentialAmount()));
                integralCouponTV.setText(getResources().getString(R.string.price_flag)
                        + MoneyUtil.format2Decimal(submitFees.getPointAmount()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认订单
     */
    private void confirmOrder(String feeIds) {
        // The map is reused between taps, so it is cleared before each request. A tap queues a
        // new request, and the button stays disabled until that request finishes.
        confirmTV.setEnabled(false);
        confirmParams.clear();
        // User fields are read from UserInfo at tap time, so the current community and household
        // are sent.
        confirmParams.put("userId", UserInfo.getUserInfo().getUserId());
        confirmParams.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
        confirmParams.put("householdId", UserInfo.getUserInfo().getCurHouseholdId());
        confirmParams.put("realName", UserInfo.getUserInfo().getRealName());
        confirmParams.put("feeIds", feeIds);
        confirmParams.put("isUsePoint", 0);
        // The listener's callbacks run in this order: onPreExecute first, then onSuccess or
        // onError, then onFinish.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CONFIRM_FEES_ORDER, confirmParams,
                new NetResponseListener()));
    }

    /**
     * 处理通用网络请求结果回调
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject responeBody) {
            try {
                logger.debug(responeBody);
                if (responeBody.getBoolean("success")) {
                    confirmOrder = JsonUtil.toBean(responeBody.getJSONObject("data"), ConfirmOrder.class);
                    // The amount handed to payment comes from the confirm response's real amount,
                    // not from the figure shown in the preview.
                    turnToPay.putExtra("payAmount", confirmOrder.getRealAmount());
                    turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_PROPERTY_FEE);
                    // PayActivity receives the order id as refEntityId, together with the property
                    // fee category.
                    turnToPay.putExtra("refEntityId", confirmOrder.getOrderId());
                    startActivity(turnToPay);
                } else {
                    ToastUtil.toast(SubmitPropertyActivity.this, responeBody.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Dismissing the dialog and re-enabling the button happen together here, so a failed
            // request does not leave the button disabled.
            loadingDialog.dismiss();
            confirmTV.setEnabled(true);
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections both produce the check-network warning; every other
            // error produces the request-failed message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(SubmitPropertyActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(SubmitPropertyActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(SubmitPropertyActivity.this, R.string.warn_request_fail);
            }
        }

    }
}
