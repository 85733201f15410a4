/*
 * A full-screen popup with two non-cyclic wheels, one for dates and one for time slots, filled
 * from string lists the caller supplies. Each selection starts at the first item of its list and
 * follows its wheel as the wheel settles. Confirm writes the date and time, separated by a tab,
 * into the TextView the popup is anchored to. Show and dismiss play in and out animations, and the
 * real close is delayed until the out animation has run.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import android.view.Gravity;

/**
 * @Description:配送时间选择控件
 * 
 * 
 */
public class DeliveryTimePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * This TextView is both the anchor for showing and the target that receives the confirmed
     * text.
     */
    private TextView parentView;
    private Context mContext;

    private RelativeLayout popRL;

    private WheelView dateWV;
    private WheelView timeWV;
    private List<String> dateList;
    private List<String> timeList;
    private String sel_date;
    private String sel_time;

    private TextView confirmTv;
    private TextView cancelTv;

    private LinearLayout showLl;
    private Animation inAni;
    private Animation outAni;
    private Handler dismisser = new Handler(Looper.getMainLooper());
    private Runnable disRunner = new Runnable() {
        @Override
        public void run() {
            DeliveryTimePopupWindow.super.dismiss();
        }
    };

    public DeliveryTimePopupWindow(Context context, TextView parentView, List<String> dateList, List<String> timeList) {
        super();
        this.mContext = context;
        this.parentView = parentView;
        this.dateList = dateList;
        this.timeList = timeList;

        // Both lists must be non-empty, since get(0) throws on an empty list. The defaults match
        // wheels resting on their first item.
        this.sel_date = dateList.get(0);
        this.sel_time = timeList.get(0);

        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_delivery_time, null);
        popRL = ((RelativeLayout) view.findViewById(R.id.rl_pop));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        initWheel(view);
        update();

        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);

        showLl = (LinearLayout) view.findViewById(R.id.ll_show);
        confirmTv = (TextView) view.findViewById(R.id.tv_delivery_time_confirm);
        cancelTv = (TextView) view.findViewById(R.id.tv_delivery_time_cancel);
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        popRL.setOnClickListener(this);
    }

    private void initWheel(View view) {
        dateWV = (WheelView) view.findViewById(R.id.date_wheel);
        dateWV.setTextSize(15);
        dateWV.setDividerColor(mContext.getResources().getColor(R.color.color_white));
        dateWV.setTextColorCenter(mContext.getResources().getColor(R.color.color_theme));
        dateWV.setTextColorOut(mContext.getResources().getColor(R.color.font_color_222222));
        dateWV.setCyclic(false);
        dateWV.setLineSpacingMultiplier(1);
        dateWV.setAdapter(new ArrayWheelAdapter<String>(dateList));
        // The index comes from the wheel whose adapter wraps this same list, so it maps straight
        // back to the list's string.
        dateWV.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(final int index) {
                sel_date = dateList.get(index);
            }

        });

        // The time wheel is styled exactly like the date wheel and tracks sel_time the same way.
        timeWV = (WheelView) view.findViewById(R.id.time_wheel);
        timeWV.setTextSize(15);
        timeWV.setDividerColor(mContext.getResources().getColor(R.color.color_white));
        timeWV.setTextColorCenter(mContext.getResources().getColor(R.color.color_theme));
        timeWV.setTextColorOut(mContext.getResources().getColor(R.color.font_color_222222));
        timeWV.setCyclic(false);
        timeWV.setLineSpacingMultiplier(1);
        timeWV.setAdapter(new ArrayWheelAdapter<String>(timeList));
        timeWV.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(final int index) {
                sel_time = timeList.get(index);
            }

        });
    }

    @Override
    public void dismiss() {
        // The real close is scheduled for the end of the exit animation through disRunner, which
        // calls the superclass dismiss.
        showLl.startAnimation(outAni);
        dismisser.postDelayed(disRunner, outAni.getDuration());
    }

    public void show() {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showLl.startAnimation(inAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Cancel and a tap on the background rl_pop close without writing. Confirm writes the
     * selection to parentView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delivery_time_cancel:
            case R.id.rl_pop:
                dismiss();
                break;
            default:
                // Of the three views given this listener, only confirm reaches this branch. A date
                // "Today" and a time "10:00" give "Today\t10:00".
                parentView.setText(sel_date + "\t" + sel_time);
                dismiss();
                break;
        }
    }

}
