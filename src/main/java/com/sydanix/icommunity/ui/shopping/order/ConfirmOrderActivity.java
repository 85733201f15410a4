/*
 * Shows an order confirmation screen for one store and turns it into a placed order that is then
 * paid. The preview is fetched with the store and user ids, and initData renders it: the default
 * address, the amounts, the goods icons and the delivery or pickup mode. The user can pick an
 * address, a coupon, the delivery category and the time, then submit. confirmOrder posts the
 * chosen fields and, on success, opens PayActivity. Picking a coupon fetches the preview again
 * through getOrderMsg, whose CommitType response goes back through initData, so mOrderInfo,
 * address, coupons and the deliveryCategoryTv tag are state shared across these steps.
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
import com.sydanix.icommunity.widget.OnlineDeliveryTimePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单界面
 * 
 */
public class ConfirmOrderActivity extends LoadingBaseActivity implements
		View.OnClickListener,DeliveryCategoryPopupWindow.onSelectListener{
	/**
	 * Display views filled by initData from the order preview and the default address, and
	 * refreshed by onSelect and onActivityResult.
	 */
	private TextView phoneTV, nameTV, addressTV, timeTV, shopNameTV, numTV,
			goodsPriceTV, deliveryTV, couponPriceTV, agreementTV,couponTV,
            emptyAddressTV,orderAmountTV, shopBenefitTV ,communityNameTV;
    private RelativeLayout nameRl, phoneRl;
	private LinearLayout goodsLL, houseDetailLL ,communityNameLL;
	private RelativeLayout addressRl;
    private RelativeLayout deliveryRL;
    private RelativeLayout deliveryCategoryRl;
    //订单确认
    private TextView confirmSubmitTV;
    private TextView deliveryCategoryTv;
    private EditText phoneEt;
    private EditText nameEt;
    private Calendar calendar;
    /**
     * The navigation intents are created once and reused, and their target classes are set in
     * initView, so extras put on them stay on the same object across later launches.
     */
    private Intent turnToAddress = new Intent();

    private Intent turnToCoupons = new Intent();

    private Intent turnToCashRule = new Intent();
    private Intent turnToPay = new Intent();
    /**
     * Tags passed to NetResponseListener: the "confirm" response opens payment, and the "commit"
     * response re-renders the preview through initData.
     */
    protected final String ConfirmType  = "confirm";
    protected final String CommitType  = "commit";

	private TextView doorNumberTV, unitTV, buildingTV;
	private DeliveryCategoryPopupWindow deliveryCategoryPopupWindow;

    private String mStoreId;
	
	/**
	 * Building, unit and door number chosen in the selection screens; selectUnit needs mBuilding
	 * set, and selectDoorNumber needs both mBuilding and mUnit.
	 */
	private String mBuilding;
	private String mUnit;
	private String mNumber;
	
	
	/**
	 * Request codes that onActivityResult uses to tell apart the result from each picker screen.
	 */
	public static final int REQUEST_CODE_SHOW_COUPONS = 133;
	public static final int REQUEST_CODE_SHOW_ADDRESS = 134;

    private static final int REQUEST_CODE_SELECT_BUILDING = 5;
    private static final int REQUEST_CODE_SELECT_UNIT = 6;
    private static final int REQUEST_CODE_SELECT_NUMBER = 7;
    private TextView cashRuleTv;
    /**
     * Last coupon picked in CashCouponActivity, null until one is chosen; its level id is what
     * gets sent as couponId.
     */
    private CashCoupon coupons;

    private Dialog supportDialog;
    /**
     * Opens MyorderActivity from the support dialog shown when the preview request fails.
     */
    private Intent turnToNoPay;
    private String curCommunityId;
    private String curCommunityName;
    /**
     * Read from the launching intent with a default of 0; a nonzero value with no curCommunityId
     * keeps merchant delivery in initData.
     */
    private Integer isDelivery;
    private String deliveryText;
    private String time;
    private View parent;
    private LoadingDialog loadingDialog;

    private TextView deliveryFlagTv;
	/**
	 * Starts as an empty Address so confirmOrder can read getAddressId before any address is
	 * loaded; it is replaced from defaultAddress in initData, or filled field by field from the
	 * address picker.
	 */
	private Address address = new Address();
    /**
     * Body of the confirm request, reused for every submission; keys are only put or overwritten,
     * never removed.
     */
    private HashMap<String, Object> subParams = new HashMap<>();
    private int[] locations = new int[2];
    private OnlineDeliveryTimePopupWindow onlineDeliveryTimePopupWindow;
    /**
     * Parameters of the preview request, shared by getLoadConfig and getOrderMsg; both clear the
     * map before filling it.
     */
    private ArrayMap<String, Object> orderParams = new ArrayMap<>();



    /**
     * Keys used both as intent extras and as preview request parameter names.
     */
    public static final String STORE_ID = "storeId";
    public static final String USER_ID = "userId";
    public static final String ORDERPRICE = "orderPrice";
    public static final String  COUPONSID = "couponId";
    public static final String  SELADDRESS = "selAddress";
    private UserInfo mUserInfo;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private EditText remarkET;

    /**
     * Latest parsed preview; onSelect and the coupon click read its amounts, so they rely on
     * initData having run first.
     */
    private ConfirmOrder mOrderInfo;

    /**
     * Shared callback for both posts on this screen; it drives the loading dialog and branches on
     * the success flag of the response.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Either ConfirmType or CommitType, and it decides what a successful response does.
         */
        private String type;

        public NetResponseListener(String type) {
            this.type = type;
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections get a check-network toast; any other error gets a
            // generic request-failed toast.
            if(error instanceof TimeoutError || error instanceof NoConnectionError){
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            }else{
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // loadingDialog is created in initView, so requests must be made only after initView
            // has run.
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A false success flag shows the server's msg text instead of acting on the data.
                if (response.getBoolean("success")) {
                    logger.debug(response);
                    if (TextUtils.equals(type,ConfirmType)){
                        // The placed order supplies the payment extras: realAmount as the amount,
                        // orderId as the entity id, and isSupportWelfare mapped as 0 to false and
                        // any other value to true.
                        Order order = JsonUtil.toBean(response.getJSONObject("data"), Order.class);
                        turnToPay.putExtra("payAmount", order.getRealAmount());
                        turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
                        turnToPay.putExtra("refEntityId", order.getOrderId());
                        turnToPay.putExtra("isSupportWelfare", order.getIsSupportWelfare()==0?false:true);
                        startActivity(turnToPay);
                    }else if (TextUtils.equals(type,CommitType)){
                        // The refreshed preview is rendered again in full, which also rebuilds the
                        // goods list and resets the time text.
                        initData(response);
                    }
                } else {
                    ToastUtil.toast(getApplicationContext(),response.getString("msg"));
                }
            } catch (JSONException e) {
                // A malformed response is only printed, and the screen stays as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Hides the dialog that onPreExecute showed.
            loadingDialog.dismiss();
        }
    }

	@Override
	protected LoadConfig getLoadConfig() {
        // Cleared so that a couponId left over from getOrderMsg is not sent with the initial load.
        orderParams.clear();

        Intent intent = getIntent();
        mStoreId = intent.getStringExtra(STORE_ID);
        mUserInfo = UserInfo.getUserInfo();
        orderParams.put(STORE_ID, mStoreId);
        orderParams.put(USER_ID, mUserInfo.getUserId());
	    // Title, preview endpoint and parameters; the response that comes back is handed to
	    // onLoadFinish.
	    return new LoadConfig(getString(R.string.module_confirm_order),
                AppConfig.NetWork.URI_COMMIT_ORDER, orderParams);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject response)
			throws Exception {
		// The layout must be set before initView, because every findViewById call there depends on
		// it.
		setContentView(R.layout.activity_confirm_order);
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.add(this);

        // The order matters: initView creates the views and the loading dialog, and
        // initSupportDialog builds supportDialog, which initData shows when the response is
        // unsuccessful.
        initView();
        initSupportDialog();

        initData(response);
	}

    private void initView() {
        // Targets of the reused intents are bound here, once per load.
        turnToNoPay = new Intent(this, MyorderActivity.class);

        turnToAddress.setClass(this, DeliveryAddressActivity.class);
        turnToCoupons.setClass(this, CashCouponActivity.class);
        turnToPay.setClass(this, PayActivity.class);
        turnToCashRule.setClass(this, CashRuleActivity.class);

        mImageLoader = ImageLoader.getInstance();
        // Goods icons fall back to ic_empty_img for an empty URI or a failed load, are cached on
        // disc, and use a rounded displayer with radius 0.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img)
                .showImageOnFail(R.mipmap.ic_empty_img).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        mLayoutInflater = LayoutInflater.from(this);

        cashRuleTv = (TextView) findViewById(R.id.tv_cash_rule);
        cashRuleTv.setOnClickListener(this);
        nameTV = (TextView) findViewById(R.id.tv_confirm_name);
        phoneTV = (TextView) findViewById(R.id.tv_confirm_phone);
        addressTV = (TextView) findViewById(R.id.tv_confirm_address);
        timeTV = (TextView) findViewById(R.id.tv_confirm_time);
        shopNameTV = (TextView) findViewById(R.id.tv_confirm_shopname);
        numTV = (TextView) findViewById(R.id.tv_confirm_num);//商品个数
        goodsPriceTV = (TextView) findViewById(R.id.tv_confirm_goods_price);//商品金额
        deliveryTV = (TextView) findViewById(R.id.tv_confirm_delivery_fee);//配送费
        couponPriceTV = (TextView) findViewById(R.id.tv_confirm_coupon_sel);//优惠券

        agreementTV = (TextView) findViewById(R.id.tv_confirm_agreement);//配送协议
        goodsLL = (LinearLayout) findViewById(R.id.goods_ll);//商品详情布局

        emptyAddressTV = (TextView) findViewById(R.id.empty_address_tv);//收货地址
        orderAmountTV = (TextView) findViewById(R.id.order_amount_tv);//实付金额
        couponTV = (TextView) findViewById(R.id.coupon_tv);//优惠总额
        shopBenefitTV = (TextView) findViewById(R.id.tv_shop_benefit);//店铺优惠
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
        // Prefilled with the user's phone; initData overwrites it with the default address phone
        // when one exists.
        phoneEt.setText(UserInfo.getUserInfo().getUserPhone());

        remarkET = (EditText)findViewById(R.id.tv_remark);//备注

        /** init CommunityView **/
        communityNameLL = (LinearLayout) findViewById(R.id.community_name_ll);
        houseDetailLL = (LinearLayout) findViewById(R.id.house_detail_ll);

        communityNameTV = (TextView) findViewById(R.id.select_community_tv);
        buildingTV = (TextView) findViewById(R.id.building_tv);
        unitTV = (TextView) findViewById(R.id.unit_tv);
        doorNumberTV = (TextView) findViewById(R.id.door_number_tv);

        Intent intent = getIntent();
        // Community context passed in by the launching screen; curCommunityId is also forwarded to
        // the building, unit and number pickers.
        curCommunityId = intent.getStringExtra("curCommunityId");
        curCommunityName = intent.getStringExtra("curCommunityName");
        isDelivery = intent.getIntExtra("isDelivery",0);
        deliveryText = intent.getStringExtra("deliveryText");
        // Both branches hide the community name and house detail rows; the only difference is that
        // the community name is set when an id was passed.
        if (curCommunityId!=null){
            communityNameTV.setText(curCommunityName);
            communityNameLL.setVisibility(View.GONE);
            houseDetailLL.setVisibility(View.GONE);
        }else {
            communityNameLL.setVisibility(View.GONE);
            houseDetailLL.setVisibility(View.GONE);
        }

        // The three house fields are picked in order, building then unit then door number, and
        // each later picker checks the earlier choices.
        buildingTV.setOnClickListener(new View.OnClickListener(){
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

    private void initData(JSONObject response) {
        try {
            // An unsuccessful response renders nothing and shows the dialog about an unpaid
            // advance order instead.
            if (response.getBoolean("success")) {
                logger.debug(response);
                JSONObject data = response.getJSONObject("data");
                mOrderInfo = JsonUtil.toBean(data, ConfirmOrder.class);
                // With no defaultAddress, or one whose addressId is empty, the empty-address
                // prompt is shown and the existing address object keeps its values.
                if (data.isNull("defaultAddress")){
                    emptyAddressTV.setVisibility(View.VISIBLE);
                }else {
                    address = JsonUtil.toBean(data.getJSONObject("defaultAddress"), Address.class);
                    if(TextUtils.isEmpty(address.getAddressId())) {
                        emptyAddressTV.setVisibility(View.VISIBLE);
                    }else{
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

                // The amounts are formatted to two decimals; the total discount is the coupon plus
                // the store discount, so a coupon of 5 with a store discount of 3 shows "-8.00".
                goodsPriceTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getGoodsAmount()));
                deliveryTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getDeliveryFee()));
                orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount()));
                couponTV.setText("-"+MoneyUtil.format2Decimal(mOrderInfo.getCouponAmount()+mOrderInfo.getPreferentialAmount()));
                shopBenefitTV.setText("-"+MoneyUtil.format2Decimal(mOrderInfo.getPreferentialAmount()));
                couponPriceTV.setText("-"+MoneyUtil.format2Decimal(mOrderInfo.getCouponAmount()));

                // Nonzero isDelivery with no community id keeps merchant delivery (tag 0) with the
                // layout's default rows; every other case switches to self pickup (tag 2) and
                // locks the category row.
                if ((isDelivery!=0)&&(getIntent().getStringExtra("curCommunityId")==null)){
                    deliveryCategoryTv.setTag(0);
                } else {
                    if (TextUtils.isEmpty(deliveryText)){
                        // When no deliveryText was passed, the pickup label is used.
                        deliveryCategoryTv.setText("到店自取");
                    }else {
                        deliveryCategoryTv.setText(deliveryText);
                    }
                    addressRl.setVisibility(View.GONE);
                    phoneRl.setVisibility(View.VISIBLE);
                    nameRl.setVisibility(View.VISIBLE);
                    deliveryRL.setVisibility(View.GONE);
                    deliveryFlagTv.setText("自取时间");
                    deliveryCategoryTv.setTag(2);
                    deliveryTV.setText("0.00");
                    // In pickup mode the delivery fee is taken off the total, so a realAmount of
                    // 30 with a fee of 5 shows 25.00.
                    orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount()-mOrderInfo.getDeliveryFee()));
                    deliveryCategoryRl.setClickable(false);
                }

                // count sums the quantities of all carts, but only the first four get an icon
                // view, and index 4 adds a single "more" item; six carts give four icons and one
                // "more" view.
                JSONArray glist = data.getJSONArray("carts");
                List<Cart> carts = JsonUtil.toBeanList(glist, Cart.class);
                // Cleared first so that a re-render after a coupon change does not append
                // duplicates.
                goodsLL.removeAllViews();
                int count=0;
                for (int i = 0; i < carts.size(); i++) {
                    count += carts.get(i).getQuantity();
                    if (i < 4) {
                        View goodsView = mLayoutInflater.inflate(R.layout.item_order_goods, null);
                        ImageView iconIV = (ImageView) goodsView.findViewById(R.id.miv_order_goods);
                        mImageLoader.displayImage(carts.get(i).getGoodsIconUrl(),iconIV,mDisplayImageOptions);

                        goodsLL.addView(goodsView);
                    } else if (i==4){
                        View goodsView = mLayoutInflater.inflate(R.layout.item_order_goods_more, null);
                        goodsLL.addView(goodsView);
                    }
                }

                numTV.setText(getString(R.string.confirm_goods_amount, count+""));

                // Submission is only wired up once a successful preview has been rendered.
                confirmSubmitTV.setOnClickListener(this);


                //提货时间
                calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE,30);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                timeTV.setText(dateFormat.format(calendar.getTime()));

            } else {
                supportDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initSupportDialog() {
        // Built once from a custom layout: cancel closes the screen, and confirm opens the order
        // list and then closes the screen.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_dufault, null);
        TextView contentTV = (TextView) contentView.findViewById(R.id.content_tv);
        TextView cancelTV = (TextView) contentView.findViewById(R.id.cancel_tv);
        cancelTV.setText("取消");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
                finish();
            }
        });
        TextView confirmTV = (TextView) contentView.findViewById(R.id.confirm_tv);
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
        // Cancelable, so back dismisses only the dialog and leaves the activity open.
        builder.setCancelable(true);
        builder.setView(contentView);
        supportDialog = builder.create();
    }

    /**
     * 提交订单前的信息确认
     */
    private void confirmOrder() {
        // An address is required only while the address row is visible, that is, in merchant
        // delivery mode.
        if (TextUtils.isEmpty(address.getAddressId())&&addressRl.getVisibility()==View.VISIBLE) {
            ToastUtil.shakeAndToast(ConfirmOrderActivity.this, emptyAddressTV, "请选择收货地址");
            return;
        }
        if (phoneRl.getVisibility()==View.VISIBLE){
            // In pickup mode the contact phone must be exactly 11 characters after trimming, so a
            // 10-digit entry is rejected.
            if (TextUtils.isEmpty(phoneEt.getText().toString().trim())||(phoneEt.getText().toString().trim().length()!=11)){
                ToastUtil.shakeAndToast(ConfirmOrderActivity.this, phoneEt, "请输入正确的联系电话");
                return;
            }
        }
        if (nameRl.getVisibility()==View.VISIBLE){
            if (TextUtils.isEmpty(nameEt.getText().toString().trim())){
                ToastUtil.shakeAndToast(ConfirmOrderActivity.this, nameEt, "请输入联系姓名");
                return;
            }
        }

        // Whatever timeTV shows is sent as deliveryTime, whether it is the default date or a value
        // set through the time popup.
        time = timeTV.getText().toString().trim();

        // couponId is put explicitly as null when no coupon is chosen, so the key is always
        // present in the body.
        if (coupons!=null){
            subParams.put("couponId", coupons.getLevelId());
        }else {
            subParams.put("couponId",null);
        }
        subParams.put("userId", UserInfo.getUserInfo().getUserId());
        subParams.put("storeId", mStoreId);
        subParams.put("deliveryTime", time);
        // The view tag set by initData or onSelect becomes the category code: tag 0 becomes "0"
        // and then 0, and tag 2 gives 2.
        subParams.put("deliveryCategory", Integer.valueOf(deliveryCategoryTv.getTag()+""));
        // Address, phone and name are added only for the rows visible in the current mode.
        if (addressRl.getVisibility() == View.VISIBLE){
            subParams.put("addressId", address.getAddressId());
        }
        if (phoneRl.getVisibility()==View.VISIBLE){
            subParams.put("consignee_phone",phoneEt.getText().toString().trim());
        }
        if (nameRl.getVisibility()==View.VISIBLE){
            subParams.put("consignee",nameEt.getText().toString().trim());
        }

        subParams.put("remark", remarkET.getText().toString().trim());
        // The response goes through ConfirmType, which opens PayActivity when the order is placed.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CONFIRM_ORDER,
                subParams, new NetResponseListener(ConfirmType)));

    }

    @Override
    public void onSelect(String category) {
        // Only the exact label "商家配送" selects merchant delivery (tag 0, full fee and total); any
        // other label switches to pickup (tag 2, no fee, total minus the fee).
        deliveryCategoryTv.setText(category);
        if (category.equals("商家配送")){
            addressRl.setVisibility(View.VISIBLE);
            phoneRl.setVisibility(View.GONE);
            nameRl.setVisibility(View.GONE);
            deliveryRL.setVisibility(View.VISIBLE);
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
            orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount()-mOrderInfo.getDeliveryFee()));
        }

    }

    /**
     * The current community id scopes the building list; the choice comes back through
     * REQUEST_CODE_SELECT_BUILDING.
     */
    private void selectBuilding(){
        Intent turnToBuilding = new Intent(this, SelectBuildingActivity.class);
        turnToBuilding.putExtra("communityId", curCommunityId);
        startActivityForResult(turnToBuilding, REQUEST_CODE_SELECT_BUILDING);
    }

    private void selectUnit(){
        // Without a building, the building field is shaken with a hint and nothing is opened.
        if(TextUtils.isEmpty(mBuilding)){
            ToastUtil.shakeAndToast(this, buildingTV, getString(R.string.hint_select_building));
            return;
        }

        Intent turnToUnit = new Intent(this, SelectUnitActivity.class);
        turnToUnit.putExtra("communityId", curCommunityId);
        turnToUnit.putExtra("building", mBuilding);
        startActivityForResult(turnToUnit, REQUEST_CODE_SELECT_UNIT);
    }


    private void selectDoorNumber() {
        if(TextUtils.isEmpty(mBuilding)){
            ToastUtil.shakeAndToast(this, buildingTV, getString(R.string.hint_select_building));
            return;
        }
        if(TextUtils.isEmpty(mUnit)){
            ToastUtil.shakeAndToast(this, unitTV, getString(R.string.hint_select_unit));
            return;
        }

        Intent turnToNumber = new Intent(this, SelectNumberActivity.class);
        turnToNumber.putExtra("communityId", curCommunityId);
        turnToNumber.putExtra("building", mBuilding);
        turnToNumber.putExtra("unit", mUnit);
        startActivityForResult(turnToNumber, REQUEST_CODE_SELECT_NUMBER);
    }

    private void showDeliveryCategory(){
        // The popup is created on first use with this screen as its select listener; after that
        // each click toggles it between shown and dismissed.
        if (deliveryCategoryPopupWindow==null){
            deliveryCategoryPopupWindow = new DeliveryCategoryPopupWindow(this,deliveryCategoryRl ,deliveryText);
            deliveryCategoryPopupWindow.setOnSelectListener(this);
            deliveryCategoryPopupWindow.show();
        }else if (deliveryCategoryPopupWindow.isShowing()){
            deliveryCategoryPopupWindow.dismiss();
        }else {
            deliveryCategoryPopupWindow.show();
        }
    }

    private void showDeliveryTime(){
        // Created lazily around timeTV and toggled on later clicks.
        if (onlineDeliveryTimePopupWindow==null){
            onlineDeliveryTimePopupWindow = new OnlineDeliveryTimePopupWindow(this,timeTV);
            onlineDeliveryTimePopupWindow.show();
        }else if (onlineDeliveryTimePopupWindow.isShowing()){
            onlineDeliveryTimePopupWindow.dismiss();
        }else {
            onlineDeliveryTimePopupWindow.show();
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_rl://地址选择
            // The value 1 is passed under SELADDRESS to the address screen, which returns its
            // choice under REQUEST_CODE_SHOW_ADDRESS.
            turnToAddress.putExtra(SELADDRESS,1);
		    startActivityForResult(turnToAddress, REQUEST_CODE_SHOW_ADDRESS);
			break;
        case R.id.rl_delivery_category:
            showDeliveryCategory();
            break;
		case R.id.tv_confirm_coupon_sel://代金券选择
            couponTV.getLocationOnScreen(locations);
            // The picker gets the order amount and store id, plus the current coupon's level id
            // when one is already chosen.
            turnToCoupons.putExtra(ORDERPRICE, mOrderInfo.getOrderAmount());
            turnToCoupons.putExtra(STORE_ID, mStoreId);
            if (coupons != null){
                turnToCoupons.putExtra(COUPONSID, coupons.getLevelId());
            }
			startActivityForResult(turnToCoupons, REQUEST_CODE_SHOW_COUPONS);

			break;
		case R.id.rl_dilivery_time://自取时间
			showDeliveryTime();
			break;
		case R.id.tv_cash_rule:
			startActivity(turnToCashRule);
			break;
		case R.id.confirm_submit_tv://确认支付
            confirmOrder();
			break;
		default:
			break;
		}
	}

    /**
     * 获取订单信息
     * @param couponId
     */
    private void getOrderMsg(String couponId) {
        // Rebuilds the preview parameters with the chosen coupon id; the CommitType response
        // re-runs initData with the new amounts.
        orderParams.clear();
        orderParams.put(STORE_ID, mStoreId);
        orderParams.put(USER_ID, UserInfo.getUserInfo().getUserId());
        orderParams.put(COUPONSID, couponId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMIT_ORDER,
                orderParams,new NetResponseListener(CommitType)));
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Canceled pickers return early, so nothing on screen or in state changes.
        if (resultCode != RESULT_OK){
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SELECT_BUILDING:
                if(resultCode == RESULT_OK){
                    mBuilding = intent.getStringExtra("building");
                    buildingTV.setText(mBuilding);
                }
                break;
            case REQUEST_CODE_SELECT_UNIT:
                if(resultCode == RESULT_OK){
                    mUnit = intent.getStringExtra("unit");
                    unitTV.setText(mUnit);
                }
                break;
            case REQUEST_CODE_SELECT_NUMBER:
                if(resultCode == RESULT_OK){
                    mNumber = intent.getStringExtra("number");
                    doorNumberTV.setText(mNumber);
                }
                break;
            case REQUEST_CODE_SHOW_COUPONS:
                // The chosen coupon is stored, and the preview is fetched again with its level id
                // so the amounts include it.
                Bundle couponsbundle = intent.getBundleExtra("couponsbundle");
                coupons = (CashCoupon) couponsbundle.getSerializable("coupons");
                getOrderMsg(coupons.getLevelId());
                logger.debug(coupons);
                break;
            case REQUEST_CODE_SHOW_ADDRESS:
                // The picked address is copied field by field into the existing address object, so
                // confirmOrder sends the new addressId; only the display views are updated, not
                // the contact fields.
                Bundle addressBundle = intent.getBundleExtra("addressbundle");
                DeliveryAddress deliveryAddress = (DeliveryAddress) addressBundle.getSerializable("address");
                address.setAddress(deliveryAddress.getAddress());
                address.setAddressId(deliveryAddress.getAddressId());
                address.setName(deliveryAddress.getName());
                address.setPhone(deliveryAddress.getPhone());
                nameTV.setVisibility(View.VISIBLE);
                phoneTV.setVisibility(View.VISIBLE);
                addressTV.setVisibility(View.VISIBLE);
                nameTV.setText(address.getName());
                phoneTV.setText(address.getPhone());
                addressTV.setText(address.getAddress());
                emptyAddressTV.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }
}
