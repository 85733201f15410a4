/*
 * Shows a full-screen popup for a red packet or points notice at the bottom of the anchor, as soon
 * as it is constructed. The popup closes when the dismiss area is touched or the confirm text is
 * tapped.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.R;

/**
 * 红包或积分弹出框
 */
public class CouponPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * A class-wide logger from the shared LogFactory.
     */
    private final static Log logger = LogFactory.getLog(CouponPopupWindow.class);
    private Context mContext;
    private View parentView;
    private RelativeLayout coupon_pop_rl, coupon_pop_rl_dis;
    private TextView tv_confirm;

    /**
     * @param context   Context
     * @param view      View
     */
    public CouponPopupWindow(Context context, View view) {
        mContext = context;
        parentView = view;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_coupon, null);
        coupon_pop_rl_dis = (RelativeLayout) view.findViewById(R.id.rl_coupon_pop_dis);
        // Dismisses on the first touch event of any kind, usually ACTION_DOWN, and returns false
        // so the event is not consumed.
        coupon_pop_rl_dis.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        coupon_pop_rl = (RelativeLayout) view.findViewById(R.id.rl_coupon_pop);
        tv_confirm = (TextView) view.findViewById(R.id.tv_coupon_confirm);
        tv_confirm.setOnClickListener(this);

        // MATCH_PARENT in both directions makes the window cover the screen, so bottom gravity
        // places it over the whole anchor window.
        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // The window is shown during construction; callers get a visible popup from the
        // constructor.
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        this.update();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm text is registered with this listener, and tapping it closes the popup.
        switch (v.getId()) {
            case R.id.tv_coupon_confirm:
                dismiss();
                break;
        }
    }
}
