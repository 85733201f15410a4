/*
 * Shows a read-only summary of one order: its number, time, status, store, amounts, delivery
 * address and the goods in a horizontal list. The data comes from the detail request described by
 * getLoadConfig. onLoadFinish inflates the layout, adds the activity to the app's activity list,
 * binds the views and fills them in setData. Tapping the follow row opens OrderFollowActivity with
 * the order id and number, but only after an order has been parsed.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.widget.adapter.OrderGoodsRecyclerViewAdapter;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends LoadingBaseActivity implements View.OnClickListener {

	private TextView orderNoTV, orderTimeTV, orderStatusTV, shopNameTV, goodsPriceTV, goodsNumTV,
			deliveryFeeTV, couponPriceTV, payPriceTV, arriveTimeTV, addressNameTV, addressPhoneTV,
			addressTV, clerkNameTV, clerkPhoneTV, evaTV;
	private RecyclerView goodsRV;
	/**
	 * Built once in initView and reused; on each click, turnToFollow's extras are overwritten
	 * under the same keys.
	 */
	private Intent turnToEva = new Intent(), turnToFollow = new Intent();
	public static final int REQUEST_CODE_ORDEREVA = 2;
	private RelativeLayout followRL, likeRL, goodsRL, deliveryFeeRL;
	private LinearLayout deliveryLL;
	private Order order;
	/**
	 * Parameter map for the detail request; getLoadConfig clears and refills it with the order id
	 * from the intent.
	 */
	private ArrayMap<String, Object> orderParams = new ArrayMap<String, Object>();

	@Override
	protected LoadConfig getLoadConfig() {
		// 订单详情参数
		orderParams.clear();
		String orderId = getIntent().getStringExtra("orderId");
		orderParams.put("orderId", orderId);
		// 订单详情接口
		return new LoadConfig("订单详情", AppConfig.NetWork.URI_GET_ORDER_DETAIL, orderParams);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) throws Exception {
		// The layout must come first, because initView and setData look up views inside it.
		setContentView(R.layout.activity_order_detail_new);
		((ICApp) getApplicationContext()).allAct.add(this);// 想退出APP时把该Activity压入
		setTitle("订单详情");
		initView();
		setData(result);
	}

	/**
	 * 控件
	 */
	private void initView() {
		orderNoTV = (TextView) findViewById(R.id.tv_order_detail_no);
		orderTimeTV = (TextView) findViewById(R.id.tv_order_detail_time);
		orderStatusTV = (TextView) findViewById(R.id.tv_order_detail_status);
		shopNameTV = (TextView) findViewById(R.id.tv_order_detail_shop_name);
		goodsNumTV = (TextView) findViewById(R.id.tv_order_detail_goods_num);
		goodsPriceTV = (TextView) findViewById(R.id.tv_order_detail_goods_price);
		deliveryFeeTV = (TextView) findViewById(R.id.tv_order_detail_delivery_fee);
		couponPriceTV = (TextView) findViewById(R.id.tv_order_detail_coupon_price);
		payPriceTV = (TextView) findViewById(R.id.tv_order_detail_pay_price);
		arriveTimeTV = (TextView) findViewById(R.id.tv_order_detail_arrive_time);
		addressNameTV = (TextView) findViewById(R.id.tv_adname_order_detail);
		addressPhoneTV = (TextView) findViewById(R.id.tv_phone_order_detail);
		addressTV = (TextView) findViewById(R.id.tv_address_order_detail);
		clerkNameTV = (TextView) findViewById(R.id.tv_clerk_name);
		clerkPhoneTV = (TextView) findViewById(R.id.tv_clerk_phone);
		evaTV = (TextView) findViewById(R.id.tv_order_detail_evaluate);
		goodsRV = (RecyclerView) findViewById(R.id.rv_order_detail_goods);

		followRL = (RelativeLayout) findViewById(R.id.rl_order_detail_follow);
		followRL.setOnClickListener(this);

		turnToEva.setClass(this, OrderEvaluateActivity.class);
		turnToFollow.setClass(this, OrderFollowActivity.class);

		likeRL = (RelativeLayout) findViewById(R.id.rl_like_time);
		goodsRL = (RelativeLayout) findViewById(R.id.rl_order_goods);
		deliveryLL = (LinearLayout) findViewById(R.id.ll_delivery);
		deliveryFeeRL = (RelativeLayout) findViewById(R.id.rl_delivery);
	}

	/**
	 * 设置数据
	 */
	private void setData(JSONObject result) {
		logger.info(result);
		try {
			// If data is missing, the JSONException is printed and no view is filled.
			order = JsonUtil.toBean(result.getJSONObject("data"), Order.class);
			// Categories 1 and 2 hide the goods row, the delivery block and the delivery fee row;
			// all other categories show them.
			if (order.getCategory() == 1 || order.getCategory() == 2) {
				goodsRL.setVisibility(View.GONE);
				deliveryLL.setVisibility(View.GONE);
				deliveryFeeRL.setVisibility(View.GONE);
			}
			orderNoTV.setText(order.getOrderNum());
			orderTimeTV.setText(order.getCreateTime());
			orderStatusTV.setText(order.getOrderStatusText());
			shopNameTV.setText(order.getStoreName() + "(" + order.getCategoryText() + ")");
			goodsPriceTV.setText(getResources().getString(R.string.price_flag)
					+ MoneyUtil.format2Decimal(order.getGoodsAmount()));
			deliveryFeeTV.setText(getResources().getString(R.string.price_flag)
					+ MoneyUtil.format2Decimal(order.getDeliveryFee()));
			// The discount shown is the store preferential amount plus the coupon preferential
			// amount. For example, 3 plus 2 shows price_flag followed by the formatted 5.
			couponPriceTV.setText(getResources().getString(R.string.price_flag)
					+ MoneyUtil.format2Decimal((order.getStorePreferentialAmount() + order
							.getCouponPreferentialAmount())));
			payPriceTV.setText(getResources().getString(R.string.price_flag)
					+ MoneyUtil.format2Decimal(order.getRealAmount()));
			arriveTimeTV.setText(order.getDeliveryTime());
			addressNameTV.setText(order.getName());
			addressPhoneTV.setText(order.getPhone());
			addressTV.setText(order.getAddress());
			// Shows the total quantity, not the number of lines: two goods with quantities 2 and 3
			// show "共5件".
			goodsNumTV.setText("共" + countGoods(order.getGoodsList()) + "件");
			// A StaggeredGridLayoutManager with one horizontal span lays the goods out as a single
			// row that scrolls sideways.
			goodsRV.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
			goodsRV.setAdapter(new OrderGoodsRecyclerViewAdapter(getApplicationContext(), order.getGoodsList(),
					true));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_order_detail_follow:
			// order stays null if parsing failed in setData, so the click is ignored then.
			if (order == null) {
				break;
			}
			turnToFollow.putExtra("orderId", order.getOrderId());

			turnToFollow.putExtra(OrderFollowActivity.ORDERNUM, order.getOrderNum());
			startActivity(turnToFollow);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds up getCartQuantity over every item; an empty list gives 0.
	 */
	private Integer countGoods(List<Goods> goods) {
		Integer num = 0;
		for (Iterator<Goods> gd = goods.iterator(); gd.hasNext();) {
			Goods goodsBean = gd.next();
			num = num + goodsBean.getCartQuantity();
		}
		return num;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
