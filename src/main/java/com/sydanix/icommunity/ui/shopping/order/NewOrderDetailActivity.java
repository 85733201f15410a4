/*
 * Shows one shopping order's details and lets the user confirm the order as complete. The first
 * load is described by getLoadConfig; onLoadFinish then inflates the layout, binds the views in
 * initView and renders the JSON reply in setData. Later requests (the confirm call and the reload
 * after it) are posted with Netroid and answered by NetResponseListener, whose request type
 * decides whether a reply is rendered or treated as a confirm result. All requests share the
 * single params map, and each caller clears it before filling it. A loading dialog is shown and
 * dismissed around every Netroid request.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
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
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RefreshOrderEvent;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.widget.FollowListView;
import com.sydanix.icommunity.widget.adapter.FollowListAdapter;
import com.sydanix.icommunity.widget.adapter.OrderDetailGoodsAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class NewOrderDetailActivity extends LoadingBaseActivity {

	/**
	 * Intent extra key for the order id; the same string is also used as the parameter name in the
	 * detail request.
	 */
	public static final String ORDER_ID = "orderId";

	private Order order;

	private TextView storeNameTv, statusTv, payTypeTv, tradeTimeTv, orderNumTv,
			couponAmountTv, settleTv, receiverTv, receiverPhoneTv, deliveryTimeTv,
			deliveryAddressTv, confirmTv, remarkTV, deliveryCategoryTv;

	private FollowListAdapter followListAdapter;

	private FollowListView followLv;

	private ListViewForScrollView goodsLSV;

	private OrderDetailGoodsAdapter orderDetailGoodsAdapter;

	private LinearLayout deliveryInfoLl;

	private RelativeLayout confirmRl, deliveryTimeRl, receiverRl, addressRl;

	private LoadingDialog loadingDialog;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mImageOptions;

	private ImageView callIv;

	/**
	 * Request parameters shared by getLoadConfig, getOrderData and doConfirm; each caller clears
	 * it first so that keys from an earlier request do not carry into the next one.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

	private CircleImageView storeCiv;

	/**
	 * Tags given to NetResponseListener so that onSuccess can tell a confirm reply from order
	 * data.
	 */
	protected final int REQUEST_TYPE_CONFIRM = 0,// 确认订单(完成)
			REQUEST_TYPE_ORDER = 1;// 获取订单数据

	@Override
	protected LoadConfig getLoadConfig() {
		// Rebuilds the map with only the order id from the launching intent, and returns it with
		// the page title and the detail URI.
		params.clear();
		String orderId = getIntent().getStringExtra(ORDER_ID);
		params.put(ORDER_ID, orderId);
		return new LoadConfig("订单详情", AppConfig.NetWork.URI_GET_ORDER_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) throws Exception {
		// The layout must be set before initView, because every findViewById call there searches
		// it, and setData needs those bound views.
		setContentView(R.layout.activity_new_order_detail);
		initView();
		setData(result);
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);

		mImageLoader = ImageLoader.getInstance();
		// Options shared by the store icon and the goods adapter: a placeholder for empty or
		// failing URIs, in-sample scaling and RGB_565 to reduce bitmap memory, and caching in
		// memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).build();

		storeNameTv = (TextView) findViewById(R.id.tv_order_store_name);
		callIv = (ImageView) findViewById(R.id.iv_order_call);
		statusTv = (TextView) findViewById(R.id.tv_order_status);
		payTypeTv = (TextView) findViewById(R.id.tv_order_pay_type);
		tradeTimeTv = (TextView) findViewById(R.id.tv_order_trade_time);
		orderNumTv = (TextView) findViewById(R.id.tv_order_num);
		goodsLSV = (ListViewForScrollView) findViewById(R.id.lsv_order_goods);
		couponAmountTv = (TextView) findViewById(R.id.tv_order_coupon_amount);
		settleTv = (TextView) findViewById(R.id.tv_order_settle);
		receiverTv = (TextView) findViewById(R.id.tv_order_receiver);
		receiverPhoneTv = (TextView) findViewById(R.id.tv_order_receiver_phone);
		deliveryTimeTv = (TextView) findViewById(R.id.tv_order_delivery_time);
		deliveryAddressTv = (TextView) findViewById(R.id.tv_order_delivery_address);
		confirmTv = (TextView) findViewById(R.id.tv_order_confirm);
		followLv = (FollowListView) findViewById(R.id.lv_order_follow);
		deliveryInfoLl = (LinearLayout) findViewById(R.id.ll_order_delivery_info);
		confirmRl = (RelativeLayout) findViewById(R.id.rl_order_confirm);

		storeCiv = (CircleImageView) findViewById(R.id.civ_order_store);

		deliveryTimeRl = (RelativeLayout) findViewById(R.id.rl_delivery_time);

		deliveryCategoryTv = (TextView) findViewById(R.id.tv_delivery_category);

		receiverRl = (RelativeLayout) findViewById(R.id.rl_receiver);
		addressRl = (RelativeLayout) findViewById(R.id.rl_address);

		remarkTV = (TextView) findViewById(R.id.tv_remark);
	}

	/**
	 * 获取订单数据
	 */
	private void getOrderData() {
		// Requests the same order the page was opened with; the reply reaches setData through
		// NetResponseListener and redraws the page.
		params.clear();
		String orderId = getIntent().getStringExtra(ORDER_ID);
		params.put(ORDER_ID, orderId);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ORDER_DETAIL, params,
				new NetResponseListener(REQUEST_TYPE_ORDER)));
	}

	/**
	 * 打电话
	 */
	private void callPhone(final String phone) {
		// Asks before dialing, because ACTION_CALL places the call directly and needs the
		// platform's call permission.
		new AlertDialog.Builder(this)
				.setTitle("呼叫:" + phone)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 设置数据
	 * 
	 * @param result
	 */
	private void setData(JSONObject result) {
		try {
			logger.error(result);
			// Only a reply whose success is true is rendered; otherwise the server's msg is
			// toasted and the views keep their earlier content.
			if (result.getBoolean("success")) {
				order = JsonUtil.toBean(result.getJSONObject("data"), Order.class);
				// Delivery categories 0 and 1 get fixed labels. Category 2 uses the order's
				// deliveryText, or a default pickup label when that text is empty, and hides the
				// receiver and address rows. Any other value leaves the label unchanged.
				if (order.getDeliveryCategory() == 0) {
					deliveryCategoryTv.setText("商家配送");
				} else if (order.getDeliveryCategory() == 1) {
					deliveryCategoryTv.setText("预约配送");
				} else if (order.getDeliveryCategory() == 2) {
					if (TextUtils.isEmpty(order.getDeliveryText())) {
						deliveryCategoryTv.setText("到店自取");
					} else {
						deliveryCategoryTv.setText(order.getDeliveryText());
					}
					receiverRl.setVisibility(View.GONE);
					addressRl.setVisibility(View.GONE);
				}
				// For any category other than 0, 3 or 4, the delivery block becomes INVISIBLE (it
				// keeps its space) and one extra line is appended to the goods list: labelled with
				// scan_pay_tag, priced at the order amount, quantity 1. The follow list is then
				// not filled. Example: category 1 with orderAmount 25 gives one line of 25 × 1.
				if (order.getCategory() != 0 && order.getCategory() != 3 && order.getCategory() != 4) {
					deliveryInfoLl.setVisibility(View.INVISIBLE);
					Goods goods = new Goods();
					goods.setName(getResources().getString(R.string.scan_pay_tag)).setPrice(order.getOrderAmount()).setCartQuantity(1);
					order.getGoodsList().add(goods);
				} else {
					// Detaches the old adapter before a new one is built from the order's status
					// list, so a reload replaces the follow list instead of reusing the old data.
					followLv.setAdapter(null);
					followListAdapter = null;
					followListAdapter = new FollowListAdapter(this, order.getGoodsOrderStatuses());
					followLv.setAdapter(followListAdapter);
				}
				// Confirm is offered only when orderStatus equals 23. The click reads the order
				// field when it fires, so it confirms whichever order was rendered last.
				if (order.getOrderStatus() == 23) {
					confirmTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doConfirm(order.getOrderId());
						}
					});
				} else {
					// INVISIBLE rather than GONE, so the confirm row still takes up its space in
					// the layout.
					confirmRl.setVisibility(View.INVISIBLE);
				}

				mImageLoader.displayImage(order.getIconUrl(), storeCiv, mImageOptions);
				storeNameTv.setText(order.getStoreName());
				statusTv.setText(order.getOrderStatusText());
				payTypeTv.setText(order.getPayChannelText());
				tradeTimeTv.setText(order.getCreateTime());
				orderNumTv.setText(order.getOrderNum());
				couponAmountTv.setText("\u00a5" + MoneyUtil.format2Decimal(order.getCouponPreferentialAmount()));
				settleTv.setText("合计\u00a5" + MoneyUtil.format2Decimal(order.getRealAmount()));
				receiverTv.setText(order.getName());
				receiverPhoneTv.setText(order.getUserPhone());
				remarkTV.setText(order.getRemark());
				// Category 0 hides the delivery time row; every other category shows deliveryTime.
				if (order.getDeliveryCategory() == 0) {
					deliveryTimeRl.setVisibility(View.GONE);
				} else {
					deliveryTimeTv.setText(order.getDeliveryTime());
				}
				deliveryAddressTv.setText(order.getAddress());

				// The goods adapter is created only on the first render; later calls keep the
				// existing adapter and the list it was given.
				if (orderDetailGoodsAdapter == null) {
					orderDetailGoodsAdapter = new OrderDetailGoodsAdapter(order.getGoodsList(),
							NewOrderDetailActivity.this, mImageLoader, mImageOptions);
					goodsLSV.setAdapter(orderDetailGoodsAdapter);
				}
				// The listener is replaced on every render. It dials order.getPhone(), which is a
				// different value from the getUserPhone number shown in the receiver row.
				callIv.setOnClickListener(null);
				callIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callPhone(order.getPhone());
					}
				});
			} else {
				ToastUtil.toast(NewOrderDetailActivity.this, result.getString("msg"));
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * 确认订单
	 * 
	 * @param orderId
	 */
	private void doConfirm(String orderId) {
		// Sends only the order id in the shared map; the reply is handled as REQUEST_TYPE_CONFIRM.
		params.clear();
		params.put("orderId", orderId);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ORDER_CONFIRM_SAVE, params,
				new NetResponseListener(REQUEST_TYPE_CONFIRM)));
	}

	/**
	 * Handles replies for both request types. It shows the loading dialog before a request and
	 * dismisses it on finish or error, and it skips the dialog once the activity is finishing.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private int request_type;

		public NetResponseListener(int request_type) {
			this.request_type = request_type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// For a confirm reply the server's msg is always toasted. On success, this order
				// is reloaded and a RefreshOrderEvent is posted on the default EventBus so that
				// subscribers can refresh their order data.
				if (request_type == REQUEST_TYPE_CONFIRM) {
					ToastUtil.toast(NewOrderDetailActivity.this, response.getString("msg"));
					if (response.getBoolean("success")) {
						getOrderData();
						EventBus.getDefault().post(new RefreshOrderEvent());
					}
				} else {
					// Any other type is order data; setData checks the success flag itself.
					setData(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Dismisses the dialog here as well, separately from onFinish.
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
			// Timeouts and lost connections get the network-check hint, and every other error gets
			// the generic failure toast. Both use the application context.
			if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
				ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
			} else {
				ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
			}
		}
	}
}
