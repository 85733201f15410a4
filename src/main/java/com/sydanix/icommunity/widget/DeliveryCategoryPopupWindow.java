/*
 * A full-screen popup offering two delivery-type choices. It plays an enter animation when shown
 * and an exit animation before it really closes. Tapping a choice passes its trimmed text to the
 * listener. Every tap the class handles, on a choice or on the background, then runs the animated
 * dismiss. A non-empty current text passed in replaces the label of the shop option.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;

/**
 * @Description:自定义PopupWindow
 * 
 * 
 */
public class DeliveryCategoryPopupWindow extends PopupWindow implements View.OnClickListener {

    private RelativeLayout popRL;

    private TextView shopDeliveryTv;// 店铺配送
    private TextView underDeliveryTv;

    private Context mContext;
    private View parentView;

    private LinearLayout showLl;
    private String deliveryText;
    private Animation inAni;
    private Animation outAni;
    /**
     * The real close waits on the main looper for the exit animation's duration. disRunner calls
     * the superclass dismiss so it skips the animated override below.
     */
    private Handler dismisser = new Handler(Looper.getMainLooper());
    private Runnable disRunner = new Runnable() {
        @Override
        public void run() {
            DeliveryCategoryPopupWindow.super.dismiss();
        }
    };

    public interface onSelectListener {
        public void onSelect(String text);
    }

    private onSelectListener listener;

    public DeliveryCategoryPopupWindow(Context context, View parent, String currDeliveryText) {
        super();
        this.mContext = context;
        this.parentView = parent;
        this.deliveryText = currDeliveryText;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_delivery_category, null);
        popRL = ((RelativeLayout) view.findViewById(R.id.rl_pop));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        update();

        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);

        showLl = (LinearLayout) view.findViewById(R.id.ll_show);
        popRL.setOnClickListener(this);

        underDeliveryTv = (TextView) view.findViewById(R.id.tv_category_under);
        underDeliveryTv.setOnClickListener(this);

        shopDeliveryTv = (TextView) view.findViewById(R.id.tv_category_shop);
        shopDeliveryTv.setOnClickListener(this);

        // Null or empty text leaves the layout's own label.
        if (!TextUtils.isEmpty(deliveryText)) {
            shopDeliveryTv.setText(deliveryText);
        }
    }

    @Override
    public void dismiss() {
        showLl.startAnimation(outAni);
        dismisser.postDelayed(disRunner, outAni.getDuration());
    }

    public void show() {
        // The popup is centred on the parent view given at construction.
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showLl.startAnimation(inAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // The listener is called with no null check, so setOnSelectListener must be called before
        // a choice can be tapped.
        switch (v.getId()) {
            case R.id.tv_category_under:
                listener.onSelect(((TextView) v).getText().toString().trim());
                break;
            case R.id.tv_category_shop:
                listener.onSelect(((TextView) v).getText().toString().trim());
                break;
            default:
                break;
        }
        dismiss();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

}
