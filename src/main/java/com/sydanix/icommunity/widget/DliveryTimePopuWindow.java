/*
 * A popup that shows at the bottom of its parent as soon as it is constructed, with one list of
 * day labels and one of delivery time slots for the current day. The constructor finds both
 * ListViews first, because the list builders that follow need them. The first slot is "send now"
 * at about thirty minutes ahead. Later slots follow at twenty-minute steps, rounded down to ten
 * minutes, and the slot whose text equals the passed time is marked as checked.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.DeliveryTimeEvent;
import com.sydanix.icommunity.widget.adapter.DeliveryDateAdapter;
import com.sydanix.icommunity.widget.adapter.DeliveryTimeAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description:配送时间设置
 * 
 * 
 */
public class DliveryTimePopuWindow extends PopupWindow {

    private View parentView;
    private Context mContext;

    private ListView dateLV;
    private ListView timeLV;

    private String today;
    private String tomorrow;
    private String time;

    private DeliveryDateAdapter deliveryDateAdapter;
    private DeliveryTimeAdapter deliveryTimeAdapter;

    private List<String> dateList = new ArrayList<String>();
    private List<DeliveryTimeEvent> timeList = new ArrayList<DeliveryTimeEvent>();

    public DliveryTimePopuWindow(Context context, View parent, String time, Calendar calendar) {
        super();
        this.mContext = context;
        this.parentView = parent;

        initView();
        // countTime moves the caller's Calendar forward in place, so afterwards the Calendar no
        // longer holds its starting time.
        countTime(time, calendar);
        countDay();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_dlivery_time, null);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        update();

        dateLV = ((ListView) view.findViewById(R.id.lv_dliver_date));

        timeLV = ((ListView) view.findViewById(R.id.lv_dliver_time));

    }

    private void countTime(String time1, Calendar calendar) {
        timeList.clear();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        DeliveryTimeEvent deliveryTimeEvent0 = new DeliveryTimeEvent();
        // The starting day of the year is saved so that slots which run past midnight can be told
        // apart.
        int startDay = calendar.get(Calendar.DAY_OF_YEAR);
        // The immediate slot is the current time plus thirty minutes, e.g. 13:47 shows as about
        // 14:17.
        calendar.add(Calendar.MINUTE, 30);
        deliveryTimeEvent0.setDeliveryTime("立即送出" + "(约" + dateFormat.format(calendar.getTime()) + ")");
        timeList.add(deliveryTimeEvent0);

        for (int i = 0; i < 9; i++) {
            DeliveryTimeEvent deliveryTimeEvent = new DeliveryTimeEvent();
            calendar.add(Calendar.MINUTE, 20);
            // The minutes are rounded down to tens by replacing the last digit with 0. Continuing
            // the example, 14:17 plus 20 gives 14:37, shown as "14:30".
            time = dateFormat.format(calendar.getTime()).substring(0, 4) + "0";
            int hour = Integer.valueOf(dateFormat.format(calendar.getTime()).substring(0, 2));
            // Slots whose hour is above 22, or that fall on a later day, are dropped, so the list
            // can hold fewer than ten entries.
            if (hour <= 22 && calendar.get(Calendar.DAY_OF_YEAR) == startDay) {
                deliveryTimeEvent.setDeliveryTime(time);

                timeList.add(deliveryTimeEvent);
            }
        }

        for (DeliveryTimeEvent event : timeList) {
            // The match is an exact string match. If no slot text equals time1, including when
            // time1 is null, nothing is checked.
            if (event.getDeliveryTime().equals(time1))
                event.setChecked(true);
            else
                event.setChecked(false);
        }

        deliveryTimeAdapter = new DeliveryTimeAdapter(mContext, timeList);

        timeLV.setAdapter(deliveryTimeAdapter);
    }

    private void countDay() {
        dateList.clear();
        Date date = new Date();
        // "EEEE" is the full weekday name in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        today = "今天(" + dateFormat.format(date) + ")";
        tomorrow = "明天(" + dateFormat.format(tomorrow(date)) + ")";
        dateList.add(today);

        deliveryDateAdapter = new DeliveryDateAdapter(mContext, dateList);
        dateLV.setAdapter(deliveryDateAdapter);

    }

    public Date tomorrow(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding one to DAY_OF_MONTH relies on the lenient Calendar to carry over, e.g. the 31st
        // becomes the 1st of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        return calendar.getTime();
    }

}
