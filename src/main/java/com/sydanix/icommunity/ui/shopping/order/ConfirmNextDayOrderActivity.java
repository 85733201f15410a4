/*
 * Shows a next-day order confirmation for one store and submits it. getLoadConfig supplies the
 * endpoint and the storeId/userId body, and onLoadFinish receives the loaded JSON. onLoadFinish
 * builds the views, requests delivery-time slots, prepares the unpaid-order dialog and fills the
 * summary through initData. Three requests share NetResponseListener, which picks its branch from
 * a type string: a coupon choice re-queries the summary and redraws it through initData, and the
 * slot list feeds the time popup together with tomorrow's date. Submitting checks the visible
 * fields, posts subParams and on success opens PayActivity with the returned order's amount and
 * id.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sydanix.icommunity.data.CashCoupon;
import com.sydanix.icommunity.data.DeliveryAddress;
import com.sydanix.icommunity.data.DeliveryTime;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Address;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.ConfirmOrder;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.ui.mine.address.DeliveryAddressActivity;
import com.sydanix.icommunity.ui.mine.community.SelectBuildingActivity;
import com.sydanix.icommunity.ui.mine.community.SelectNumberActivity;
import com.sydanix.icommunity.ui.mine.community.SelectUnitActivity;
import com.sydanix.icommunity.ui.mine.wallet.CashRuleActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.store.CashCouponActivity;
import com.sydanix.icommunity.widget.DeliveryCategoryPopupWindow;
import com.sydanix.icommunity.widget.DeliveryTimePopupWindow;
import com.sydanix.icommunity.widget.OnlineDeliveryTimePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**确认订单
 */
public class ConfirmNextDayOrderActivity extends LoadingBaseActivity implements View.OnClickListener, DeliveryCategoryPopupWindow.onSelectListener{
    /**
     * Request codes tell onActivityResult which child screen answered; the coupon and address
     * codes are public, while the building, unit and door-number codes are private.
     */
    public static final int REQUEST_CODE_SHOW_COUPONS = 133;//优惠券请求码
    public static final int REQUEST_CODE_SHOW_ADDRESS = 134;//地址请求码
    private static final int REQUEST_CODE_SELECT_BUILDING = 5;
    private static final int REQUEST_CODE_SELECT_UNIT = 6;
    private static final int REQUEST_CODE_SELECT_NUMBER = 7;
    /**
     * Summary views. The name, phone and address texts are made visible only once an address with
     * a non-empty id is known, either from initData or from the address screen's result.
     */
    private TextView nameTV, phoneTV, addressTV, timeTV,shopNameTV,numTV,goodsPriceTV,couponPriceTV,agreementTV,emptyAddressTV;
    private LayoutInflater mLayoutInflater;
    private LinearLayout goodsLL;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private UserInfo mUserInfo;
    private RelativeLayout addressRl,deliveryRL,deliveryCategoryRl,nameRl,phoneRl,timeRL;
    private EditText phoneEt,nameEt;
    private TextView couponTV,orderAmountTV,deliveryTV;
    private TextView confirmSubmitTV;
    /**
     * Coupon returned by the coupon screen. While it is null, confirmOrder sends a null couponId
     * and the coupon screen gets no current COUPONSID.
     */
    private CashCoupon coupons;
    /**
     * Server summary parsed in initData. onSelect and the coupon click read its amounts, so it
     * must be set before either runs.
     */
    private ConfirmOrder mOrderInfo;
    private String mStoreId;
    private View parent;
    /**
     * Navigation intents are created once and get their targets in initView. Extras put on them
     * stay across reuses; for example, a couponId put on turnToCoupons remains for the next
     * opening.
     */
    private Intent turnToAddress = new Intent();
    private Intent turnToCoupons = new Intent();
    private Intent turnToCashRule = new Intent();
    private Intent turnToPay = new Intent();
    /**
     * Opens the user's order list from the unpaid-order dialog's confirm button.
     */
    private Intent turnToNoPay;
    private LoadingDialog loadingDialog;
    private int[] locations = new int[2];// 点击view的在屏幕的坐标位置
    /**
     * Type strings given to NetResponseListener so that onSuccess can tell an order submission
     * ("confirm") from a coupon re-query ("commit"); DeliveryTimeData below marks the slot list.
     */
    protected final String ConfirmType = "confirm";
    protected final String CommitType = "commit";
    private TextView shopBenefitTV;
    private DeliveryCategoryPopupWindow deliveryCategoryPopupWindow;
    private TextView deliveryCategoryTv;
    private TextView cashRuleTv;
    /**
     * Set in initData to now plus 30 minutes, of which only the date is displayed.
     */
    private Calendar calendar;
    /**
     * Trimmed text of timeTv, captured by confirmOrder and sent as deliveryTime.
     */
    private String time;
    private TextView deliveryFlagTv;//配送类型标记:商家配送为“送达时间”
    protected final String DeliveryTimeData = "DeliveryTimeData";
    /**
     * Building, unit and door number picked through the selection chain. A unit needs a building
     * first, and a door number needs both.
     */
    private String mBuilding;
    private String mUnit;
    private String mNumber;
    /**
     * Body of the initial load and of getOrderMsg. Both clear it first, so only getOrderMsg's
     * query carries a couponId.
     */
    private ArrayMap<String, Object> orderParams = new ArrayMap<>();
    /**
     * Community passed to the selection screens. While it is null, the community and house rows
     * stay hidden.
     */
    private String curCommunityId;
    private String curCommunityName;
    private LinearLayout communityNameLL, houseDetailLL;
    private TextView communityNameTV;
    private TextView buildingTV;
    private TextView unitTV;
    private TextView doorNumberTV;
    private DeliveryTimePopupWindow deliveryTimePopupWindow;
    /**
     * Starts empty so that confirmOrder's empty-id check rejects submission before any address is
     * known. initData replaces it, and the address result updates it in place.
     */
    private Address address = new Address();
    private TextView timeTv;
    private String deliveryText;
    private OnlineDeliveryTimePopupWindow onlineDeliveryTimePopupWindow;
    /**
     * Read from the launching intent in initView; it defaults to 0 when the extra is absent.
     */
    private Integer isDelivery;
    /**
     * Body of the delivery-time request: storeId plus category 1.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Slots from the server. While the list is empty, tapping the time row shows a toast instead
     * of the popup.
     */
    private List<DeliveryTime> deliveryTimeList = new ArrayList<>();
    /**
     * itemTimes and itemDays are handed to DeliveryTimePopupWindow when it is first created.
     * itemDays holds only tomorrow's date, and itemTimes holds the time string of each slot in
     * deliveryTimeList order.
     */
    private List<String> itemTimes = new ArrayList<>();
    private List<String> itemDays = new ArrayList<>();
    /**
     * Submission body, kept as a field and filled again on each submit attempt.
     */
    private HashMap<String, Object> subParams = new HashMap<>();

    /**
     * Records the store id from the STORE_ID extra and the current user in fields, which later
     * requests reuse. It returns the module title, the next-day order endpoint and a freshly
     * cleared orderParams holding only storeId and userId.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        orderParams.clear();
        mStoreId = getIntent().getStringExtra(STORE_ID);
        mUserInfo = UserInfo.getUserInfo();
        orderParams.put("storeId", mStoreId);
        orderParams.put("userId", mUserInfo.getUserId());
        return new LoadConfig(getString(R.string.module_confirm_order), AppConfig.NetWork.URI_USER_SUBMIT_NEXTDAY_ORDER, orderParams);
    }

    /**
     * The call order matters here. initView must run first because initData writes into the views
     * it finds, and initSupportDialog must precede initData because a response with success false
     * shows supportDialog. getDeliveryTime relies on mStoreId, which getLoadConfig has already
     * set.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
        setContentView(R.layout.activity_confirm_property_order);
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.add(this);
        initView();
        getDeliveryTime();
        initSupportDialog();
        initData(data);
    }

    /**
     * Finds and wires the views, gives each navigation intent its target, sets up thumbnail image
     * options, and reads isDelivery and deliveryText from the launching intent.
     */
    private void initView() {
        turnToNoPay = new Intent(this, MyorderActivity.class);
        turnToAddress.setClass(this, DeliveryAddressActivity.class);
        turnToCoupons.setClass(this, CashCouponActivity.class);
        turnToPay.setClass(this, PayActivity.class);
        turnToCashRule.setClass(this,CashRuleActivity.class);
        mImageLoader = ImageLoader.getInstance();
        // Thumbnails use ic_empty_img for an empty or failed URI, are cached on disc, and are
        // drawn by a rounded displayer with radius 0.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        mLayoutInflater = LayoutInflater.from(this);
        cashRuleTv = (TextView) findViewById(R.id.tv_cash_rule);
        cashRuleTv.setOnClickListener(this);
        nameTV = (TextView) findViewById(R.id.tv_confirm_name);
        phoneTV = (TextView) findViewById(R.id.tv_confirm_phone);
        addressTV = (TextView) findViewById(R.id.tv_confirm_address);
        timeTV = (TextView) findViewById(R.id.tv_confirm_time);
        shopNameTV = (TextView) findViewById(R.id.tv_confirm_shopname);
        numTV = (TextView) findViewById(R.id.tv_confirm_num);
        goodsPriceTV = (TextView) findViewById(R.id.tv_confirm_goods_price);
        deliveryTV = (TextView) findViewById(R.id.tv_confirm_delivery_fee);
        couponPriceTV = (TextView) findViewById(R.id.tv_confirm_coupon_sel);
        agreementTV = (TextView) findViewById(R.id.tv_confirm_agreement);
        goodsLL = (LinearLayout) findViewById(R.id.goods_ll);
        emptyAddressTV = (TextView) findViewById(R.id.empty_address_tv);
        orderAmountTV = (TextView) findViewById(R.id.order_amount_tv);
        couponTV = (TextView) findViewById(R.id.coupon_tv);
        shopBenefitTV = (TextView) findViewById(R.id.tv_shop_benefit);
        confirmSubmitTV = (TextView) findViewById(R.id.confirm_submit_tv);
        addressRl = (RelativeLayout) findViewById(R.id.address_rl);
        addressRl.setOnClickListener(this);
        deliveryRL = (RelativeLayout) findViewById(R.id.rl_dilivery_time);
        deliveryRL.setOnClickListener(this);

        parent = findViewById(R.id.ll_order_parent);
        loadingDialog = new LoadingDialog(this);
        deliveryCategoryRl = (RelativeLayout) findViewById(R.id.rl_delivery_category);
        deliveryCategoryRl.setOnClickListener(this);
        deliveryCategoryTv = (TextView) findViewById(R.id.tv_confirm_delivery_category);
        deliveryFlagTv = (TextView) findViewById(R.id.tv_delivery_flag);
        phoneEt = (EditText) findViewById(R.id.et_contact_phone);
        phoneRl = (RelativeLayout) findViewById(R.id.rl_phone);
        nameEt = (EditText) findViewById(R.id.et_contact_name);
        nameRl = (RelativeLayout) findViewById(R.id.rl_name);
        timeTv = (TextView) findViewById(R.id.tv_delivery_time);
        timeRL = (RelativeLayout) findViewById(R.id.rl_delivery_time);
        timeRL.setOnClickListener(this);
        // The contact phone is prefilled with the account phone; initData overwrites it with the
        // default address's phone when one exists.
        phoneEt.setText(UserInfo.getUserInfo().getUserPhone());
        remarkET = (EditText) findViewById(R.id.et_remark);

        communityNameLL = (LinearLayout) findViewById(R.id.community_name_ll);
        houseDetailLL = (LinearLayout) findViewById(R.id.house_detail_ll);
        communityNameTV = (TextView) findViewById(R.id.select_community_tv);
        buildingTV = (TextView) findViewById(R.id.building_tv);
        unitTV = (TextView) findViewById(R.id.unit_tv);
        doorNumberTV = (TextView) findViewById(R.id.door_number_tv);

        // deliveryText becomes the delivery-category label in initData and is also passed to the
        // category popup.
        isDelivery = getIntent().getIntExtra("isDelivery", 0);
        deliveryText = getIntent().getStringExtra("deliveryText");

        // The community and house-detail rows stay hidden on both branches; a known community id
        // only sets the community label.
        if (curCommunityId != null) {
            communityNameTV.setText(curCommunityName);
            communityNameLL.setVisibility(View.GONE);
            houseDetailLL.setVisibility(View.GONE);
        } else {
            communityNameLL.setVisibility(View.GONE);
            houseDetailLL.setVisibility(View.GONE);
        }
        // The three listeners below start the building, unit and door-number selection chain.
        buildingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBuilding();
            }
        });

        unitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUnit();
            }
        });

        doorNumberTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDoorNumber();
            }
        });
    }

    /**
     * On success, this parses the summary, default address, amounts and cart thumbnails. When
     * success is false, it shows the unpaid advance-order dialog instead. It also runs again with
     * a coupon re-query's response. A JSONException is only printed, which can leave the views
     * partly filled.
     */
    private void initData(JSONObject object) {
        try {
            if (object.getBoolean("success")) {
                logger.debug(object);
                JSONObject jsonObject = object.getJSONObject("data");
                mOrderInfo = JsonUtil.toBean(jsonObject, ConfirmOrder.class);
                // The address shows only when defaultAddress is present and its id is non-empty;
                // otherwise the empty-address prompt is made visible.
                if (jsonObject.isNull("defaultAddress")) {
                    emptyAddressTV.setVisibility(View.VISIBLE);
                } else {
                    address = JsonUtil.toBean(jsonObject.getJSONObject("defaultAddress"), Address.class);
                    if (TextUtils.isEmpty(address.getAddressId())) {
                        emptyAddressTV.setVisibility(View.VISIBLE);
                    } else {
                        nameTV.setVisibility(View.VISIBLE);
                        phoneTV.setVisibility(View.VISIBLE);
                        addressTV.setVisibility(View.VISIBLE);
                        nameTV.setText(address.getName());
                        phoneTV.setText(address.getPhone());
                        addressTV.setText(address.getAddress());
                        phoneEt.setText(address.getPhone());
                        nameEt.setText(address.getName());
                    }
                }
                // The discount line adds the coupon and store preferential amounts before
                // formatting; a coupon of 5 and a preferential amount of 3 are shown as the single
                // sum 8 with a leading minus.
                goodsPriceTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getGoodsAmount()));
                deliveryTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getDeliveryFee()));
                orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount()));
                couponTV.setText("-" + MoneyUtil.format2Decimal(mOrderInfo.getCouponAmount() + mOrderInfo.getPreferentialAmount()));
                shopBenefitTV.setText("-" + MoneyUtil.format2Decimal(mOrderInfo.getPreferentialAmount()));
                couponPriceTV.setText("-" + MoneyUtil.format2Decimal(mOrderInfo.getCouponAmount()));
                deliveryCategoryTv.setText(deliveryText);
                // Tag 0 marks merchant delivery. confirmOrder sends this tag as deliveryCategory,
                // and onSelect sets it to 2 for pickup. Clicks on the category row are turned off
                // after its listener was set.
                deliveryCategoryTv.setTag(0);
                deliveryCategoryRl.setClickable(false);
                // Each cart's quantity is summed, but only the first four carts get a thumbnail,
                // and a fifth adds one "more" view. For example, six carts of quantity 1 give four
                // images, one "more" view and a total of 6.
                List<Cart> list = JsonUtil.toBeanList(jsonObject.getJSONArray("carts"), Cart.class);
                // Clearing first keeps a rerun after a coupon re-query from stacking thumbnails.
                goodsLL.removeAllViews();
                int totalQuantity = 0;
                for (int i = 0; i < list.size(); i++) {
                    totalQuantity += list.get(i).getQuantity();
                    if (i < 4) {
                        View view = mLayoutInflater.inflate(R.layout.item_order_goods, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.miv_order_goods);
                        mImageLoader.displayImage(list.get(i).getGoodsIconUrl(), imageView, mDisplayImageOptions);
                        goodsLL.addView(view);
                    } else if (i == 4) {
                        View view = mLayoutInflater.inflate(R.layout.item_order_goods_more, null);
                        goodsLL.addView(view);
                    }
                }
                numTV.setText(getString(R.string.confirm_goods_amount, totalQuantity + ""));
                confirmSubmitTV.setOnClickListener(this);
                // The date shown is that of now plus 30 minutes in yyyy-MM-dd, so at 23:40 it
                // already shows the next day.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 30);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                timeTV.setText(df.format(calendar.getTime()));
            } else {//有未支付的垫付订单
                supportDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //当前时间加一天
    private void getTomoData() {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
        date = calendar.getTime(); //这个时间就是日期往后推一天的结果
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        itemDays.add(day);
    }

    /**
     * Posts the slot request asynchronously; NetResponseListener fills the slot lists under
     * DeliveryTimeData. A tap on the time row before that answer arrives finds an empty list.
     */
    private void getDeliveryTime() {
        itemDays.clear();
        getTomoData();
        params.clear();
        params.put("storeId", mStoreId);
        params.put("category", 1);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_DELIVERY_TIME, params, new NetResponseListener(DeliveryTimeData)));
    }


    private Dialog supportDialog;

    /**
     * Builds the unpaid advance-order dialog. Both buttons dismiss it and finish this screen, and
     * the confirm button first opens the order list. Because the dialog is cancelable, back
     * dismisses it without finishing.
     */
    private void initSupportDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_dufault, null);

        final TextView contentTV = (TextView) layout.findViewById(R.id.content_tv);
        TextView dialog_cancel = (TextView) layout.findViewById(R.id.cancel_tv);
        dialog_cancel.setText("取消");
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
                finish();
            }
        });
        TextView confirmTV = (TextView) layout.findViewById(R.id.confirm_tv);
        confirmTV.setText("现在去");

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(turnToNoPay);
                supportDialog.dismiss();
                finish();
            }
        });
        contentTV.setText("您有一笔垫付订单尚未支付!");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(layout);
        supportDialog = builder.create();
    }

    private EditText remarkET;

    /*下单*/
    private void confirmOrder() {
        if (TextUtils.isEmpty(address.getAddressId()) && addressRl.getVisibility() == View.VISIBLE) {
            ToastUtil.shakeAndToast(this, emptyAddressTV, "请选择收货地址");
            return;
        }
        if (phoneRl.getVisibility() == View.VISIBLE) {
            // Only the trimmed length is checked, so "138 0000 0000" (13 characters) is rejected,
            // while any 11 characters pass.
            if (TextUtils.isEmpty(phoneEt.getText().toString().trim()) || phoneEt.getText().toString().trim().length() != 11) {
                ToastUtil.shakeAndToast(this, phoneEt, "请输入正确的联系电话");
                return;
            }
        }
        if (nameRl.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
                ToastUtil.shakeAndToast(this, nameEt, "请输入联系姓名");
                return;
            }
        }
        // timeTv is the view handed to DeliveryTimePopupWindow; its trimmed text becomes
        // deliveryTime.
        if (TextUtils.isEmpty(timeTv.getText().toString().trim())) {
            ToastUtil.shakeAndToast(this, timeTv, "请选择配送时间");
            return;
        }else {
            time = timeTv.getText().toString().trim();
        }
        if(coupons !=null){
            subParams.put("couponId", coupons.getLevelId());
        }else {
            subParams.put("couponId",null);
        }
        subParams.put("userId", UserInfo.getUserInfo().getUserId());
        subParams.put("storeId", mStoreId);
        subParams.put("deliveryTime", time);
        // The tag holds Integer 0 or 2 and is converted through its string form back to an
        // Integer.
        subParams.put("deliveryCategory", Integer.valueOf(deliveryCategoryTv.getTag()+""));
        // Only currently visible rows contribute their values: merchant delivery sends addressId,
        // and pickup sends consignee_phone and consignee.
        if (addressRl.getVisibility() == View.VISIBLE) {
            subParams.put("addressId", address.getAddressId());
        }
        if (phoneRl.getVisibility() == View.VISIBLE) {
            subParams.put("consignee_phone", phoneEt.getText().toString().trim());
        }
        if (nameRl.getVisibility() == View.VISIBLE) {
            subParams.put("consignee", nameEt.getText().toString().trim());
        }
        subParams.put("remark",remarkET.getText().toString().trim());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CONFIRM_NEXT_DAY_ORDER, subParams,
                        new NetResponseListener(ConfirmType))
        );
    }


    /**
     * Callback from the category popup. Only the exact label "商家配送" selects merchant delivery; any
     * other label selects pickup. Pickup sets tag 2, shows the phone and name rows, hides the
     * address and time rows, and shows realAmount minus deliveryFee, so 50 with a fee of 5
     * displays 45.
     */
    @Override
    public void onSelect(String itemName) {
        deliveryCategoryTv.setText(itemName);
        if (itemName.equals("商家配送")) {
            addressRl.setVisibility(View.VISIBLE);
            phoneRl.setVisibility(View.GONE);
            nameRl.setVisibility(View.GONE);
            deliveryFlagTv.setText("送达时间");
            deliveryCategoryTv.setTag(0);
            deliveryTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getDeliveryFee()));
            orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount()));
        } else {
            addressRl.setVisibility(View.GONE);
            phoneRl.setVisibility(View.VISIBLE);
            nameRl.setVisibility(View.VISIBLE);
            deliveryRL.setVisibility(View.GONE);
            deliveryFlagTv.setText("自取时间");
            deliveryCategoryTv.setTag(2);
            deliveryTV.setText("0.00");
            orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount() - mOrderInfo.getDeliveryFee()));
        }
    }

    /**
     * One listener class serves the submit, coupon re-query and slot requests, and the type given
     * at construction selects the onSuccess branch. Each request shows loadingDialog before it
     * runs and dismisses it on finish. Timeouts and missing connections get a network warning; any
     * other error gets a generic failure toast.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private String type;

        public NetResponseListener(String type) {
            this.type = type;
        }

        @Override
        public void onError(NetroidError error) {
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // For every type, a response with success false only toasts the server's msg.
                if (response.getBoolean("success")) {
                    logger.debug(response);
                    if (TextUtils.equals(type, ConfirmType)) {
                        Order mOrder = JsonUtil.toBean(response.getJSONObject("data"), Order.class);
                        // The pay screen receives the order's real amount, the goods pay category,
                        // the order id, and a welfare flag that is true for any nonzero value.
                        turnToPay.putExtra("payAmount", mOrder.getRealAmount());
                        turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
                        turnToPay.putExtra("refEntityId", mOrder.getOrderId());
                        turnToPay.putExtra("isSupportWelfare", mOrder.getIsSupportWelfare() != 0);
                        startActivity(turnToPay);
                    } else if (TextUtils.equals(type, CommitType)) {
                        // A coupon re-query response is redrawn through initData; a success false
                        // on this path has already been toasted above, so the unpaid-order dialog
                        // is not shown.
                        initData(response);
                    } else if (TextUtils.equals(type, DeliveryTimeData)) {
                        // Replaces the slot list and rebuilds itemTimes in the same order.
                        deliveryTimeList.clear();
                        itemTimes.clear();
                        deliveryTimeList.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), DeliveryTime.class));
                        for (int i = 0; i < deliveryTimeList.size(); i++) {
                            itemTimes.add(deliveryTimeList.get(i).getTime());
                        }
                    }
                } else {
                    ToastUtil.toast(getApplicationContext(), response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }
    }

    /*选择楼栋*/
    private void selectBuilding() {
        Intent intent = new Intent(this, SelectBuildingActivity.class);
        intent.putExtra("communityId", curCommunityId);
        startActivityForResult(intent, REQUEST_CODE_SELECT_BUILDING);
    }

    /*选择单元*/
    private void selectUnit() {
        if (TextUtils.isEmpty(mBuilding)) {
            ToastUtil.shakeAndToast(this, buildingTV, getString(R.string.hint_select_building));
            return;
        }
        Intent intent = new Intent(this, SelectUnitActivity.class);
        intent.putExtra("communityId", curCommunityId);
        intent.putExtra("building", mBuilding);
        startActivityForResult(intent, REQUEST_CODE_SELECT_UNIT);
    }

    /*选择门牌号*/
    private void selectDoorNumber() {
        if (TextUtils.isEmpty(mBuilding)) {
            ToastUtil.shakeAndToast(this, buildingTV, getString(R.string.hint_select_building));
            return;
        }
        if (TextUtils.isEmpty(mUnit)) {
            ToastUtil.shakeAndToast(this, unitTV, getString(R.string.hint_select_unit));
            return;
        }
        Intent intent = new Intent(this, SelectNumberActivity.class);
        intent.putExtra("communityId", curCommunityId);
        intent.putExtra("building", mBuilding);
        intent.putExtra("unit", mUnit);
        startActivityForResult(intent, REQUEST_CODE_SELECT_NUMBER);
    }

    /*配送方式*/
    private void showDeliveryCategory() {
        if (deliveryCategoryPopupWindow == null) {
            deliveryCategoryPopupWindow = new DeliveryCategoryPopupWindow(this, deliveryCategoryRl, deliveryText);
            deliveryCategoryPopupWindow.setOnSelectListener(this);
            deliveryCategoryPopupWindow.show();
        } else {
            if (deliveryCategoryPopupWindow.isShowing()) {
                deliveryCategoryPopupWindow.dismiss();
            } else {
                deliveryCategoryPopupWindow.show();
            }
        }
    }

    /**
     * Same lazy creation and toggle, for OnlineDeliveryTimePopupWindow anchored to the date label.
     */
    private void showDeliveryTime() {
        if (onlineDeliveryTimePopupWindow == null) {
            onlineDeliveryTimePopupWindow = new OnlineDeliveryTimePopupWindow(this, timeTV);
            onlineDeliveryTimePopupWindow.show();
        } else {
            if (onlineDeliveryTimePopupWindow.isShowing()) {
                onlineDeliveryTimePopupWindow.dismiss();
            } else {
                onlineDeliveryTimePopupWindow.show();
            }
        }
    }

    /**
     * The popup is created once with itemDays and itemTimes as they are at the first tap; later
     * taps only toggle it.
     */
    private void showDeliveryTimePop() {
        if (deliveryTimePopupWindow == null) {
            deliveryTimePopupWindow = new DeliveryTimePopupWindow(this, timeTv, itemDays, itemTimes);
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
     * The address row opens the address list in selection mode (selAddress 1). The coupon row
     * sends the order amount, the store id and, when one is set, the current coupon id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_rl:
                turnToAddress.putExtra("selAddress", 1);
                startActivityForResult(turnToAddress, REQUEST_CODE_SHOW_ADDRESS);
                break;
            case R.id.tv_confirm_coupon_sel:
                couponTV.getLocationOnScreen(locations);
                turnToCoupons.putExtra(ORDERPRICE, mOrderInfo.getOrderAmount());
                turnToCoupons.putExtra(STORE_ID, mStoreId);
                if (coupons != null) {
                    turnToCoupons.putExtra(COUPONSID, coupons.getLevelId());
                }
                startActivityForResult(turnToCoupons, REQUEST_CODE_SHOW_COUPONS);
            case R.id.rl_delivery_time:
                // An empty slot list, for example before the slot response arrives or when the
                // server returned none, shows "超出营业时间" instead of the popup.
                if (deliveryTimeList.size() <= 0) {
                    ToastUtil.toast(this, "超出营业时间");
                } else {
                    showDeliveryTimePop();
                }
                break;
            case R.id.rl_dilivery_time:
                showDeliveryTime();
                break;
            case R.id.tv_cash_rule://口袋券规则
                startActivity(turnToCashRule);
                break;
            case R.id.rl_delivery_category:
                showDeliveryCategory();
                break;
            case R.id.confirm_submit_tv:
                confirmOrder();
                break;
        }
    }

    /**
     * Re-requests the order summary with the chosen coupon id; the CommitType response is redrawn
     * by initData.
     */
    private void getOrderMsg(String id) {
        orderParams.clear();
        orderParams.put("storeId", mStoreId);
        orderParams.put("userId", UserInfo.getUserInfo().getUserId());
        orderParams.put("couponId", id);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMIT_ORDER, orderParams, new NetResponseListener(CommitType)));
    }

    /**
     * Intent extra keys, shared with the coupon screen and the initial load.
     */
    public static final String STORE_ID = "storeId";
    public static final String ORDERPRICE = "orderPrice";
    public static final String USER_ID = "userId";
    public static final String SELADDRESS = "selAddress";
    public static final String COUPONSID = "couponId";

    /**
     * Only RESULT_OK is handled, so a cancelled child screen keeps the previous selection. A
     * coupon result triggers getOrderMsg, and an address result updates the shown address and
     * hides the empty prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_BUILDING:
                    if (resultCode == RESULT_OK) {
                        mBuilding = data.getStringExtra("building");
                        buildingTV.setText(mBuilding);
                    }
                    break;
                case REQUEST_CODE_SELECT_UNIT:
                    if (resultCode == RESULT_OK) {
                        mUnit = data.getStringExtra("unit");
                        unitTV.setText(mUnit);
                    }
                    break;
                case REQUEST_CODE_SELECT_NUMBER:
                    if (resultCode == RESULT_OK) {
                        mNumber = data.getStringExtra("number");
                        doorNumberTV.setText(mNumber);
                    }
                    break;
                case REQUEST_CODE_SHOW_COUPONS:
                    // The coupon screen must return a bundle "couponsbundle" holding a
                    // Serializable CashCoupon under "coupons".
                    Bundle couponsbundle = data.getBundleExtra("couponsbundle");
                    coupons = (CashCoupon) couponsbundle.getSerializable("coupons");
                    getOrderMsg(coupons.getLevelId());
                    logger.debug(coupons);
                    break;
                case REQUEST_CODE_SHOW_ADDRESS:
                    Bundle addressBundle = data.getBundleExtra("addressbundle");
                    DeliveryAddress address = (DeliveryAddress) addressBundle.getSerializable("address");
                    // The four fields are copied into the existing Address so that confirmOrder
                    // reads the new id.
                    this.address.setAddress(address.getAddress());
                    this.address.setAddressId(address.getAddressId());
                    this.address.setName(address.getName());
                    this.address.setPhone(address.getPhone());
                    nameTV.setVisibility(View.VISIBLE);
                    phoneTV.setVisibility(View.VISIBLE);
                    addressTV.setVisibility(View.VISIBLE);
                    nameTV.setText(this.address.getName());
                    phoneTV.setText(this.address.getPhone());
                    addressTV.setText(this.address.getAddress());
                    emptyAddressTV.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
