/*
 * Lets the user pick a party size, one of the next six days and lunch or dinner for a store, then
 * hands these choices to ReserveUserInfoActivity. initData builds the size labels and the day list
 * first, because initView gives both lists to the adapters and reads the first day for the default
 * label. Adapter callbacks and the meal toggles write into the summary TextViews, and the confirm
 * handler reads those texts back as intent extras. For a same-day booking the handler first calls
 * isBelong to fill now, beginTime and endTime, then belongCalendar to test the time window.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ReserveDate;
import com.sydanix.icommunity.widget.adapter.ReserveSeatsNumAdapter;
import com.sydanix.icommunity.widget.adapter.ReserveSeatsTimeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 选餐
 */
public class ReserveStoreSeatsActivity extends BaseActivity implements View.OnClickListener {
    private TextView backTV;
    private TextView nameTV;
    private TextView customerTV;
    private TextView dateTV;
    private TextView dinnerTypeTV;

    private String storeName;
    private String storeId;
    private String customNum;
    /**
     * Last day and weekday labels reported by the date adapter; both are joined into dateTV.
     */
    private String day;
    private String week;
    /**
     * Date in yyyy-MM-dd form, sent on as dateReserve; it starts as today and is replaced by the
     * adapter's setDateVal.
     */
    private String dateReserve;
    private TextView lunchTV;
    private TextView dinnerTV;

    private ReserveSeatsNumAdapter reserveSeatsNumAdapter;
    private ReserveSeatsTimeAdapter reserveSeatsTimeAdapter;

    /**
     * Party size labels 1位 to 10位, filled by initData.
     */
    private ArrayList<String> numDatas = new ArrayList<>();
    private List<ReserveDate> reserveDates = new ArrayList<>(); // 预约日期集合
    private ReserveDate reserveDate;

    private Intent turnToWriteReserveInfo;

    private Button confimOderBtn;

    private RecyclerView reserveNum;
    private RecyclerView reserveTime;

    /**
     * Filled by isBelong and read right after by belongCalendar in the confirm handler; all three
     * carry only an hour and minute on the same base day.
     */
    Date now = null;
    Date beginTime = null;
    Date endTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_seats);
        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);
        // initData must run before initView, which reads reserveDates.get(0) and hands both lists
        // to the adapters.
        initData();
        initView();

    }

    private void initData() {
        // Runs for i = 1 through 10, giving ten labels.
        for (int i = 1; i < 11; i++) {
            numDatas.add(i + "位");
        }

        long fetTime = System.currentTimeMillis();
        Log.e("time", "time=" + fetTime);
        Date mydate = new Date(fetTime);     //获取当前时间
        Log.e("time", "date=" + mydate);
        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        SimpleDateFormat weekFormat = new SimpleDateFormat("E");

        // Default booking date is today, used if the user never picks a day.
        dateReserve =yearFormat.format(mydate);
        reserveDate =new ReserveDate();
        reserveDate.setDay(dateFormat.format(mydate));
        reserveDate.setWeek(weekFormat.format(mydate));
        reserveDate.setDate(yearFormat.format(mydate));
        reserveDates.add(reserveDate);// 当前
        // Five more passes, each starting from the previous day, give six entries: today plus the
        // next five days; Calendar.add rolls over the end of a month or year.
        for (int i = 0; i < 5; i++) {
            calendar.setTime(mydate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);// 今天+1天
            mydate = calendar.getTime();
            reserveDate = new ReserveDate();
            reserveDate.setDay(dateFormat.format(mydate));
            reserveDate.setWeek(weekFormat.format(mydate));
            reserveDate.setDate(yearFormat.format(mydate));
            reserveDates.add(reserveDate);

        }
    }

    private void initView() {
        storeName = getIntent().getStringExtra("storeName");
        storeId = getIntent().getStringExtra("storeId");
        nameTV = (TextView) findViewById(R.id.tv_store_name);
        nameTV.setText(storeName);
        backTV = (TextView) findViewById(R.id.tv_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        customerTV = (TextView) findViewById(R.id.tv_reserve_customer_num);
        dateTV = (TextView) findViewById(R.id.tv_reserve_date);
        dinnerTypeTV = (TextView) findViewById(R.id.tv_reserve_type);
        lunchTV = (TextView) findViewById(R.id.tv_lunch);
        dinnerTV = (TextView) findViewById(R.id.tv_dinner);
        // Lunch starts highlighted, but dinnerTypeTV keeps the text from the layout until one of
        // the two buttons is tapped.
        lunchTV.setBackgroundResource(R.drawable.bg_reserve_sure);
        lunchTV.setTextColor(Color.WHITE);
        lunchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lunchTV.setBackgroundResource(R.drawable.bg_reserve_sure);
                dinnerTV.setBackgroundResource(R.drawable.bg_reserve);
                lunchTV.setTextColor(Color.WHITE);
                dinnerTV.setTextColor(Color.BLACK);
                // The leading full-width comma lets the label join the summary line; the confirm
                // handler strips it before comparing.
                dinnerTypeTV.setText("，午餐");
            }
        });
        dinnerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dinnerTV.setBackgroundResource(R.drawable.bg_reserve_sure);
                lunchTV.setBackgroundResource(R.drawable.bg_reserve);
                dinnerTV.setTextColor(Color.WHITE);
                lunchTV.setTextColor(Color.BLACK);
                dinnerTypeTV.setText("，晚餐");
            }
        });
        customerTV.setText("1位");
        // Default date label is the first entry, today, with the 今天 marker that the confirm
        // handler looks for.
        dateTV.setText("，" + reserveDates.get(0).getDay() + "今天");


        turnToWriteReserveInfo = new Intent(this, ReserveUserInfoActivity.class);
        reserveNum = (RecyclerView) findViewById(R.id.rv_reserve_number);
        // A one-row grid laid out horizontally, so the items scroll sideways in a single line.
        reserveNum.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        reserveSeatsNumAdapter = new ReserveSeatsNumAdapter(this, numDatas, new ReserveSeatsNumAdapter.ClickListen() {
            @Override
            public void setCustomNum(String num) {
                customNum = num;
                customerTV.setText(customNum);
            }
        });
        reserveNum.setAdapter(reserveSeatsNumAdapter);
        // itemNum equals the list size, so only the first and last items get the 20-pixel outer
        // margin.
        reserveNum.addItemDecoration(new RecyclerItemDecoration(20, 0, numDatas.size()));
        reserveTime = (RecyclerView) findViewById(R.id.rv_reserve_time);
        reserveTime.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        reserveSeatsTimeAdapter = new ReserveSeatsTimeAdapter(this, reserveDates, new ReserveSeatsTimeAdapter.ClickListener() {
            @Override
            public void setDayVal(String day) {
                ReserveStoreSeatsActivity.this.day = day;
                // Both setters rebuild the label from day and week, so the text is complete once
                // both have been reported.
                dateTV.setText("，" + ReserveStoreSeatsActivity.this.day + ReserveStoreSeatsActivity.this.week);
            }

            @Override
            public void setWeekVal(String week) {
                ReserveStoreSeatsActivity.this.week = week;
                dateTV.setText("，" + ReserveStoreSeatsActivity.this.day + ReserveStoreSeatsActivity.this.week);
            }

            @Override
            public void setDateVal(String date) {
                dateReserve = date;
            }
        });
        reserveTime.setAdapter(reserveSeatsTimeAdapter);
        reserveTime.addItemDecoration(new RecyclerItemDecoration(20, 0, reserveDates.size()));
        confimOderBtn = (Button) findViewById(R.id.btn_reserve_sure);
        confimOderBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reserve_sure:
                // Strips the full-width comma, e.g. ，午餐 becomes 午餐, so it can be compared with the
                // meal names.
                String type = dinnerTypeTV.getText().toString().replace("，", "");
                turnToWriteReserveInfo.putExtra("storeName", storeName);
                turnToWriteReserveInfo.putExtra("storeId", storeId);
                // These extras pass the TextView texts as they are, leading comma included; the
                // next screen strips it.
                turnToWriteReserveInfo.putExtra("dinnerType", dinnerTypeTV.getText());
                turnToWriteReserveInfo.putExtra("customerNum", customerTV.getText());
                turnToWriteReserveInfo.putExtra("date", dateTV.getText());
                turnToWriteReserveInfo.putExtra("dateReserve", dateReserve);
                String dateText =dateTV.getText().toString().replace(",", "");
                // The time window is checked only when the date text contains 今天; other days, or a
                // meal type that is neither name, go straight on.
                if(dateText.contains("今天")) {
                    if (type.equals("午餐")) {
                        // isBelong(0) sets the lunch window 00:00 to 14:00; at 13:30 the check
                        // passes, at 14:00 it fails because both bounds are exclusive.
                        isBelong(0);
                        if (belongCalendar(now, beginTime, endTime))   {
                            ToastUtil.toast(this,"预定午餐");
                            startActivity(turnToWriteReserveInfo);
                        }else{
                            ToastUtil.toast(this,"该时段不支持预定午餐");
                        }
                    } else if(type.equals("晚餐")){

                        // isBelong(1) sets the dinner window 00:00 to 20:00.
                        isBelong(1);
                        if (belongCalendar(now, beginTime, endTime))   {
                            ToastUtil.toast(this,"预定晚餐");
                            startActivity(turnToWriteReserveInfo);
                        }else{
                            ToastUtil.toast(this,"该时段不支持预定晚餐");
                        }
                    }else{
                        startActivity(turnToWriteReserveInfo);
                    }
                }else{
                    startActivity(turnToWriteReserveInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the current time of day and the window for num in the fields; num 0 is lunch, 1 is
     * dinner, and any other value leaves beginTime and endTime as they were.
     */
    public void isBelong(int num) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式

        try {


            // Formatting to HH:mm and parsing back drops the date and seconds, so now sits on the
            // same base day as the parsed bounds; 13:45:50 becomes 13:45.
            now = df.parse(df.format(new Date()));
            if(num==0){
                beginTime = df.parse("00:00");
                endTime = df.parse("14:00");
            }else if(num==1){
                beginTime = df.parse("00:00");
                endTime = df.parse("20:00");

            }

        } catch (Exception e) {
            // On a parse failure the fields keep their earlier values.
            e.printStackTrace();
        }
        System.out.println(belongCalendar(now, beginTime, endTime));
    }


    /**
     * Returns true only when nowTime is strictly after beginTime and strictly before endTime; a
     * time equal to either bound gives false.
     */
    public static boolean belongCalendar(Date nowTime, Date beginTime,
                                         Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        //设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        //处于开始时间之后，和结束时间之前的判断
        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Adds horizontal margins to items laid out in rows of itemNum: the first column gets
     * itemSpaceLeft on its left, the last column gets it on its right, and the inner sides get
     * half of itemSpaceCenter.
     */
    public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 最前边边距
         */
        private int itemSpaceLeft;
        /**
         * 中间边距
         */
        private int itemSpaceCenter;
        /**
         * 每行的条目数
         */
        private int itemNum;

        public RecyclerItemDecoration(int itemSpaceLeft, int itemSpaceCenter, int itemNum) {
            this.itemSpaceLeft = itemSpaceLeft;
            this.itemSpaceCenter = itemSpaceCenter;
            this.itemNum = itemNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With itemNum 10 and spacings 20 and 0, position 0 gets left 20 and right 0, position
            // 9 gets left 0 and right 20, and positions 1 to 8 get 0 on both sides.
            int position = parent.getChildAdapterPosition(view);
            // Offsets are set only while the RecyclerView has children; otherwise outRect is left
            // unchanged.
            if (parent.getChildCount() > 0) {
                if (position % itemNum == 0) {
                    //第一列
                    outRect.left = itemSpaceLeft;
                    // Integer division, so an odd itemSpaceCenter such as 5 gives 2 per side.
                    outRect.right = itemSpaceCenter / 2;
                } else if (position % itemNum == itemNum - 1) {
                    //最后一列
                    outRect.left = itemSpaceCenter / 2;
                    outRect.right = itemSpaceLeft;
                } else {
                    outRect.left = itemSpaceCenter / 2;
                    outRect.right = itemSpaceCenter / 2;
                }
            }
        }
    }
}
