/*
 * Shows a scan-pay method chooser that slides in from the right and opens as soon as it is built.
 * It preselects the radio button matching the incoming pay code, and it hides options based on
 * store welfare support and the user's special flag. Choosing a method, or pressing back, closes
 * the window and posts ShowPayOrderEvent with a pay code; back sends the original code. After the
 * view is built, a wallet request fetches the user's welfare balance and, on success, writes it
 * into the welfare button's label.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ShowPayOrderEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.Wallet;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码支付  支付方式选择
 */
public class ScanPayTypePopupWindow extends PopupWindow {
    private Context mContext;
    private View parentView;
    private TextView backTV;
    private LinearLayout payRL;
    private RadioGroup typeGroup;
    private RadioButton wxRB, zfbRB, fljRB, znRB;
    //记录选择的支付方式
    public static final String SCAN_PAY_LAST_TYPE = "last_pay_type";
    /**
     * When false, the welfare and smart options are hidden.
     */
    private boolean isSupportWelfare;
    /**
     * Pay code on entry; back sends it unchanged.
     */
    private String payType;
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * welFare holds the welfare coupon balance from the last successful wallet response.
     */
    private int amount, welFare;


    /**
     * initView must run before getBalance because the wallet response writes to fljRB, which
     * initView creates.
     */
    public ScanPayTypePopupWindow(Context mContext, View parentView, String payType, int amount, boolean isSupportWelfare) {
        this.mContext = mContext;
        this.parentView = parentView;
        this.payType = payType;
        this.amount = amount;
        this.isSupportWelfare = isSupportWelfare;
        initView();
        getBalance();
    }

    //控件初始化
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_scan_pay_type, null);

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);                        //获得焦点
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        this.update();

        //从右侧进入
        payRL = (LinearLayout) view.findViewById(R.id.ll_scan_pay_type);
        payRL.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_right_in));
        backTV = (TextView) view.findViewById(R.id.tv_back);
        //点击动作
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Returning the incoming payType keeps the previous choice, e.g. entering with
                // "ali" and pressing back posts "ali".
                EventBus.getDefault().post(new ShowPayOrderEvent().setPayType(payType));
            }
        });
        typeGroup = (RadioGroup) view.findViewById(R.id.rg_type);
        wxRB = (RadioButton) view.findViewById(R.id.rb_wx);
        zfbRB = (RadioButton) view.findViewById(R.id.rb_zfb);
        fljRB = (RadioButton) view.findViewById(R.id.rb_flj);
        znRB = (RadioButton) view.findViewById(R.id.rb_intelligent);
        //根据之前的记录默认选中
        if (payType.equals("wx")) {
            wxRB.setChecked(true);
        } else if (payType.equals("fl")) {
            fljRB.setChecked(true);
        } else if (payType.equals("ali")) {
            zfbRB.setChecked(true);
        } else if (payType.equals("zn")) {
            znRB.setChecked(true);
        }

        // When welfare is not supported, welfare and smart pay are hidden, and a preselection of
        // either is cleared.
        if (!isSupportWelfare) {  //当商家门店不支持福利支付的时候，福利支付方式和智能支付不显示
            fljRB.setVisibility(View.GONE);
            znRB.setVisibility(View.GONE);
            // Keeps a hidden option from staying selected, e.g. incoming "fl" at a store without
            // welfare ends with nothing checked.
            if (fljRB.isChecked() || znRB.isChecked()) {
                typeGroup.clearCheck();
            }
        } else {
            // isSpecial 1 forces welfare and leaves only welfare and Alipay visible; other users
            // see welfare and smart pay.
            if(UserInfo.getUserInfo().getIsSpecial() == 1){
                //当商家支持福利层且用户是福利层用户 用户只显示福利
                fljRB.setChecked(true);
                znRB.setVisibility(View.GONE);
                wxRB.setVisibility(View.GONE);
            }else{
                fljRB.setVisibility(View.VISIBLE);
                znRB.setVisibility(View.VISIBLE);
            }
        }

        // Attached only after the defaults above are set, so that preselection and clearCheck post
        // no event and do not close the window.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each option closes the window and posts the same codes (wx, ali, fl, zn) that
                // ScanOrderPopupWindow maps to labels.
                switch (checkedId) {
                    case R.id.rb_wx:
                        dismiss();
                        EventBus.getDefault().post(new ShowPayOrderEvent().setPayType("wx"));
                        break;
                    case R.id.rb_zfb:
                        dismiss();
                        EventBus.getDefault().post(new ShowPayOrderEvent().setPayType("ali"));
                        break;
                    case R.id.rb_flj:
                        dismiss();
                        EventBus.getDefault().post(new ShowPayOrderEvent().setPayType("fl"));
                        break;
                    case R.id.rb_intelligent:
                        dismiss();
                        EventBus.getDefault().post(new ShowPayOrderEvent().setPayType("zn"));
                        break;
                }
            }
        });

    }


    //获取余额   用以福利支付的显示
    private void getBalance() {
        params.clear();
        // The wallet is looked up by the current user's id.
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_WALLET, params, new NetResponseListener()));
    }


    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // On a false "success" the welfare label keeps its layout text.
                if (response.getBoolean("success")) {
                    Wallet data = JsonUtil.toBean(response.getJSONObject("data"), Wallet.class);
                    welFare = data.getWelfareCoupon();
                    // The label shows the balance formatted by MoneyUtil.format2Decimal inside
                    // "福利(剩余:¥…)".
                    fljRB.setText("福利(剩余:¥" + MoneyUtil.format2Decimal(welFare) + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
