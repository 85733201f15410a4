/*
 * Bottom cart popup for one store's next-day orders. It lists the cart lines and lets the user
 * clear the cart on the server or go on to order confirmation. Building it also shows it, because
 * initView calls showAtLocation before the adapter is set up. cartList is the same list object the
 * caller passes in: a successful clear empties it in place and posts ClearCarEvent, which this
 * instance also receives to hide the commit button. The commit button starts visible only when the
 * cart total reaches the store's minimum delivery amount.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.ClearCarEvent;
import com.sydanix.icommunity.data.shopping.OperateCarEvent;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.order.ConfirmOrderActivity;
import com.sydanix.icommunity.widget.adapter.NextDayPopuCartAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.view.Gravity;

public class NextDayShopCartPopupWindow extends PopupWindow implements View.OnClickListener{

	private TextView clearTV;
	private Context mContext;
	private ListView cartLV;
	private TextView commiteTV;
	private List<Cart> cartList = new ArrayList<>();
	private View parentView;
	private NextDayPopuCartAdapter popuCartAdapter;
	private View view;
	private LinearLayout disLL;
	private StoreInfo storeInfo;
	/**
	 * One Intent is reused for every commit; its storeId extra is overwritten on each use.
	 */
	Intent turnToconfirm = new Intent();
	/**
	 * Running total written by settleCartPrice.
	 */
	private int cartPrice;

	public NextDayShopCartPopupWindow(Context context, View parentView,
			List<Cart> carts,StoreInfo storeInfo) {
		mContext = context;
		this.parentView = parentView;
		cartList = carts;
		this.storeInfo = storeInfo;
		turnToconfirm.setClass(mContext, ConfirmOrderActivity.class);
		EventBus.getDefault().register(this);
		// It stays registered, and so does its cart adapter, until the screen's window goes at
		// destroy: a dismiss is not the end, as the screen shows this popup again after one.
		parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				EventBus.getDefault().unregister(NextDayShopCartPopupWindow.this);
				EventBus.getDefault().unregister(popuCartAdapter);
			}
		});
		initView();
	}

	/**
	 * Hands a new list to both this window and the adapter; commit visibility is set only in
	 * initView and by ClearCarEvent, so this method does not recompute it.
	 */
	public void setData(List<Cart> carts) {
		cartList = carts;
		popuCartAdapter.setData(cartList);
		popuCartAdapter.notifyDataSetChanged();
	}

	/**
	 * Received after a successful clear, posted from NetResponseListener; it hides commit because
	 * an empty cart has nothing to order.
	 */
	public void onEventMainThread(ClearCarEvent event){
		commiteTV.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		view = View.inflate(mContext, R.layout.pop_win_shopcart, null);

		disLL = (LinearLayout) view.findViewById(R.id.ll_cart_dis);
		// Any touch on the dim area closes the popup; returning false lets the touch keep
		// propagating.
		disLL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Shown before the list and buttons are wired, so the popup appears while the constructor
		// is still running.
		showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		update();

		cartLV = (ListView) view.findViewById(R.id.lv_shop_shopcart);
		popuCartAdapter = new NextDayPopuCartAdapter(parentView.getContext(), cartList,storeInfo.getStoreId());
		cartLV.setAdapter(popuCartAdapter);
		clearTV = (TextView) view.findViewById(R.id.tv_spcart_clear);
		clearTV.setOnClickListener(this);
		commiteTV = (TextView) view.findViewById(R.id.tv_spcart_commit);
		commiteTV.setOnClickListener(this);

		// Both sides are turned into two-decimal strings and back into doubles. Example: one line
		// of price 10 and quantity 3 gives 30, so "30.00"; a minimum of 35 gives "35.00", and
		// because 30 < 35 commit stays hidden.
		if(Double.valueOf(settleCartPrice(cartList)) <
				Double.valueOf(MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()))) {
			commiteTV.setVisibility(View.INVISIBLE);
		} else {
			commiteTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 *  统计购物车价格
	 */
	private String settleCartPrice(List<Cart> list) {
		// Reset first so that repeat calls do not add to an old total; each line adds price ×
		// quantity using the int value of each.
		cartPrice = 0;
		for(Cart cart : list) {
			cartPrice += cart.getGoodsPrice().intValue() * cart.getQuantity().intValue();
		}
		return MoneyUtil.format2Decimal(cartPrice); // 保留两位小数
	}

	/**
	 * 清空购物车
	 */
	private void clearCar(){
		// The shared map is cleared first so that only this request's user and store ids are sent.
		clearParams.clear();
		clearParams.put("userId", UserInfo.getUserInfo().getUserId());
		clearParams.put("storeId", storeInfo.getStoreId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CART_CLEAR, clearParams, new NetResponseListener()));
	}

	HashMap<String,Object> clearParams = new HashMap<>();

	@Override
	public void onClick(View view) {
		// These checks cover both buttons, in this order: logged in, cart not empty, store open.
		// Any failure shows a toast and the click does nothing.
		if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
			ToastUtil.toast(mContext, R.string.warn_loggin);
			return;
		}

		if (cartList.size() <= 0){
			ToastUtil.toast(mContext,R.string.warn_cart);
			return;
		}

		if(storeInfo.getIsRest() == 1) {
			ToastUtil.toast(mContext,R.string.warn_rest);
			return;
		}

		switch (view.getId()) {
		case R.id.tv_spcart_clear:
			clearCar();
			break;
		case R.id.tv_spcart_commit:
			// Disabled and re-enabled around startActivity, which returns at once, so the button
			// is usable again right after the launch request.
			commiteTV.setEnabled(false);
			turnToconfirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			turnToconfirm.putExtra("storeId",storeInfo.getStoreId());
			mContext.startActivity(turnToconfirm);
			commiteTV.setEnabled(true);
			break;
		}
	}

	public void onEventMainThread(OperateCarEvent event){

	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {

			try {
				// Only a success flag of true empties the list in place and refreshes the adapter;
				// a missing flag ends in the JSONException catch.
				if (jsonObject.getBoolean("success")){
					cartList.clear();
					popuCartAdapter.notifyDataSetChanged();
					EventBus.getDefault().post(new ClearCarEvent());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections ask the user to check the network; every other error
			// shows the generic failure message.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(mContext, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(mContext, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(mContext, R.string.warn_request_fail);
			}
		}
	}
}
