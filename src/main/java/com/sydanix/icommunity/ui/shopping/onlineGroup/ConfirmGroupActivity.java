/*
 * Confirms a group-buy order and hands it to payment. The base class loads order info using the
 * groupBuyId and optional recordId set in getLoadConfig. onLoadFinish then inflates the layout,
 * fills the goods row from the intent's GroupBuy, and parses the reply into the earliest date, a
 * server GroupBuy and delivery areas. When delivery is scheduled, it builds a day list and
 * half-hour slot list for the time popup. Confirm validates the form, posts the order, and on
 * success opens PayActivity with the amount, order id and welfare flag, then finishes.
 */
package com.sydanix.icommunity.ui.shopping.onlineGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Area;
import com.sydanix.icommunity.data.GroupBuy;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.widget.DeliveryTimePopupWindow;
import com.sydanix.icommunity.widget.GroupAreasPopupWindow;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 确认团购订单
 *
 */
public class ConfirmGroupActivity extends LoadingBaseActivity implements View.OnClickListener {

    private TextView areaTv;
    private TextView timeTv;
    private RelativeLayout areaRl;
    private RelativeLayout timeRl;
    /**
     * Shared by the load request and the order post; each use clears it before filling.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private TextView goodsNumTv;
    private TextView settlePriceTv;
    private GroupAreasPopupWindow groupAreasPopupWindow;
    private DeliveryTimePopupWindow deliveryTimePopupWindow;
    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    private List<Area> areas = new ArrayList<>();
    /**
     * GroupBuy from the intent extra "cur_goods". It supplies the id, store, name, icon and price
     * that are shown and posted.
     */
    private GroupBuy group;
    /**
     * Replaced by the server copy in setData. It drives the delivery category, day count and
     * begin/end times, and stays an empty default if the load reply reports failure.
     */
    private GroupBuy groupInfo = new GroupBuy();
    private ManeImageView goodsMiv;
    private TextView goodsNameTv;
    private TextView goodsPriceTv;
    private TextView confirmTv;
    private EditText nameEt;
    private EditText phoneEt;
    private EditText addressEt;
    private LoadingDialog loadingDialog;
    /**
     * "yyyy-MM-dd" text from the load reply; it becomes the first entry of deliveryDays.
     */
    private String earliestDate;
    private List<String> deliveryDays = new ArrayList<>();
    private List<String> deliveryTimes = new ArrayList<>();
    /**
     * Built in initView; extras are added only after a successful order reply.
     */
    private Intent turnPay;

    @Override
    protected LoadConfig getLoadConfig() {
        // group is set here and read later by initView and confirmOrder.
        group = (GroupBuy) getIntent().getSerializableExtra("cur_goods");
        params.clear();
        params.put("groupBuyId", group.getGroupBuyId());
        if (!TextUtils.isEmpty(getIntent().getStringExtra("recordId"))) {
            params.put("recordId", getIntent().getStringExtra("recordId"));
        }
        return new LoadConfig(getString(R.string.title_confirm_order), AppConfig.NetWork.URI_CHECK_GROUP_INFO,
                params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject object) throws Exception {
        // The layout is set only after loading, so the view lookups in initView must come after
        // this line.
        setContentView(R.layout.activity_confirm_group);
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.add(this);
        // initView runs before setData because setData may hide timeRl.
        initView();
        setData(object);
    }

    private void initView() {
        turnPay = new Intent(this, PayActivity.class);
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        loadingDialog = new LoadingDialog(this);
        addressEt = (EditText) findViewById(R.id.et_group_address);
        confirmTv = (TextView) findViewById(R.id.tv_confirm_order);
        confirmTv.setOnClickListener(this);
        nameEt = (EditText) findViewById(R.id.et_group_name);
        phoneEt = (EditText) findViewById(R.id.et_group_phone);
        goodsMiv = (ManeImageView) findViewById(R.id.miv_group_goods);
        goodsNameTv = (TextView) findViewById(R.id.tv_group_goods_name);
        goodsPriceTv = (TextView) findViewById(R.id.tv_group_goods_price);
        goodsNumTv = (TextView) findViewById(R.id.tv_group_goods_num);
        settlePriceTv = (TextView) findViewById(R.id.tv_settle_price);
        areaRl = (RelativeLayout) findViewById(R.id.rl_group_area);
        areaRl.setOnClickListener(this);
        areaTv = (TextView) findViewById(R.id.tv_group_area);
        timeRl = (RelativeLayout) findViewById(R.id.rl_group_delivery_time);
        timeRl.setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.tv_delivery_time);
        mImageLoader.displayImage(group.getIconUrl(), goodsMiv, mImageOptions);
        goodsNameTv.setText(group.getName());
        goodsPriceTv.setText("¥" + MoneyUtil.format2Decimal(group.getPrice()));
        goodsNumTv.setText("X1");
        settlePriceTv.setText("¥" + MoneyUtil.format2Decimal(group.getPrice()));
    }

    private void setData(JSONObject object) {
        try {
            // On failure only the message is toasted, so areas and both delivery lists stay empty.
            if (object.getBoolean("success")) {
                earliestDate = object.getJSONObject("data").getString("earliestDate");
                groupInfo = JsonUtil.toBean(object.getJSONObject("data").getJSONObject("groupBuy"), GroupBuy.class);
                areas = JsonUtil.toBeanList(object.getJSONObject("data").getJSONArray("areas"), Area.class);
                // Category 0 hides the time row; any other value builds the lists. confirmOrder
                // requires and posts a time only for category 1.
                if (groupInfo.getDeliveryCategory() == 0) {
                    timeRl.setVisibility(View.GONE);
                } else {
                    getDeliveryDays();
                    getDeliveryTime();
                }
            } else {
                ToastUtil.toast(this, object.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAreaPop() {
        // The popup is created lazily with the areas list as it is at the first tap; later taps
        // toggle it. confirmOrder later reads the chosen area from areaTv's text.
        if (groupAreasPopupWindow == null) {
            groupAreasPopupWindow = new GroupAreasPopupWindow(this, areaTv, areas);
            groupAreasPopupWindow.show();
        } else {
            if (groupAreasPopupWindow.isShowing()) {
                groupAreasPopupWindow.dismiss();
            } else {
                groupAreasPopupWindow.show();
            }
        }
    }

    private void showTimePop() {
        // 收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the time popup is shown.
        imm.hideSoftInputFromWindow(timeRl.getWindowToken(), 0);
        if (deliveryTimePopupWindow == null) {
            deliveryTimePopupWindow = new DeliveryTimePopupWindow(this, timeTv, deliveryDays, deliveryTimes);
            deliveryTimePopupWindow.show();
        } else {
            if (deliveryTimePopupWindow.isShowing()) {
                deliveryTimePopupWindow.dismiss();
            } else {
                deliveryTimePopupWindow.show();
            }
        }
    }

    /**
     * Fills deliveryDays with getDeliveryDate() consecutive dates starting at earliestDate. With a
     * count of 3, it holds the earliest date and the two days after it.
     */
    private void getDeliveryDays() {
        deliveryDays.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(earliestDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < groupInfo.getDeliveryDate(); i++) {
            // The calendar is reset to the start date on each pass, so adding i gives offset i
            // from the start rather than a running total.
            calendar.setTime(date);
            calendar.add(Calendar.DATE, i);
            String s = sdf.format(calendar.getTime());
            deliveryDays.add(s);
        }
    }

    /**
     * Builds half-hour "HH:mm-HH:mm" slots from the begin time while each slot start is before the
     * end time. With begin 09:00 and end 10:15, it adds 09:00-09:30, 09:30-10:00 and 10:00-10:30,
     * then stops because 1030 is not below 1015.
     */
    private void getDeliveryTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("HH:mm");
            // The begin time is split at its colon into hour and minute; the date parts are
            // dummies and only the time of day is used.
            Date date = new Date(0, 0, 0, Integer.valueOf(groupInfo.getDeliveryBeginTime().split(":")[0]),
                    Integer.valueOf(groupInfo.getDeliveryBeginTime().split(":")[1]));
            calendar.setTime(date);
            int startDay = calendar.get(Calendar.DATE);
            // The loop also ends when adding 30 minutes crosses midnight. With begin 23:00 and end
            // 23:59, it adds 23:00-23:30 and 23:30-00:00, then the day changes and the loop stops.
            while (calendar.get(Calendar.DATE) == startDay) {
                // Dropping the colon turns "HH:mm" into the integer HHmm, so "09:30" becomes 930
                // and the numbers compare as times of day.
                if (Integer.valueOf(df.format(calendar.getTime()).replace(":", "")) < Integer.valueOf(
                        groupInfo.getDeliveryEndTime().replace(":", ""))) {
                    String start = df.format(calendar.getTime());
                    calendar.add(Calendar.MINUTE, 30);
                    String end = df.format(calendar.getTime());
                    String time = start + "-" + end;
                    deliveryTimes.add(time);
                } else {
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_group_area:
                showAreaPop();
                break;
            case R.id.rl_group_delivery_time:
                showTimePop();
                break;
            case R.id.tv_confirm_order:
                confirmOrder();
                break;
        }
    }

    private void confirmOrder() {
        // Each check shakes the first failing field and returns without posting.
        if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
            ToastUtil.shakeView(this, nameEt);
            return;
        }
        // The trimmed phone must be exactly 11 characters long.
        if (TextUtils.isEmpty(phoneEt.getText().toString().trim())
                || phoneEt.getText().toString().trim().length() != 11) {
            ToastUtil.shakeView(this, phoneEt);
            return;
        }
        if (TextUtils.isEmpty(areaTv.getText().toString().trim())) {
            ToastUtil.shakeView(this, areaTv);
            return;
        }
        if (TextUtils.isEmpty(addressEt.getText().toString().trim())) {
            ToastUtil.shakeView(this, addressEt);
            return;
        }
        // A delivery time is demanded only for category 1.
        if (TextUtils.isEmpty(timeTv.getText().toString().trim()) && groupInfo.getDeliveryCategory() == 1) {
            ToastUtil.shakeView(this, timeTv);
            return;
        }
        // Disabled until a reply arrives, so repeated taps cannot post the order twice; onSuccess
        // and onError re-enable it.
        confirmTv.setEnabled(false);
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("userPhone", phoneEt.getText().toString().trim());
        params.put("name", nameEt.getText().toString().trim());
        params.put("storeId", group.getStoreId());
        params.put("groupBuyId", group.getGroupBuyId());
        // A recordId from the intent is sent with joinCategory 0; without one, joinCategory is 1.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("recordId"))) {
            params.put("recordId", getIntent().getStringExtra("recordId"));
            params.put("joinCategory", 0);
        } else {
            params.put("joinCategory", 1);
        }
        // The posted amount is the intent's price, but the pay screen uses realAmount from the
        // reply.
        params.put("orderAmount", group.getPrice());
        if (groupInfo.getDeliveryCategory() == 1) {
            params.put("deliveryTime", timeTv.getText().toString().trim());
        }
        // The area text and the typed address are joined with no separator.
        params.put("deliveryAddress", areaTv.getText() + addressEt.getText().toString().trim());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CONFIRM_GROUP_ORDER, params,
                new NetResponseListener()));
    }

    /**
     * Handles the order post: it shows the loading dialog, opens payment on success and reports
     * errors.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Skips showing the dialog when the activity is already closing.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.error(response);
            try {
                // Re-enabled before success is checked, so a rejected order can be retried; the
                // server message is toasted either way.
                confirmTv.setEnabled(true);
                ToastUtil.toast(ConfirmGroupActivity.this, response.getString("msg"));
                if (response.getBoolean("success")) {
                    if (!isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    // realAmount is read as an int and passed as payAmount.
                    turnPay.putExtra("payAmount", response.getJSONObject("data").getInt("realAmount"));
                    turnPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
                    turnPay.putExtra("refEntityId", response.getJSONObject("data").getString("orderId"));
                    int supposrt = response.getJSONObject("data").getInt("isSupportWelfare");
                    // Any nonzero isSupportWelfare becomes true.
                    turnPay.putExtra("isSupportWelfare", supposrt != 0);
                    startActivity(turnPay);
                    // Finishing after starting payment keeps this screen out of the back stack.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The dialog is dismissed here as well, because onSuccess dismisses it only for a
            // successful order.
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            confirmTv.setEnabled(true);
            // Timeouts and missing connections get the network warning; other errors get a generic
            // failure toast.
            if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                ToastUtil.toast(ConfirmGroupActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(ConfirmGroupActivity.this, R.string.warn_request_fail);
            }
        }
    }
}
