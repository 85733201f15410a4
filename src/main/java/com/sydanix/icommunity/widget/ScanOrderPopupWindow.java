/*
 * Shows a scanned-payment order popup: store name, order amount, coupon and store discounts,
 * amount to pay and the current pay method. The constructor shows the window itself, so there is
 * no separate show call. Tapping the pay method closes it and posts ShowPayTypeEvent saying
 * whether welfare payment is allowed. The pay button closes it and passes the order, with its pay
 * code rebuilt from the shown label, to the onTakePayListener. Cancel posts an order-cancel
 * request, during which a loading dialog is shown; the popup closes only if the server reports
 * success.
 */
package com.sydanix.icommunity.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ScanOrder;
import com.sydanix.icommunity.data.ShowPayTypeEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码支付 订单
 */
public class ScanOrderPopupWindow extends PopupWindow {
    private Context mContext;
    private View parentView;
    private TextView orderPriceTV;
    private TextView payTypeTV;
    private TextView realTV, nameTV;
    private TextView cancelTV, goPayTV;
    private TextView couponTV, storeFavorableTV;
    /**
     * Shown while the cancel request is in flight and closed again when it returns.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout orderLL;
    private ScanOrder data;
    /**
     * Reused for every request, so cancelOrder clears it before adding orderId.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Called without a null check on the pay tap, so setOnTakePayListener must be called before
     * the user can press pay.
     */
    private onTakePayListener mPayListener;


    public ScanOrderPopupWindow(Context context, View parentView, ScanOrder data) {
        this.mContext = context;
        this.parentView = parentView;
        this.data = data;
        initView();
    }

    //控件初始化
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_scan_order, null);

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);                        //获得焦点
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // The window is shown before the texts below are filled, but all filling happens within
        // this same call.
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        this.update();

        loadingDialog = new LoadingDialog(mContext);
        orderLL = (LinearLayout) view.findViewById(R.id.ll_scan_order);
        //设置动画
        orderLL.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in));

        payTypeTV = (TextView) view.findViewById(R.id.tv_pay_type);
        //支付方式选择
        payTypeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismisses first so the chooser can take over; getIsSupportWelfare 0 maps to
                // false, any other value such as 1 to true.
                EventBus.getDefault().post(new ShowPayTypeEvent().setSupportWelfare(data.getIsSupportWelfare() != 0 ? true : false));
            }
        });
        realTV = (TextView) view.findViewById(R.id.tv_real);
        nameTV = (TextView) view.findViewById(R.id.tv_name);
        couponTV = (TextView) view.findViewById(R.id.tv_coupon);
        goPayTV = (TextView) view.findViewById(R.id.tv_go_pay);
        storeFavorableTV = (TextView) view.findViewById(R.id.tv_store_favorable);
        // Amounts go through MoneyUtil.format2Decimal and get a "¥" prefix.
        realTV.setText("¥" + MoneyUtil.format2Decimal(data.getRealAmount()));
        // getPayType must not be null since equals is called on it; a code other than wx, fl, ali
        // or zn leaves the layout's default label.
        if (data.getPayType().equals("wx")) {
            payTypeTV.setText("微信");
        } else if (data.getPayType().equals("fl")) {
            payTypeTV.setText("福利");
        } else if (data.getPayType().equals("ali")) {
            payTypeTV.setText("支付宝");
        } else if (data.getPayType().equals("zn")) {
            payTypeTV.setText("智能支付");
        }
        // Both discounts are shown as negative amounts with "-¥".
        couponTV.setText("-¥" + MoneyUtil.format2Decimal(data.getCouponPreferentialAmount()));
        storeFavorableTV.setText("-¥" + MoneyUtil.format2Decimal(data.getStorePreferentialAmount()));
        nameTV.setText(data.getStoreName());

        //立即支付
        goPayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Reverses the code-to-label mapping above, e.g. label "支付宝" sends the order with
                // code "ali"; a label matching none of the four sends no callback even though the
                // popup has already closed.
                if (payTypeTV.getText().toString().trim().equals("微信")) {
                    // setPayType's result is passed on, so it returns the ScanOrder itself with
                    // the code set.
                    mPayListener.onPayTake(data.setPayType("wx"));
                } else if (payTypeTV.getText().toString().trim().equals("福利")) {
                    mPayListener.onPayTake(data.setPayType("fl"));
                } else if (payTypeTV.getText().toString().trim().equals("支付宝")) {
                    mPayListener.onPayTake(data.setPayType("ali"));
                } else if (payTypeTV.getText().toString().trim().equals("智能支付")) {
                    mPayListener.onPayTake(data.setPayType("zn"));
                }
            }
        });
        //取消
        cancelTV = (TextView) view.findViewById(R.id.tv_scan_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
        //订单金额
        orderPriceTV = (TextView) view.findViewById(R.id.tv_order_price);
        orderPriceTV.setText("¥" + MoneyUtil.format2Decimal(data.getOrderAmount()));


    }

    //取消
    private void cancelOrder() {
        // Clears leftovers from any earlier request sent through the shared map.
        params.clear();
        params.put("orderId", data.getOrderId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_ORDER_CANCEL, params, new NetResponseListener()));
    }


    public void setOnTakePayListener(onTakePayListener payListener) {
        this.mPayListener = payListener;
    }

    /**
     * Receives the order with its pay code set when the user presses pay.
     */
    public interface onTakePayListener {
        void onPayTake(ScanOrder data);
    }


    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // mContext is cast to Activity, so this popup must be built with an Activity; the
            // dialog is not shown over a finishing one.
            if (!((Activity) mContext).isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The server message is shown whatever the outcome, and a missing "msg" or
                // "success" key throws JSONException, caught below.
                ToastUtil.toast(mContext, response.getString("msg"));
                if (!((Activity) mContext).isFinishing()) {
                    loadingDialog.dismiss();
                }
                // Only a true "success" closes the order popup; on false it stays open so the user
                // can try again or pay.
                if (response.getBoolean("success")) {
                    dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Closes the dialog in this hook too; calling dismiss on a dialog that is already
            // closed does nothing.
            super.onFinish();
            if (!((Activity) mContext).isFinishing()) {
                loadingDialog.dismiss();
            }
        }

    }


}
