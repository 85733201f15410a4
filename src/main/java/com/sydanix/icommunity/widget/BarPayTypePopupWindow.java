/*
 * Full-screen payment-type chooser shown at the bottom of the given view as soon as it is
 * constructed. The radio button matching the incoming code is pre-checked (0 flj, 1 wx, 2 zfb, 4
 * intelligent). Choosing another button posts an OnChangePayTypeEvent with that code on the
 * default EventBus and dismisses. Meanwhile getBalance posts the user's id to the wallet endpoint,
 * and NetResponseListener relabels the flj button with the remaining welfare coupon amount when
 * the reply arrives.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.sydanix.icommunity.data.OnChangePayTypeEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.Wallet;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BarPayTypePopupWindow extends PopupWindow {

    private View parentView;
    private Context mContext;
    /**
     * Pay code as passed in. Codes other than 0, 1, 2 and 4 leave no button pre-checked.
     */
    private int payType;
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private int welFare;
    //页面布局元素
    private LinearLayout payRL;
    private TextView backTV;
    private RadioButton wxRB, zfbRB, fljRB, intelligentRB;
    private RadioGroup typeGroup;

    public BarPayTypePopupWindow(Context context, View view, int type) {
        super();
        this.mContext = context;
        this.parentView = view;
        this.payType = type;
        initView();
        getBalance();
    }

    private void initView() {
        View contentView1 = View.inflate(mContext, R.layout.pop_win_scan_pay_type, null);

        // 添加自定义布局
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView1);
        // popupwindow的显示位置
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        // 重新计算弹窗
        update();

        //找到控件
        payRL = (LinearLayout) contentView1.findViewById(R.id.ll_scan_pay_type);
        //pop动画
        payRL.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_right_in));

        // The back text only dismisses and posts no event, so the caller's pay type stays as it
        // was.
        backTV = (TextView) contentView1.findViewById(R.id.tv_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        typeGroup = (RadioGroup) contentView1.findViewById(R.id.rg_type);
        wxRB = (RadioButton) contentView1.findViewById(R.id.rb_wx);
        zfbRB = (RadioButton) contentView1.findViewById(R.id.rb_zfb);
        fljRB = (RadioButton) contentView1.findViewById(R.id.rb_flj);
        intelligentRB = (RadioButton) contentView1.findViewById(R.id.rb_intelligent);

        // Users whose getIsSpecial() is 1 get flj shown and checked, with wx and intelligent
        // hidden, whatever code was passed in. zfbRB is left as the layout sets it.
        if (UserInfo.getUserInfo().getIsSpecial() == 1) {
            fljRB.setVisibility(View.VISIBLE);
            payType = 0;

            fljRB.setChecked(true);
            wxRB.setVisibility(View.GONE);
            intelligentRB.setVisibility(View.GONE);
        } else {
            if (payType == 1) {
                wxRB.setChecked(true);
            } else if (payType == 0) {
                fljRB.setChecked(true);
            } else if (payType == 2) {
                zfbRB.setChecked(true);
            } else if (payType == 4) {
                intelligentRB.setChecked(true);
            }
        }

        // The listener is attached after the pre-check above, so the initial setChecked posts no
        // event and does not dismiss the window. Tapping the already-checked button changes
        // nothing and posts nothing.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_wx:
                        EventBus.getDefault().post(new OnChangePayTypeEvent().setPayType(1));
                        dismiss();
                        break;
                    case R.id.rb_zfb:
                        EventBus.getDefault().post(new OnChangePayTypeEvent().setPayType(2));
                        dismiss();
                        break;
                    case R.id.rb_flj:
                        EventBus.getDefault().post(new OnChangePayTypeEvent().setPayType(0));
                        dismiss();
                        break;
                    case R.id.rb_intelligent:
                        EventBus.getDefault().post(new OnChangePayTypeEvent().setPayType(4));
                        dismiss();
                        break;
                }
            }
        });
    }

    /**
     * params is a shared field, cleared first so that userId is the only entry sent. The reply is
     * handled in NetResponseListener.
     */
    private void getBalance() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_WALLET, params, new NetResponseListener()));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                boolean success = jsonObject.getBoolean("success");
                // When success is false the button keeps its layout text. A missing key throws
                // JSONException, which is printed and likewise leaves the text unchanged.
                if (success) {
                    Wallet wallet = JsonUtil.toBean(jsonObject.getJSONObject("data"), Wallet.class);
                    welFare = wallet.getWelfareCoupon();
                    // The coupon value is passed through MoneyUtil.format2Decimal and shown after
                    // a ¥ sign inside the label.
                    fljRB.setText("福利(剩余:\u00a5" + MoneyUtil.format2Decimal(Integer.valueOf(welFare)) + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
