/*
 * Centered popup offering three bind types that reports the choice through onItemSelectListener.
 * It is not shown on construction: show() centers it over the given view, and the showAtLocation
 * override starts the fade-in on the inner panel first. A tap on one of the three rows passes 0, 1
 * or 2 to the listener and dismisses, while a tap on the outer layout only dismisses.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sydanix.icommunity.R;

public class BindTypePopupWindow extends PopupWindow implements View.OnClickListener {

    private View parentView;
    private Context mContext;
    //页面布局元素
    private RelativeLayout scanRL, photoRL, codeRL;
    private onItemSelectListener mItemSelectListener;

    //pop动画
    private Animation showAni;
    private RelativeLayout popRL;
    private LinearLayout popLL;

    public BindTypePopupWindow(Context context, View view) {
        super();
        this.mContext = context;
        this.parentView = view;
        initView();
    }

    private void initView() {
        View contentView1 = View.inflate(mContext, R.layout.pop_win_bind_type, null);

        popRL = (RelativeLayout) contentView1.findViewById(R.id.rl_pop);
        popLL = (LinearLayout) contentView1.findViewById(R.id.ll_pop_win);
        popRL.setOnClickListener(this);

        // 添加自定义布局
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView1);
        // 重新计算弹窗
        update();
        // Loaded once and replayed on each showing by the override below.
        showAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_fade_ins);

        //找到控件
        scanRL = (RelativeLayout) contentView1.findViewById(R.id.rl_type_scan);
        scanRL.setOnClickListener(this);
        photoRL = (RelativeLayout) contentView1.findViewById(R.id.rl_type_photo);
        photoRL.setOnClickListener(this);
        codeRL = (RelativeLayout) contentView1.findViewById(R.id.rl_type_code);
        codeRL.setOnClickListener(this);
    }

    public void show(){
        this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Any caller of showAtLocation gets the animation on popLL, not only show().
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popLL.startAnimation(showAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Rows map to codes scan 0, photo 1 and code 2. setOnItemSelectListener must be called before
     * a row is tapped, because the listener is called without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pop:
                dismiss();
                break;
            case R.id.rl_type_scan:
                mItemSelectListener.onItemSelect(0);
                dismiss();
                break;
            case R.id.rl_type_photo:
                mItemSelectListener.onItemSelect(1);
                dismiss();
                break;
            case R.id.rl_type_code:
                mItemSelectListener.onItemSelect(2);
                dismiss();
                break;
        }
    }

    public void setOnItemSelectListener(onItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    /**
     * Receives the chosen code once per tap, just before the window dismisses.
     */
    public interface onItemSelectListener {
        void onItemSelect(int type);
    }
}
