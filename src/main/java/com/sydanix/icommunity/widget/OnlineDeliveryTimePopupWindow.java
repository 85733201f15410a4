/*
 * Centered popup with a date wheel listing today and the next fourteen days. Each wheel selection
 * writes the chosen date straight into the TextView given as parentView, so confirm, cancel and
 * the backdrop only close the popup. show(), or any direct showAtLocation call, plays the in
 * animation. dismiss() plays the out animation, and the base dismiss then runs later from the
 * main-thread handler.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.widget.pickerview.adapter.ArrayWheelAdapter;
import com.sydanix.corelib.widget.pickerview.lib.WheelView;
import com.sydanix.corelib.widget.pickerview.listener.OnItemSelectedListener;
import com.sydanix.icommunity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class OnlineDeliveryTimePopupWindow extends PopupWindow implements View.OnClickListener{

    private Context mContext;

    private LinearLayout showLl;

    private Animation inAni;

    private Animation outAni;

    private TextView confirmTv;

    private TextView cancelTv;

    private RelativeLayout popRL;

    /**
     * Serves both as the anchor for showAtLocation and as the view that receives the selected date
     * text.
     */
    private TextView parentView;

    private WheelView dateWV;

    /**
     * Filled once in initWheel with 15 dates in yyyy-MM-dd form.
     */
    private List<String> dateList = new ArrayList<>();

    /**
     * Holds back the base dismiss for the length of the out animation; the runner calls
     * super.dismiss so it does not re-enter the override.
     */
    private Handler dismisser = new Handler(Looper.getMainLooper());

    private Runnable disRunner = new Runnable() {
        @Override
        public void run() {
            OnlineDeliveryTimePopupWindow.super.dismiss();
        }
    };

    public OnlineDeliveryTimePopupWindow(Context mContext, TextView parentView) {

        this.mContext = mContext;
        this.parentView =parentView;

        initView();
    }

    private void initView() {

        View view = View.inflate(mContext, R.layout.pop_win_delivery_time, null);

        popRL = (RelativeLayout) view.findViewById(R.id.rl_pop);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The animations and showLl are assigned after this, but nothing reads them until the
        // popup is shown or dismissed.
        initWheel(view);
        update();

        //底部布局加载动画
        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);
        showLl = (LinearLayout) view.findViewById(R.id.ll_show);

        confirmTv = (TextView) view.findViewById(R.id.tv_delivery_time_confirm);
        cancelTv = (TextView) view.findViewById(R.id.tv_delivery_time_cancel);
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        popRL.setOnClickListener(this);

    }

    /**
     * 初始化滚轮控件
     * @param view
     */
    private void initWheel(View view) {

        //获取日期数组
        Date date = new Date();
        // Each pass moves one day on from the last date. Example: starting on day D, pass 1 adds
        // D+1 and pass 14 adds D+14, giving 15 entries with today at index 0.
        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateList.add(sdf.format(date));
        for (int i = 0; i < 14; i++) {

            calendar.setTime(date);
            calendar.add(Calendar.DATE,1);
            date = calendar.getTime();
            dateList.add(sdf.format(date));
        }

        dateWV = (WheelView) view.findViewById(R.id.date_wheel);
        dateWV.setTextSize(15);
        dateWV.setDividerColor(mContext.getResources().getColor(R.color.color_white));
        dateWV.setTextColorCenter(mContext.getResources().getColor(R.color.color_theme));
        dateWV.setTextColorOut(mContext.getResources().getColor(R.color.font_color_222222));
        // Not cyclic, so scrolling stops at today and at the last date.
        dateWV.setCyclic(false);
        dateWV.setLineSpacingMultiplier(1.0f);
        dateWV.setAdapter(new ArrayWheelAdapter<>(dateList));
        // Fires on each settled selection, not on confirm, so the text changes even if the user
        // then cancels; the index runs from 0 to 14.
        dateWV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                parentView.setText(dateList.get(index));
            }
        });

    }

    @Override
    public void dismiss() {
        showLl.startAnimation(outAni);
        dismisser.postDelayed(disRunner, outAni.getDuration());
    }

    public void show(){
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Overridden so that the in animation runs on any show path; starting it before the super call
     * makes it play as the content appears.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showLl.startAnimation(inAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Confirm, cancel and the backdrop share this listener and all of them just close, since the
     * date was already written on selection.
     */
    @Override
    public void onClick(View view) {

        dismiss();

    }
}
