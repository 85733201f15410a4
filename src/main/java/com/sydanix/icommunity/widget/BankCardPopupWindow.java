/*
 * Full-screen popup that appears at the bottom over the given TextView as soon as it is
 * constructed and lets the user pick a bank and a card type on two wheels. Each wheel's selection
 * listener overwrites the bank or type field. Tapping the root layout writes both into the
 * TextView as "bank(type)" and dismisses.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.widget.pickerview.adapter.ArrayWheelAdapter;
import com.sydanix.corelib.widget.pickerview.lib.WheelView;
import com.sydanix.corelib.widget.pickerview.listener.OnItemSelectedListener;
import com.sydanix.icommunity.R;

import java.util.ArrayList;
import java.util.List;

public class BankCardPopupWindow extends PopupWindow {

    private TextView parentView;
    private Context mContext;
    private List<String> bankList = new ArrayList<>();
    private List<String> typeList = new ArrayList<>();
    private WheelView bankWV, typeWV;
    /**
     * These defaults equal index 1 of bankList and typeList, matching setCurrentItem(1), so
     * confirming without scrolling yields 中国工商银行(储蓄卡).
     */
    private String bank = "中国工商银行";
    private String type = "储蓄卡";
    //页面布局元素
    private RelativeLayout bankPopRL;

    public BankCardPopupWindow(Context context, TextView view) {
        super();
        this.mContext = context;
        this.parentView = view;
        initView();
    }

    /**
     * Builds and shows the window in one pass. Because it is shown here, the TextView passed to
     * the constructor must already be laid out in a window.
     */
    private void initView() {
        View contentView1 = View.inflate(mContext, R.layout.pop_win_bank_card, null);

        //找到控件
        bankPopRL = (RelativeLayout) contentView1.findViewById(R.id.rl_bank_pop);

        // 添加自定义布局
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView1);

        // 初始化滑轮数据
        initWheel(contentView1);

        // popupwindow的显示位置
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        // 重新计算弹窗
        update();

        // The text is built from the fields at tap time, so it reflects the last selection on each
        // wheel.
        bankPopRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentView.setText(bank + "(" + type + ")");
                dismiss();
            }
        });
    }

    /**
     * Both wheels get the same styling. The lists are appended to, so this relies on being called
     * once per window, which initView does.
     */
    private void initWheel(View rootView) {
        bankWV = (WheelView) rootView.findViewById(R.id.card_wheel);
        bankWV.setTextSize(15);
        bankWV.setDividerColor(mContext.getResources().getColor(R.color.color_white));
        bankWV.setTextColorCenter(mContext.getResources().getColor(R.color.color_theme));
        bankWV.setCyclic(false);
        bankWV.setLineSpacingMultiplier(1f);
        bankWV.setCurrentItem(1);
        bankList.add("中国农业银行");
        bankList.add("中国工商银行");
        bankList.add("中国建设银行");
        bankList.add("平安银行");
        bankWV.setAdapter(new ArrayWheelAdapter<String>(bankList));
        bankWV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // index is a position in bankList, because the adapter was built from that same
                // list.
                bank = bankList.get(index);
            }
        });
        typeWV = (WheelView) rootView.findViewById(R.id.card_type_wheel);
        typeWV.setTextSize(15);
        typeWV.setDividerColor(mContext.getResources().getColor(R.color.color_white));
        typeWV.setTextColorCenter(mContext.getResources().getColor(R.color.color_theme));
        typeWV.setCyclic(false);
        typeWV.setLineSpacingMultiplier(1f);
        typeWV.setCurrentItem(1);
        typeList.add("信用卡");
        typeList.add("储蓄卡");
        typeList.add("借记卡");
        typeWV.setAdapter(new ArrayWheelAdapter<String>(typeList));
        typeWV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                type = typeList.get(index);
            }
        });
    }
}
