/*
 * Shows the confirmation screen for one presale item and submits it as an order. The item and the
 * store arrive as serializable intent extras, and `initView` fills the views from them. The plus
 * and minus buttons change `curNum` and recompute `orderAmount`. Submitting posts the user, store,
 * goods, quantity and amount to the confirm-order endpoint, and `JsonResonseListener` shows a
 * loading dialog while the request runs. On a successful reply the listener starts `PayActivity`
 * through the shared `turnToPay` intent, with the returned order's amount and id.
 */
package com.sydanix.icommunity.ui.shopping.prePurchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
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
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约购订单确认
 * 
 */
public class ConfirmBookingOrderActivity extends BaseActivity {
	
	private TextView deliveryCategoryTV;
	private TextView storeNameTV;
	private TextView goodsNameTV;
	private TextView unitPriceTV;
	private TextView orderAmountTV;
	private CircleImageView storeCIV;
	private ImageView goodsIV;
	private TextView deleteTV;
	private TextView curNumTV;
	private TextView addTV;
	private TextView commitTV;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	
	private LoadingDialog loadingDialog;
	
	private ListStorePresale storePresale;
	private StoreInfo storeInfo;
	private Map<String,Object> params;
	public static final String USER_ID = "userId";
	public static final String STORE_ID = "storeId";
	
	/**
	 * Quantity being ordered. It starts at 1 and can never drop below 1 from the UI, because the
	 * minus button is hidden once the count reaches 1.
	 */
	private int curNum = 1;
	/**
	 * Total shown on screen, kept equal to `curNum` times the presale unit price after every
	 * change.
	 */
	private int orderAmount;
	/**
	 * One intent shared by every submission. Each successful reply overwrites its extras before it
	 * is started again.
	 */
	private Intent turnToPay = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_booking_order);
		((ICApp) getApplicationContext()).allAct.add(this);
		((ICApp) getApplicationContext()).payAct.add(this);
		setTitle("订单结算");
		this.params = new HashMap<String, Object>();
		//从待定页面获取预购对象，商品详情对象
		storePresale = (ListStorePresale) getIntent().getSerializableExtra("presaleList");
		// Both extras must be present, because `initView` dereferences `storePresale` and
		// `storeInfo` directly.
		storeInfo = (StoreInfo) getIntent().getSerializableExtra("storeInfo");
		initView();
		
	}
	
	/**
	 * 界面初始化
	 */
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		// 初始化图片加载器
		mImageLoader = ImageLoader.getInstance();
		// Empty or failed image URIs fall back to the same placeholder, and loaded images are
		// cached both in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.showImageForEmptyUri(R.mipmap.ic_empty_img)
			.showImageOnFail(R.mipmap.ic_empty_img)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		
		//构建意图
		turnToPay.setClass(ConfirmBookingOrderActivity.this, PayActivity.class);
		
		deliveryCategoryTV= (TextView) findViewById(R.id.tv_confirm_delivery_category);
		storeNameTV= (TextView) findViewById(R.id.tv_order_store_name);
		goodsNameTV= (TextView) findViewById(R.id.goods_name_tv);
		unitPriceTV= (TextView) findViewById(R.id.price_tv);
		orderAmountTV= (TextView) findViewById(R.id.order_amount_tv);
		
		storeCIV= (CircleImageView) findViewById(R.id.civ_order_store);
		goodsIV= (ImageView) findViewById(R.id.goods_iv);
		
		deleteTV= (TextView) findViewById(R.id.delete_tv);
		curNumTV= (TextView) findViewById(R.id.buy_num_tv);
		addTV= (TextView) findViewById(R.id.add_tv);
		commitTV= (TextView) findViewById(R.id.confirm_submit_tv);
		
		//为页面填充相关数据
		mImageLoader.displayImage(storeInfo.getIconUrl(),storeCIV, mImageOptions);
		mImageLoader.displayImage(storePresale.getResIcon(), goodsIV, mImageOptions);
		
		// When the store gives no delivery text, the label falls back to the pick-up-at-store
		// wording.
		if (TextUtils.isEmpty(storeInfo.getDeliveryText())) {
			deliveryCategoryTV.setText("到店自取");
		} else {
			deliveryCategoryTV.setText(storeInfo.getDeliveryText());
		}
		storeNameTV.setText(storeInfo.getName());
		goodsNameTV.setText(storePresale.getName());
		unitPriceTV.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(storePresale.getPrice()));
		
		curNumTV.setText(curNum + "");
		// The initial count is 1, so the minus button starts hidden.
		if (curNum <= 1) {
			deleteTV.setVisibility(View.GONE);
		}
		// For example, with a quantity of 3 and a unit price of 500, the amount is 1500, which is
		// then formatted through `MoneyUtil.format2Decimal`.
		orderAmount = curNum * storePresale.getPrice();
		orderAmountTV.setText(MoneyUtil.format2Decimal(orderAmount));
		deleteTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//实现减少份数的功能，并且更改金额
				curNum --;
				// The button is hidden as soon as the count reaches 1, so a further tap cannot
				// push the count to 0.
				if (curNum <= 1) {
					deleteTV.setVisibility(View.GONE);
				}
				curNumTV.setText(curNum + "");
				orderAmount = curNum * storePresale.getPrice();
				orderAmountTV.setText(MoneyUtil.format2Decimal(orderAmount));
			}
		});
		
		addTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//实现增加份数的功能，并且更改金额
				curNum ++;
				// After any increment the count is at least 2, so the minus button is shown again.
				if (curNum > 1) {
					deleteTV.setVisibility(View.VISIBLE);
				}
				curNumTV.setText(curNum + "");
				orderAmount = curNum * storePresale.getPrice();
				orderAmountTV.setText(MoneyUtil.format2Decimal(orderAmount));
			}
		});
		
		commitTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//提交订单到服务器
				confirmOrder();
			}
		});
		
	}
	
	/**
	 * 提交订单信息到服务器
	 */
	private void confirmOrder() {
		
		//组织参数 ，用户id，店铺id，商品id，购买份数，金额，联系电话，姓名，配送方式
		params.clear();
		// `params` is one reusable map, and it is cleared at the start of each submission so no
		// keys carry over from an earlier one.
		params.put("userId", UserInfo.getUserInfo().getUserId());
		params.put("storeId", storeInfo.getStoreId());
		params.put("goodsId", storePresale.getGoodsId());
		// The quantity is read back from the on-screen text, which each button handler keeps in
		// sync with `curNum`.
		params.put("quantity", Integer.valueOf(curNumTV.getText().toString().trim()));
		// The amount is parsed from the formatted on-screen text, passed with 100 to
		// `MoneyUtil.mul`, and cast to int, which drops any fractional part.
		params.put("orderAmount", (int)(MoneyUtil.mul(Double.valueOf(orderAmountTV.getText().toString()), 100)));
		params.put("userPhone",UserInfo.getUserInfo().getUserPhone());
		params.put("userName",UserInfo.getUserInfo().getRealName());
		// Sent as the fixed value 2, whatever delivery text is displayed.
		params.put("deliveryCategory", 2);
		// The request runs asynchronously. The outcome is handled only in `JsonResonseListener`,
		// so this method returns before any reply arrives.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PROPERTY_CONFIRM_ORDER, params, new JsonResonseListener()));
	}
	
	/**
	 * Shows the loading dialog before the request and dismisses it in `onFinish`. It either hands
	 * a successful order to the payment screen or reports the failure in a toast.
	 */
	private class JsonResonseListener extends BasicResponseListener<JSONObject> {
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
		public void onSuccess(JSONObject response) {
			try {
				// Only a true `success` flag leads to payment. A false flag shows the server's
				// `msg` text instead.
				if (response.getBoolean("success")) {
					logger.debug(response);
					JSONObject dataObject = response.getJSONObject("data");
					Order preOrder = JsonUtil.toBean(dataObject, Order.class);
					turnToPay.putExtra("payAmount", preOrder.getRealAmount());
					turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
					turnToPay.putExtra("refEntityId", preOrder.getOrderId());
					// Any nonzero value from the order becomes true for the payment screen.
					turnToPay.putExtra("isSupportWelfare", preOrder.getIsSupportWelfare() != 0);
					startActivity(turnToPay);
				} else {
					ToastUtil.toast(getApplicationContext(), response.getString("msg"));
				}
			} catch (JSONException e) {
				// A reply missing an expected field is only printed, and the payment screen is not
				// opened.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts and missing connections get the check-network warning, and every other
			// failure gets the generic request-failed warning.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);

			} else {
				ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
			}
		}
	}
}
