/*
 * Shows a store order's confirmation screen and submits it. The base activity's LoadConfig fetches
 * a quote (goods, fees, discounts, default address, cart), and initData renders it. The user then
 * picks an address, coupon, delivery category and time slot, and confirmOrder posts the order.
 * Every Netroid request uses one NetResponseListener, tagged with a type string: "confirm" opens
 * payment, "commit" re-renders a new quote after a coupon change, and "DeliveryTimeData" fills the
 * time slots. initView must run before initData and getDeliveryTime, since they write its views
 * and read the mStoreId set in getLoadConfig.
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

/**
 * onClick serves the rows registered in initView, and onSelect receives the choice made in the
 * delivery-category popup.
 */
public class ConfirmPropertyOrderActivity extends LoadingBaseActivity implements View.OnClickListener,
		DeliveryCategoryPopupWindow.onSelectListener {

	// 请求码
	public static final int REQUEST_CODE_SHOW_COUPONS = 133;
	// 同名称跳转
	public static final String COUPONSID = "couponId";
	public static final String USER_ID = "userId";
	public static final String ORDERPRICE = "orderPrice";
	public static final String STORE_ID = "storeId";
	// 跳转地址参数
	public static final String SELADDRESS = "selAddress";
	// 跳转标签
	public static final int REQUEST_CODE_SHOW_ADDRESS = 134;

	// 请求类型
	protected final String ConfirmType = "confirm";
	protected final String CommitType = "commit";
	// 配送时间data请求
	protected final String DeliveryTimeData = "DeliveryTimeData";

	/**
	 * These intents are built once and reused, so extras put on an earlier click stay on them for
	 * later launches.
	 */
	private Intent turnToAddress = new Intent();
	private Intent turnToCoupons = new Intent();
	private Intent turnToCashRule = new Intent();
	private Intent turnToPay = new Intent();

	private View parent;
	
	/**
	 * Started by the confirm button of supportDialog.
	 */
	private Intent turnToNoPay;
	private TextView goodsPriceTV, deliveryTV, couponPriceTV, agreementTV;
	private TextView addressTV, timeTV, shopNameTV, numTV;
	private LoadingDialog loadingDialog;
	// 顶部用户地址
	private TextView nameTV, phoneTV;
	private TextView confirmSubmitTV;

	/**
	 * Latest parsed quote, replaced each time initData runs; onSelect and the coupon click read
	 * its amounts.
	 */
	private ConfirmOrder mOrderInfo;
	private OnlineDeliveryTimePopupWindow onlineDeliveryTimePopupWindow;
	private DeliveryTimePopupWindow deliveryTimePopupWindow;
	// 屏幕坐标
	private int[] locations = new int[2];
	private Dialog supportDialog;
	/**
	 * Shared by getLoadConfig and getOrderMsg; each clears and refills it before use.
	 */
	private ArrayMap<String, Object> orderParams = new ArrayMap<>();

	/**
	 * Starts empty so that confirmOrder's address-id check fails until a default or a chosen
	 * address fills it.
	 */
	private Address address = new Address();

	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;

	private CashCoupon coupons;
	private TextView orderAmountTV;
	private TextView couponTV;
	private RelativeLayout addressRl;
	private RelativeLayout deliveryRL, timeRL;
	private TextView emptyAddressTV;
	private TextView cashRuleTv;
	private RelativeLayout deliveryCategoryRl, nameRl, phoneRl;
	private TextView deliveryCategoryTv;
	private TextView deliveryFlagTv;
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * An empty list makes the rl_delivery_time row show the out-of-hours toast instead of the slot
	 * popup.
	 */
	private List<DeliveryTime> deliveryTimeList = new ArrayList<>();
	private TextView timeTv;
	private String time;
	/**
	 * itemTimes and itemDays are refilled in place, never reassigned, and are handed to
	 * DeliveryTimePopupWindow when it is first created.
	 */
	private List<String> itemTimes = new ArrayList<>();
	private List<String> itemDays = new ArrayList<>();

	private Calendar calendar;
	private String mStoreId;
	private UserInfo mUserInfo;
	/**
	 * Submission parameters reused across submits; keys are overwritten on each call, never
	 * cleared.
	 */
	private HashMap<String, Object> subParams = new HashMap<>();
	private TextView shopBenefitTV;
	private EditText phoneEt, nameEt;
    private EditText remarkET;
    //常规下单
	private LinearLayout communityNameLL;
	private LinearLayout houseDetailLL;
	private TextView communityNameTV, buildingTV, unitTV, doorNumberTV;
	/**
	 * curCommunityId comes from the launching intent and is forwarded as "communityId" to the
	 * building, unit and door-number pickers.
	 */
	private String curCommunityId, curCommunityName;
	private String mBuilding, mUnit, mNumber;
	private Integer isDelivery;
	private String deliveryText;

	/**
	 * Request codes for the three house pickers, handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_BUILDING = 5;
	private static final int REQUEST_CODE_SELECT_UNIT = 6;
	private static final int REQUEST_CODE_SELECT_NUMBER = 7;

	@Override
	protected LoadConfig getLoadConfig() {
		// mStoreId set here is read later by getDeliveryTime, confirmOrder and getOrderMsg, so
		// this must run before them.
		orderParams.clear();
		mStoreId = getIntent().getStringExtra("storeId");
		mUserInfo = UserInfo.getUserInfo();
		orderParams.put(STORE_ID, mStoreId);
		orderParams.put(USER_ID, mUserInfo.getUserId());
		// Pairs the screen title with the commit-order URI and these params; the JSON reply
		// arrives in onLoadFinish.
		return new LoadConfig(getString(R.string.module_confirm_order), AppConfig.NetWork.URI_COMMIT_ORDER, orderParams);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
		// The layout must be set before initView looks up its views, and initView must precede
		// initData, which writes into them.
		setContentView(R.layout.activity_confirm_property_order);
		((ICApp) getApplicationContext()).allAct.add(this);
		((ICApp) getApplicationContext()).payAct.add(this);
		initView();
		// Asynchronous: the slot lists stay empty until the DeliveryTimeData reply arrives.
		getDeliveryTime();
		initSupportDialog();
		initData(response);
	}

	private void initView() {

		turnToNoPay = new Intent(this, MyorderActivity.class);
		turnToAddress.setClass(this, DeliveryAddressActivity.class);
		turnToCoupons.setClass(this, CashCouponActivity.class);
		turnToPay.setClass(this, PayActivity.class);
		turnToCashRule.setClass(this, CashRuleActivity.class);

		mImageLoader = ImageLoader.getInstance();
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				// URI为空时显示的图片
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				// 图片加载失败图片
				.showImageOnFail(R.mipmap.ic_empty_img)
				// 设置图片下载后是否缓存本地
				.cacheOnDisc(true)
				// 圆角半径为0
				.displayer(new RoundedBitmapDisplayer(0)).build();
		mLayoutInflater = LayoutInflater.from(this);

		cashRuleTv = (TextView) findViewById(R.id.tv_cash_rule);
		cashRuleTv.setOnClickListener(this);

		// 名称，手机号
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

		// Prefilled with the user's own phone; initData overwrites it when the quote carries a
		// default address.
		phoneEt.setText(UserInfo.getUserInfo().getUserPhone());

		remarkET = (EditText) findViewById(R.id.et_remark);

		//常规
		communityNameLL = (LinearLayout) findViewById(R.id.community_name_ll);
		houseDetailLL = (LinearLayout) findViewById(R.id.house_detail_ll);
		communityNameTV = (TextView) findViewById(R.id.select_community_tv);
		buildingTV = (TextView) findViewById(R.id.building_tv);
		unitTV = (TextView) findViewById(R.id.unit_tv);
		doorNumberTV = (TextView) findViewById(R.id.door_number_tv);
		curCommunityId = getIntent().getStringExtra("curCommunityId");
		curCommunityName = getIntent().getStringExtra("curCommunityName");
		isDelivery = getIntent().getIntExtra("isDelivery", 0);
		deliveryText = getIntent().getStringExtra("deliveryText");

		// Both branches hide the community and house rows; the only difference is that the
		// community name text is set when an id was passed.
		if(curCommunityId != null){
			communityNameTV.setText(curCommunityName);
			communityNameLL.setVisibility(View.GONE);
			houseDetailLL.setVisibility(View.GONE);

		}else {
			communityNameLL.setVisibility(View.GONE);
			houseDetailLL.setVisibility(View.GONE);
		}

		// Pickers chain building, then unit, then door number; selectUnit and selectDoorNumber
		// refuse to open until the earlier choices exist.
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

	/** 开始渲染数据 **/
	private void initData(JSONObject response) {
		try {
			// A reply with success false opens supportDialog, which either opens the order list or
			// closes this screen.
			boolean success = response.getBoolean("success");
			if (success) {
				logger.debug(response);
				JSONObject data = response.getJSONObject("data");
				mOrderInfo = JsonUtil.toBean(data, ConfirmOrder.class);
				// 优先加载收货地址
				if(data.isNull("defaultAddress")) {
					emptyAddressTV.setVisibility(View.VISIBLE);
				} else {
					address = JsonUtil.toBean(data.getJSONObject("defaultAddress"), Address.class);
					if (TextUtils.isEmpty(address.getAddressId())) {
						// 没有默认地址
						emptyAddressTV.setVisibility(View.VISIBLE);
					} else {
						// 有地址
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
				// 加载商品总价、运费、优惠券金额和商家优惠、订单总额
				goodsPriceTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getGoodsAmount()));
				deliveryTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getDeliveryFee()));
				orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount()));
				// Combines the coupon and shop discounts; e.g. a coupon of 5.00 and a shop
				// discount of 3.00 show "-8.00".
				couponTV.setText("-" + MoneyUtil.format2Decimal(mOrderInfo.getCouponAmount()+mOrderInfo.getPreferentialAmount()));
				shopBenefitTV.setText("-" + MoneyUtil.format2Decimal(mOrderInfo.getPreferentialAmount()));
				couponPriceTV.setText("-" + MoneyUtil.format2Decimal(mOrderInfo.getCouponAmount()));

				deliveryCategoryTv.setText(deliveryText);
				// Tag 0 is the category code for merchant delivery; onSelect switches it to 2 for
				// pickup, and confirmOrder sends it as deliveryCategory.
				deliveryCategoryTv.setTag(0);

				// Runs after initView set a click listener, which had made the row clickable, so
				// taps on the category row no longer reach onClick.
				deliveryCategoryRl.setClickable(false);
				// 加载商品列表
				List<Cart> items = JsonUtil.toBeanList(data.getJSONArray("carts"), Cart.class);
				// Cleared first because initData runs again for every coupon re-quote.
				goodsLL.removeAllViews();
				ImageView iv;
				View view;
				// Sums the quantity of every cart item, not a count of rows.
				int totalQuantity = 0;
				// The first four items get thumbnails, the fifth adds one "more" view, and the
				// rest are only counted; e.g. seven items of quantity 2 show four thumbnails plus
				// the more view, with a total of 14.
				for (int i = 0; i < items.size(); i++) {
					totalQuantity += items.get(i).getQuantity();
					if (i < 4) {
						view = mLayoutInflater.inflate(R.layout.item_order_goods, null);
						iv = (ImageView) view.findViewById(R.id.miv_order_goods);
						mImageLoader.displayImage(items.get(i).getGoodsIconUrl(), iv,
								mDisplayImageOptions);
						goodsLL.addView(view);
					} else if (i == 4) {
						view = mLayoutInflater.inflate(R.layout.item_order_goods_more, null);
						goodsLL.addView(view);
					}
				}
				numTV.setText(getString(R.string.confirm_goods_amount, "" + totalQuantity));
				confirmSubmitTV.setOnClickListener(this);
				calendar = Calendar.getInstance();
				// Adds 30 minutes before formatting the date only; e.g. at 23:45 the next day's
				// date is shown.
				calendar.add(Calendar.MINUTE, 30);
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				timeTV.setText(format.format(calendar.getTime()));
			} else {
				supportDialog.show();
			}
		} catch (JSONException e) {
			// A malformed reply is only printed, leaving the views filled so far.
			e.printStackTrace();
		}
	}

	/**
	 * Adds the current date as yyyy-MM-dd to itemDays.
	 */
	private void addTodayToItemDays() {
		Date dt = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dt);

		Date today = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = sdf.format(today);
		itemDays.add(todayDate);
	}

	/** 获取配送时间 **/
	private void getDeliveryTime() {
		// itemDays ends up holding exactly one entry, today's date, since this is the only place
		// that fills it.
		itemDays.clear();
		addTodayToItemDays();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(new Date());
		params.clear();
		params.put("storeId", mStoreId);
		// Always asks with category 0 and the current HH:mm, e.g. "14:05", whatever category is
		// chosen later.
		params.put("category", 0);
		params.put("time", time);
		JsonObjectPostRequest post = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_DELIVERY_TIME, params,
				new NetResponseListener(DeliveryTimeData));

		Netroid.addRequest(post);
	}

	// 垫付订单未支付提示
	private void initSupportDialog() {
		// Builds the prompt shown when a quote reply has success false; both buttons finish this
		// activity.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV = (TextView) view.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
		cancelTV.setText("取消");
		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				supportDialog.dismiss();
				ConfirmPropertyOrderActivity.this.finish();
			}
		});
		TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(turnToNoPay);
				supportDialog.dismiss();
				ConfirmPropertyOrderActivity.this.finish();
			}
		});
		contentTV.setText("您有一笔垫付订单尚未支付!");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back or an outside tap dismisses only the dialog and leaves this screen open.
		builder.setCancelable(true);
		builder.setView(view);
		supportDialog = builder.create();
	}

	private void confirmOrder() {
		// 判断地址
			if (TextUtils.isEmpty(address.getAddressId()) && addressRl.getVisibility() == View.VISIBLE) {
				ToastUtil.shakeAndToast(this, emptyAddressTV,"请选择收货地址");
				return;
			}
			if (phoneRl.getVisibility() == View.VISIBLE) {
				// Only the ends are trimmed, so "13800138000" passes, while inner spaces count
				// toward the 11 characters.
				if (TextUtils.isEmpty(phoneEt.getText().toString().trim()) || phoneEt.getText().toString().trim().length() != 11) {
					ToastUtil.shakeAndToast(this, phoneEt, "请输入正确的联系电话");
					return;
				}
			}

		  if (nameRl.getVisibility() == View.VISIBLE) {
			 if (TextUtils.isEmpty(nameEt.getText().toString().trim()) ) {
				 ToastUtil.shakeAndToast(this, nameEt, "请输入联系姓名");
				return;
			 }
		 }

		// timeTv is never written in this activity; it is handed to DeliveryTimePopupWindow.
		if (TextUtils.isEmpty(timeTv.getText().toString().trim())) {
			ToastUtil.shakeAndToast(this, timeTv, "请选择配送时间");
			return;
		}
		time = timeTv.getText().toString().trim();

		// An explicit null key tells the request that no coupon was chosen.
		if (coupons != null) {
			subParams.put(COUPONSID, coupons.getLevelId());
		}else {
			subParams.put(COUPONSID, null);
		}
		subParams.put(USER_ID, UserInfo.getUserInfo().getUserId());
		subParams.put(STORE_ID, mStoreId);
		subParams.put("deliveryTime", time);
		// The tag is 0 or 2, turned into an Integer through its string form.
		subParams.put("deliveryCategory", Integer.valueOf(deliveryCategoryTv.getTag() + ""));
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
		// The reply takes the ConfirmType branch of onSuccess, which opens PayActivity.
		JsonObjectPostRequest post = new JsonObjectPostRequest(AppConfig.NetWork.URI_CONFIRM_ORDER, subParams,
				new NetResponseListener(ConfirmType));
		Netroid.addRequest(post);
	}

	@Override
	public void onSelect(String content) {
		// "商家配送" (merchant delivery) shows the address row; any other choice is treated as pickup,
		// which needs a name and phone instead.
		deliveryCategoryTv.setText(content);
		// 根据配送方式切换显示内容
		if (content.equals("商家配送")) {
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
			// Pickup drops the fee from the shown total; e.g. a real amount of 25.00 with a 5.00
			// fee shows 20.00.
			orderAmountTV.setText(MoneyUtil.format2Decimal(mOrderInfo.getRealAmount() - mOrderInfo.getDeliveryFee()));
		}
	}

	/**
	 * 选择楼宇
	 **/
	private void selectBuilding() {
		Intent intent = new Intent(this, SelectBuildingActivity.class);
		intent.putExtra("communityId", curCommunityId);
		startActivityForResult(intent, REQUEST_CODE_SELECT_BUILDING);
	}

	/**
	 * 选择单元
	 **/
	private void selectUnit() {
		// The unit picker needs the building already chosen, since it receives both the community
		// id and the building.
		if (TextUtils.isEmpty(mBuilding)) {
			ToastUtil.shakeAndToast(this, buildingTV, getString(R.string.hint_select_building));
			return;
		}
		Intent intent = new Intent(this, SelectUnitActivity.class);
		intent.putExtra("communityId", curCommunityId);
		intent.putExtra("building", mBuilding);
		startActivityForResult(intent, REQUEST_CODE_SELECT_UNIT);
	}

	/**
	 * 选择门牌号
	 **/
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

	/**
	 * Created lazily on the first tap, then toggled between shown and dismissed.
	 */
	private DeliveryCategoryPopupWindow deliveryCategoryPopupWindow;

	private void showDeliveryCategory() {
		if (deliveryCategoryPopupWindow == null) {
			deliveryCategoryPopupWindow = new DeliveryCategoryPopupWindow(this, deliveryCategoryRl,deliveryText);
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

	private void showDeliveryTime() {
		if (onlineDeliveryTimePopupWindow == null) {
			// This popup is bound to timeTV, the date text, not to timeTv, the slot text that
			// confirmOrder reads.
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

	private void showDeliveryTimePop() {
		if (deliveryTimePopupWindow == null) {
			// Takes the slot lists as they exist at first creation; later taps reuse the same
			// popup.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_delivery_category:
			showDeliveryCategory();
			break;
		case R.id.rl_dilivery_time:
			showDeliveryTime();
			break;
		case R.id.rl_delivery_time:
			// The list is empty both before the slot reply arrives and when the store returns no
			// slots.
			if (deliveryTimeList.size() > 0) {
				showDeliveryTimePop();
			} else {
				ToastUtil.toast(this, "超出营业时间");
			}
			break;
		case R.id.address_rl:
			/** 地址被点击 **/
			turnToAddress.putExtra(SELADDRESS, 1);
			startActivityForResult(turnToAddress, REQUEST_CODE_SHOW_ADDRESS);
			break;
		case R.id.tv_confirm_coupon_sel:
			/** 优惠券按钮被点击 **/
			couponTV.getLocationOnScreen(locations);
			// The coupon list receives the order amount and store, plus the current coupon id when
			// one is already chosen.
			turnToCoupons.putExtra(ORDERPRICE, mOrderInfo.getOrderAmount());
			turnToCoupons.putExtra(STORE_ID, mStoreId);
			if (coupons != null) {
				turnToCoupons.putExtra(COUPONSID, coupons.getLevelId());
			}
			startActivityForResult(turnToCoupons, REQUEST_CODE_SHOW_COUPONS);
			break;
		case R.id.tv_cash_rule:
			startActivity(turnToCashRule);
			break;
		case R.id.confirm_submit_tv:
			confirmOrder();
			break;
		}
	}

	private void getOrderMsg(String couponId) {
		// Re-requests the quote from the same URI as the initial load, now with the coupon id; the
		// CommitType reply is rendered by initData.
		orderParams.clear();
		orderParams.put(STORE_ID, mStoreId);
		orderParams.put(USER_ID, UserInfo.getUserInfo().getUserId());
		orderParams.put(COUPONSID, couponId);
		JsonObjectPostRequest post = new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMIT_ORDER, orderParams,
				new NetResponseListener(CommitType));

		Netroid.addRequest(post);
	}

	/**
	 * 选择结果返回数据
	 **/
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

				// The coupon arrives serialized in "couponsbundle" under "coupons", and its level
				// id drives the new quote.
				Bundle couponsbundle = data.getBundleExtra("couponsbundle");
				coupons = (CashCoupon) couponsbundle.getSerializable("coupons");
				getOrderMsg(coupons.getLevelId());
				logger.debug(coupons);
				break;
			case ConfirmPropertyOrderActivity.REQUEST_CODE_SHOW_ADDRESS:
				// Copied field by field into the existing address, which gives it the id that
				// confirmOrder checks; unlike initData, phoneEt and nameEt are left unchanged.
				Bundle bundle = data.getBundleExtra("addressbundle");
				DeliveryAddress selAddress = (DeliveryAddress) bundle.getSerializable("address");
				address.setAddress(selAddress.getAddress());
				address.setAddressId(selAddress.getAddressId());
				address.setName(selAddress.getName());
				address.setPhone(selAddress.getPhone());

				nameTV.setVisibility(View.VISIBLE);
				phoneTV.setVisibility(View.VISIBLE);
				addressTV.setVisibility(View.VISIBLE);
				nameTV.setText(address.getName());
				phoneTV.setText(address.getPhone());
				addressTV.setText(address.getAddress());
				emptyAddressTV.setVisibility(View.GONE);
				break;
			}
		}
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Fixed at construction, so one listener instance handles just one kind of reply.
		 */
		private String type;

		public NetResponseListener(String typeParam) {
			type = typeParam;
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections get the check-network toast; every other error gets
			// the generic failure toast.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(ConfirmPropertyOrderActivity.this.getApplicationContext(), R.string.warn_check_network);
			} else {
				ToastUtil.toast(ConfirmPropertyOrderActivity.this.getApplicationContext(), R.string.warn_request_fail);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The loading dialog opens when each request starts and closes in onFinish.
			loadingDialog.show();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					logger.debug(response);
					if (TextUtils.equals(type, ConfirmType)) {
						Order item = JsonUtil.toBean(response.getJSONObject("data"), Order.class);
						turnToPay.putExtra("payAmount", item.getRealAmount());
						turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
						turnToPay.putExtra("refEntityId", item.getOrderId());
						// Any nonzero welfare flag becomes true for PayActivity.
						turnToPay.putExtra("isSupportWelfare", item.getIsSupportWelfare()!=0);
						startActivity(turnToPay);
					} else if (TextUtils.equals(type, CommitType)) {
						// Re-renders everything, which also resets the category text to
						// deliveryText and its tag to 0.
						initData(response);
					} else if (TextUtils.equals(type, DeliveryTimeData)) {
						// Both lists are cleared before refilling, and itemTimes keeps the same
						// order as deliveryTimeList.
						deliveryTimeList.clear();
						itemTimes.clear();
						deliveryTimeList.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), DeliveryTime.class));
						for (int i = 0; i < deliveryTimeList.size(); i++) {
							itemTimes.add(deliveryTimeList.get(i).getTime());
						}
					}
				} else {
					// On failure the server's "msg" text is shown as it is.
					ToastUtil.toast(ConfirmPropertyOrderActivity.this.getApplicationContext(), response.getString("msg"));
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

	/**
	 * Filled by initData with up to four thumbnails plus an optional "more" view.
	 */
	private LinearLayout goodsLL;
}
