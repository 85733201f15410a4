/*
 * Builds a full-screen popup for choosing how to pay, with two choices, pay code and scan, that
 * are built in code and slide up from below the screen. The constructor prepares the launch
 * intents, and initView then lays out the views and creates every animator once. show() sets the
 * bind row, places the window at the bottom and plays the slide-in. dismiss() only starts the
 * slide-out, and the window really closes in animationOut1's end listener, while choosing an
 * option calls super.dismiss() at once and skips the slide-out.
 */
package com.sydanix.icommunity.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.scanpay.BarCodeActivity;
import com.sydanix.icommunity.ui.mine.paymanager.PayManagerActivity;
import com.sydanix.icommunity.widget.zxing.activity.CaptureActivity;

public class ScanTypePopupWindow extends PopupWindow {
    private ObjectAnimator animationIn1;
    private ObjectAnimator animationOut2;
    private ObjectAnimator animationOut1;
    private ObjectAnimator animationIn2;
    private DisplayMetrics displayMetrics;
    private AnimatorSet animatorSet;
    private View parentView;
    private Context mContext;
    private ImageView backIV;
    private RelativeLayout scanTypeRL;
    private LinearLayout bindLL;
    private LinearLayout codeLL;
    private LinearLayout scanLL;
    /**
     * These are built once and reused on every tap, and FLAG_ACTIVITY_NEW_TASK lets them start
     * from a Context that is not an Activity.
     */
    private Intent turnToCode, turnToScan,turnBind;
    private TextView bindTV;
    private ImageView bindIV;
    private RelativeLayout outRL;

    public ScanTypePopupWindow(Context context, View parentView) {
        mContext = context;
        this.parentView = parentView;
        turnToCode = new Intent(mContext, BarCodeActivity.class);
        turnToCode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        turnToScan = new Intent(mContext, CaptureActivity.class);
        turnToScan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        turnToScan.putExtra("scan_type", 0);
        turnBind = new Intent(mContext, PayManagerActivity.class);
        turnBind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        initView();
    }

    /**
     * Each animator gets its own play() call, so neither is chained to the other: scanLL follows
     * codeLL only by its 80 ms start delay, and the set's OvershootInterpolator carries each past
     * its resting height before it settles.
     */
    private void startInAnimation() {
        animatorSet.play(animationIn1);
        animatorSet.play(animationIn2);
        animatorSet.start();
    }

    /**
     * These run on their own, outside animatorSet, so they get no overshoot. The window closes
     * when the delayed code animator ends at 60 + 180 = 240 ms, after animationOut2 ends at 180
     * ms.
     */
    private void startOutAnimation() {
        animationOut1.start();
        animationOut2.start();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_scan_type, null);
        // Matching the parent in both directions makes the window cover the whole screen.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        update();
        bindLL = (LinearLayout) view.findViewById(R.id.ll_go_bind);
        scanTypeRL = (RelativeLayout) view.findViewById(R.id.rl_scan_type);
        // This uses the same id as scanTypeRL, so both fields hold one view: the title and both
        // buttons go into it, and a tap on its empty area plays the slide-out.
        outRL = (RelativeLayout) view.findViewById(R.id.rl_scan_type);
        backIV = (ImageView) view.findViewById(R.id.iv_type_close);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOutAnimation();
            }
        });
        outRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOutAnimation();
            }
        });
        // Opening the bind screen leaves this popup showing.
        bindTV = (TextView) view.findViewById(R.id.tv_go_bind);
        bindTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(turnBind);
            }
        });
        codeLL = new LinearLayout(mContext);
        scanLL = new LinearLayout(mContext);
        displayMetrics = mContext.getResources().getDisplayMetrics();
        TextView textView = new TextView(mContext);
        textView.setText("选择付款方式");
        textView.setTextColor(mContext.getResources().getColor(R.color.font_color_777777));
        // Positions come from the screen size in pixels; on a 1920-pixel-high screen the title
        // sits at y 960.
        textView.setY(displayMetrics.heightPixels * 1 / 2);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(16);
        outRL.addView(textView);
        // The TextView has layout params only after addView, and widening them to MATCH_PARENT
        // lets CENTER_HORIZONTAL center the text across the screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textView.getLayoutParams());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setLayoutParams(params);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // With inJustDecodeBounds only the icon's size is read into option.outWidth, and no bitmap
        // is kept; that width places scanLL below.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_home_scan_a, option);
        ImageView codeIV = new ImageView(mContext);
        TextView codeTV = new TextView(mContext);
        ImageView scanIV = new ImageView(mContext);
        TextView scanTV = new TextView(mContext);

        animatorSet = new AnimatorSet();

        codeLL.setOrientation(LinearLayout.VERTICAL);
        codeIV.setBackgroundResource(R.mipmap.ic_home_scan_a);
        codeLL.addView(codeIV);

        // codeIV has params only because it was already added to codeLL. Both labels share
        // labelParams.
        ViewGroup.LayoutParams labelParams = new ViewGroup.LayoutParams(codeIV.getLayoutParams());
        labelParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        codeTV.setLayoutParams(labelParams);
        codeTV.setGravity(Gravity.CENTER_HORIZONTAL);
        codeTV.setText("付款码");
        codeTV.setTextColor(mContext.getResources().getColor(R.color.font_color_777777));
        codeLL.addView(codeTV);

        codeLL.setX(displayMetrics.widthPixels / 4);
        codeLL.setY(displayMetrics.heightPixels);
        // This slides from the bottom edge to 3/5 of the height plus 20, in integer arithmetic;
        // for a height of 1920 that is 1920 to 1172.
        animationIn1 = ObjectAnimator.ofFloat(codeLL, "translationY", displayMetrics.heightPixels, displayMetrics.heightPixels * 3 / 5 + 20);
        animationIn1.setDuration(250);

        scanLL.setOrientation(LinearLayout.VERTICAL);
        scanIV.setBackgroundResource(R.mipmap.ic_home_scan_b);
        scanLL.addView(scanIV);
        scanTV.setLayoutParams(labelParams);
        scanTV.setGravity(Gravity.CENTER_HORIZONTAL);
        scanTV.setText("扫一扫");
        scanTV.setTextColor(mContext.getResources().getColor(R.color.font_color_777777));
        scanLL.addView(scanTV);
        // scanLL's right edge lands three quarters across, using ic_home_scan_a's width: on a
        // 1080-pixel-wide screen with a 200-pixel icon, 1080 * 3 / 4 - 200 = 610, which mirrors
        // codeLL's left edge at 270.
        scanLL.setX(displayMetrics.widthPixels * 3 / 4 - option.outWidth);
        scanLL.setY(displayMetrics.heightPixels);
        scanTypeRL.addView(codeLL);
        scanTypeRL.addView(scanLL);
        animationIn2 = ObjectAnimator.ofFloat(scanLL, "translationY", displayMetrics.heightPixels, displayMetrics.heightPixels * 3 / 5 + 20);
        animationIn2.setDuration(250);
        animationIn2.setStartDelay(80);
        animatorSet.setInterpolator(new OvershootInterpolator());
        codeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // super.dismiss() skips the overridden dismiss(), so the window closes at once
                // while the chosen screen opens.
                mContext.startActivity(turnToCode);
                codeLL.clearAnimation();
                scanLL.clearAnimation();
                ScanTypePopupWindow.super.dismiss();
            }
        });
        scanLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(turnToScan);
                codeLL.clearAnimation();
                scanLL.clearAnimation();
                ScanTypePopupWindow.super.dismiss();
            }
        });
        // The explicit start values make each button jump to its resting height before it falls
        // back to the bottom edge.
        animationOut1 = ObjectAnimator.ofFloat(codeLL, "translationY", displayMetrics.heightPixels * 3 / 5 + 20, displayMetrics.heightPixels);
        animationOut1.setDuration(180);
        animationOut2 = ObjectAnimator.ofFloat(scanLL, "translationY", displayMetrics.heightPixels * 3 / 5 + 20, displayMetrics.heightPixels);
        animationOut2.setDuration(180);
        animationOut1.setStartDelay(60);
        animationOut1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                codeLL.clearAnimation();
                scanLL.clearAnimation();
                ScanTypePopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    public void show() {

        // A value of 1 hides the bind row and any other value shows it, so the row is set again on
        // every show.
        if (com.sydanix.icommunity.data.UserInfo.getUserInfo().isBindThirdpartPay() == 1) { //已绑定
            bindLL.setVisibility(View.GONE);
        } else { //未绑定
            bindLL.setVisibility(View.VISIBLE);
        }
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        startInAnimation();
    }

    @Override
    public void dismiss() {
        // Every dismiss() call on this popup only starts the slide-out.
        startOutAnimation();
    }
}
