/*
 * Full-screen list popup that lets the user pick one area name and writes it into the TextView it
 * is anchored to. Showing plays a bottom-in animation on the content panel. Closing plays a
 * top-out animation, and the real PopupWindow dismissal is delayed by that animation's duration
 * through a main-thread Handler.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Area;
import com.sydanix.icommunity.widget.adapter.DefaultAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupAreasPopupWindow extends PopupWindow {
    private LinearLayout showLL;
    private RelativeLayout popRL;
    private Context mContext;
    private ListView areaLv;
    private TextView parentView;
    /**
     * Names are copied in the same order as the Area list, so a position clicked in areaLv is used
     * directly as an index here.
     */
    private List<String> areas = new ArrayList<>();

    private Animation inAni, outAni;

    private DefaultAdapter defaultAdapter;

    /**
     * Tied to the main looper, so the delayed dismissal runs on the UI thread.
     */
    private Handler dismisser = new Handler(Looper.getMainLooper());

    private Runnable disRunner = new Runnable() {
        @Override
        public void run() {
            // Calls PopupWindow's own dismiss; calling this class's dismiss would start the exit
            // animation again and post another runner.
            GroupAreasPopupWindow.super.dismiss();
        }
    };

    public GroupAreasPopupWindow(Context context, TextView parent, List<Area> areas) {
        mContext = context;
        this.parentView = parent;

        for (Area area : areas) {
            this.areas.add(area.getArea());
        }

        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_group_area, null);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showLL = (LinearLayout)view.findViewById(R.id.ll_show);
        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);

        popRL = (RelativeLayout)view.findViewById(R.id.rl_pop);
        areaLv = (ListView)view.findViewById(R.id.lv_group_area);
        defaultAdapter = new DefaultAdapter(mContext, areas);
        areaLv.setAdapter(defaultAdapter);

        popRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name replaces the anchor TextView's text before the popup closes.
                parentView.setText(areas.get(position));
                dismiss();
            }
        });
        update();
    }

    @Override
    public void dismiss() {
        // play the exit animation, then really dismiss once it has finished
        showLL.startAnimation(outAni);
        dismisser.postDelayed(disRunner, outAni.getDuration());
    }

    /**
     * The constructor does not show the popup; callers open it with this method, centred over the
     * anchor.
     */
    public void show() {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Every show, including a direct showAtLocation call, restarts the enter animation on the
        // content panel.
        showLL.startAnimation(inAni);
        super.showAtLocation(parent, gravity, x, y);
    }
}
