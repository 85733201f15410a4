/*
 * Shows the detail screen for one pre-purchase item, built either from objects passed in the
 * intent or from a detail request. onCreate reads the extras and the showWeb flag, and initView
 * binds the views. onResume then either renders the extras straight away through setData, or posts
 * a request by presalesId whose listener replaces storePresale and calls setData. The showWeb flag
 * decides which object setData reads: storePresale with storeInfo, or preSalesOrder. It also
 * decides whether the web detail and the pay button are visible.
 */
package com.sydanix.icommunity.ui.shopping.prePurchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ListStorePresale;
import com.sydanix.icommunity.data.PreSalesOrder;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName PurchaseOrderDetailActivity
 * 预购商品详情
 */
public class PurchaseOrderDetailActivity extends BaseActivity {

    private ImageView bookingGoodsIV; // 预约商品图
    private TextView goodsNameTV; // 预约商品名称
    private TextView remarksTV; // 预约备注
    private TextView illustrationTV; // 预约说明
    private TextView bookingStatisticsTV; // 预约商品价格
    private TextView bookedNumTV; // 已预约人数
    private TextView limitTimeTV; // 预约时间
    private TextView bookedResultTV; // 预约结果
    private TextView remainDaysTV; // 剩余天数
    private CircleImageView storeCIV; // 店铺头像
    private TextView storeNameTV; // 店铺名字
    private TextView bookingStatusTV; // 预约状态
    private TextView goConfirmTV; // 立即支付
    /**
     * Made INVISIBLE by setData once the remaining days reach zero or less, so its space in the
     * layout is kept.
     */
    private LinearLayout isEndLL;
    private LinearLayout webLL;
    private WebView detailWeb;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private StoreInfo storeInfo;
    /**
     * Body of the detail request, reused and cleared before each request.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Defaults to true when the extra is absent; when false, only preSalesOrder is read and the
     * web detail and pay button stay hidden.
     */
    private boolean showWeb;
    private String presalesId;
    private LoadingDialog loadingDialog;
    private ListStorePresale storePresale;
    /**
     * Read only when showWeb is false.
     */
    private PreSalesOrder preSalesOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);
        setTitle("预购详情");

        // setData needs storePresale and storeInfo when showWeb is true, and preSalesOrder when it
        // is false; these extras supply them unless a fetch replaces storePresale.
        storePresale = (ListStorePresale) getIntent().getSerializableExtra("presaleList");
        storeInfo = (StoreInfo) getIntent().getSerializableExtra("storeInfo");
        preSalesOrder = (PreSalesOrder) getIntent().getSerializableExtra("order");

        showWeb = getIntent().getBooleanExtra("showWeb", true);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume from the same intent, so each return to this screen either
        // re-renders the extras or fetches the detail again.
        presalesId = getIntent().getStringExtra("presalesId");
        if (TextUtils.isEmpty(presalesId)) {
            setData();
        } else {
            getDetialData();
        }

    }

    /**
     * Sends presalesId as the only parameter; NetResponseListener shows the loading dialog, then
     * stores the parsed result in storePresale and renders it.
     */
    private void getDetialData() {
        params.clear();
        params.put("presalesId", presalesId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_PRESALES_DETAIL, params, new NetResponseListener()));
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        // Images are scaled exactly to the view and use RGB_565, two bytes per pixel, to save
        // memory; they are cached in memory and on disk, and a placeholder shows for an empty URI
        // or a failed load.
        mImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.mipmap.ic_empty_img)
                .showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
        storeCIV = (CircleImageView) findViewById(R.id.civ_order_store);
        storeNameTV = (TextView) findViewById(R.id.tv_order_store_name);
        bookingStatusTV = (TextView) findViewById(R.id.iv_booking_status);//预约状态
        goodsNameTV = (TextView) findViewById(R.id.goods_name_tv);// 预约商品名字
        remarksTV = (TextView) findViewById(R.id.remarks_tv);//备注
        limitTimeTV = (TextView) findViewById(R.id.tv_limit_time);//预约时间
        bookingGoodsIV = (ImageView) findViewById(R.id.booking_goods_iv);
        bookingStatisticsTV = (TextView) findViewById(R.id.tv_booking_statistics);
        bookedNumTV = (TextView) findViewById(R.id.tv_booked_num);
        bookedResultTV = (TextView) findViewById(R.id.tv_booking_result);//预约结果
        remainDaysTV = (TextView) findViewById(R.id.tv_remaining_days);//剩余时间
        illustrationTV = (TextView) findViewById(R.id.tv_illustration);//预购说明
        goConfirmTV = (TextView) findViewById(R.id.go_confirm_tv);
        isEndLL = (LinearLayout) findViewById(R.id.is_end_ll);
        webLL = (LinearLayout) findViewById(R.id.web_ll);
        detailWeb = (WebView) findViewById(R.id.booking_detail_web);//商品详情
        // JavaScript is enabled for the HTML detail that setData loads into this view.
        detailWeb.getSettings().setJavaScriptEnabled(true);

        if (showWeb) {
            webLL.setVisibility(View.VISIBLE);
            goConfirmTV.setVisibility(View.VISIBLE);
        } else {
            webLL.setVisibility(View.GONE);
            goConfirmTV.setVisibility(View.GONE); //不显示立即支付
        }
        // The click sends whatever storePresale holds at that moment, fetched or passed in,
        // together with storeInfo; the two bundles are merged into the same intent extras.
        goConfirmTV.setOnClickListener(new View.OnClickListener() { //确认订单
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseOrderDetailActivity.this, ConfirmBookingOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("presaleList", storePresale);
                Bundle storeInfoBundle = new Bundle();
                storeInfoBundle.putSerializable("storeInfo", storeInfo);
                intent.putExtras(bundle);
                intent.putExtras(storeInfoBundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Fills every view from one source, chosen by showWeb; the two branches compute the same
     * derived values but read different objects.
     */
    private void setData() {
        if (showWeb) {

            mImageLoader.displayImage(storeInfo.getIconUrl(), storeCIV, mImageOptions);
            mImageLoader.displayImage(storePresale.getResIcon(), bookingGoodsIV, mImageOptions);
            storeNameTV.setText(storeInfo.getName());
            bookingStatusTV.setText(storePresale.getStatusText());
            goodsNameTV.setText(storePresale.getName());
            remarksTV.setText(storePresale.getRemark());
            illustrationTV.setText(storePresale.getRule());
            bookedNumTV.setText(storePresale.getCurCount() + "");//已预约人数


            // Today is formatted and parsed back to strip the time of day, then subtracted from
            // the end date; integer division by 86,400,000 ms gives whole days, so an end date
            // three days ahead gives 259,200,000 / 86,400,000 = 3.
            String endTime = storePresale.getEndTime();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date = format.format(new Date(System.currentTimeMillis()));//系统当前时间
            try {
                Date today = format.parse(date);
                long endMillis = format.parse(endTime).getTime();
                long day = (endMillis - today.getTime()) / (1000 * 60 * 60 * 24);
                remainDaysTV.setText(day + "");//剩余天数
                // Zero or negative days means the pre-sale has ended, so the end section is
                // hidden.
                if (day <= 0) {
                    isEndLL.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With a minimum of 10 and 7 booked this shows "还差3人"; a count equal to or above the
            // minimum shows "预约成功".
            if (storePresale.getMinCount() > storePresale.getCurCount()) {
                int missingCount = storePresale.getMinCount() - storePresale.getCurCount();
                bookedResultTV.setText("还差" + missingCount + "人");
            } else {
                bookedResultTV.setText("预约成功");
            }

            // The price is formatted by MoneyUtil and followed by "元/" and the unit spec.
            bookingStatisticsTV.setText(MoneyUtil.format2Decimal(storePresale.getPrice()) + "元/" + storePresale.getSpec());
            limitTimeTV.setText("预购时间：" + storePresale.getStartTime() + " - " + storePresale.getEndTime()); //预约时间
            // The HTML detail is loaded with a null base URL, so relative links in it have no site
            // to resolve against.
            detailWeb.loadDataWithBaseURL(null, storePresale.getDetail(), "text/html", "utf-8", null); // 商品详情

        } else {
            // The order branch takes the store image from getResUrl and loads no web detail,
            // because webLL is hidden when showWeb is false.
            mImageLoader.displayImage(preSalesOrder.getResUrl(), storeCIV, mImageOptions);
            mImageLoader.displayImage(preSalesOrder.getResIcon(), bookingGoodsIV, mImageOptions);
            storeNameTV.setText(preSalesOrder.getStoreName());
            bookingStatusTV.setText(preSalesOrder.getStatusText());
            goodsNameTV.setText(preSalesOrder.getName());
            remarksTV.setText(preSalesOrder.getRemark());
            illustrationTV.setText(preSalesOrder.getRule());
            bookedNumTV.setText(preSalesOrder.getCurCount() + "");//已预约人数


            String endTime = preSalesOrder.getEndTime();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date = format.format(new Date(System.currentTimeMillis()));//系统当前时间
            try {
                Date today = format.parse(date);
                long endMillis = format.parse(endTime).getTime();
                long day = (endMillis - today.getTime()) / (1000 * 60 * 60 * 24);
                remainDaysTV.setText(day + "");//剩余天数
                if (day <= 0) {
                    isEndLL.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (preSalesOrder.getMinCount() > preSalesOrder.getCurCount()) {
                int missingCount = preSalesOrder.getMinCount() - preSalesOrder.getCurCount();
                bookedResultTV.setText("还差" + missingCount + "人");
            } else {
                bookedResultTV.setText("预约成功");
            }

            bookingStatisticsTV.setText(MoneyUtil.format2Decimal(preSalesOrder.getPrice()) + "元/" + preSalesOrder.getSpec());
            limitTimeTV.setText("预购时间：" + preSalesOrder.getStartTime() + " - " + preSalesOrder.getEndTime()); //预约时间
        }


    }


    /**
     * Netroid calls onPreExecute before the request and onFinish after it, so the loading dialog
     * is shown and dismissed around success and error alike.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // A missing "data" object throws JSONException, which is only logged, so the
                // screen keeps its earlier content.
                storePresale = JsonUtil.toBean(jsonObject.getJSONObject("data"), ListStorePresale.class);
                // setData still branches on showWeb, so the fetched storePresale is shown only
                // when showWeb is true.
                setData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts and missing connections give a check-network toast; every other error gives
            // the request-failed toast.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(PurchaseOrderDetailActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(PurchaseOrderDetailActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(PurchaseOrderDetailActivity.this, R.string.warn_request_fail);
            }
        }

    }
}
