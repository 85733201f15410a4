/*
 * Sends cart and order operations to the server as JSON POST requests and turns each reply into
 * toasts and event-bus messages. The public entry points each pass a request code to
 * selectOperate, which picks the endpoint and attaches a fresh NetResponseListener holding that
 * code, the context, the wait flag and the goods id. The listener can show a loading dialog before
 * the request and dismisses it on finish. On a successful reply it posts result events so
 * subscribers can update. Network failures become toasts chosen by error type.
 */
package com.sydanix.icommunity.ui.shopping.shoppingCar;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RefreshOrderEvent;
import com.sydanix.icommunity.data.shopping.OperateCarEvent;
import com.sydanix.icommunity.data.shopping.OperateCarResult;
import com.sydanix.icommunity.data.shopping.OperateNextDayCarResult;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarCommander {
	/**
	 * Request codes passed to selectOperate and kept by each listener to decide how a reply is
	 * handled; only their being distinct from each other matters.
	 */
	public static final int ADD_CART_REQUEST = 129;
	public static final int DEL_CART_REQUEST = 130;
	public static final int DEL_ORDER_REQUEST = 131;
	public static final int CONFIRM_ORDER_REQUEST = 132;
	
	//购物车添加成功
	public static final String CART_ADD_SUCC = "goodsaddsucc";
	//购物车删除成功
	public static final String CART_DEL_SUCC = "goodsdelsucc";
	//订单删除成功
	public static final String ORDER_DEL_SUCC = "orderdelsucc";
	
	public static String currentGoodsId;//当前操作的商品ID
	
	/**
	 * 添加到购物车
	 * @param params
	 * @param context
	 * @param goodsId
	 */
	public static void addCart(ArrayMap<String, Object> params, Context context , boolean showWait, String goodsId) {
		// The goods id is carried through to the listener so the posted result events can name
		// which goods changed.
		selectOperate(ADD_CART_REQUEST, params, context, showWait, goodsId);
	}
	
	/**
	 * 删除购物车中的商品
	 * @param params
	 * @param context
	 */
	public static void delCart(ArrayMap<String, Object> params, Context context, boolean showWait) {
		// The goods id is read from params under "goodsId", so callers must put it there as a
		// String; any other type fails this cast with ClassCastException.
		selectOperate(DEL_CART_REQUEST, params, context, showWait, (String)params.get("goodsId"));
	}
	
	/**
	 * 删除订单
	 * @param params
	 * @param context
	 */
	public static void delOrder(ArrayMap<String, Object> params, Context context, boolean showWait) {
		// Order deletion passes no goods id; its success path posts only a refresh event, which
		// carries none.
		selectOperate(DEL_ORDER_REQUEST, params, context, showWait, null);
	}
	
	/**
	 * 确认订单
	 * @param params
	 * @param context
	 */
	public static void confirmOrder(ArrayMap<String, Object> params, Context context, boolean showWait) {
		selectOperate(CONFIRM_ORDER_REQUEST, params, context, showWait, null);
	}
	
	@SuppressWarnings("rawtypes")
	private static void selectOperate(int request, Map params, Context context, boolean showWait, String goodsId) {
		// Each case builds a new listener, so the loading dialog and flags belong to one request
		// and concurrent requests do not share them; codes not matched here send nothing.
		switch (request) {
		case ADD_CART_REQUEST:
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_CART_ADD, params, new NetResponseListener(ADD_CART_REQUEST, context, showWait, goodsId)));
			break;
		case DEL_CART_REQUEST:
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_CART_DEL, params, new NetResponseListener(DEL_CART_REQUEST, context, showWait, goodsId)));
			break;
		case DEL_ORDER_REQUEST://删除订单
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_ORDER_DEL, params, new NetResponseListener(DEL_ORDER_REQUEST, context, showWait, null)));
			break;
		case CONFIRM_ORDER_REQUEST:
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles one request; its fields are fixed at construction except loadView, which
	 * onPreExecute creates.
	 */
	private static class NetResponseListener extends BasicResponseListener<JSONObject>{
		private int mRequest;
		private Context mContext;
		private boolean showWait = false;
		private LoadingDialog loadView;
		private String goodsId;
		
		public NetResponseListener(int request, Context context, boolean showWait, String goodsId){
			this.mRequest = request;
			this.mContext = context;
			this.showWait = showWait;
			this.goodsId = goodsId;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog exists only when showWait is set, and onFinish dismisses it under the
			// same flag, so both hooks must test the same value.
			if (showWait) {
				loadView = new LoadingDialog(mContext);
				loadView.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A reply without a boolean "success" throws JSONException, which is caught below,
				// so no event is posted.
				if (response.getBoolean("success")) {
					// For add and delete, the first two events carry only the outcome string and
					// goods id; the third is built from the reply's "data" object, so a reply
					// lacking "data" throws after the first two are already posted.
					if (mRequest == ADD_CART_REQUEST) {
						//次日购物车
						EventBus.getDefault().post(new OperateNextDayCarResult().setResult(CART_ADD_SUCC).setGoodsId(goodsId));
						//常规购物车
						EventBus.getDefault().post(new OperateCarResult().setResult(CART_ADD_SUCC).setGoodsId(goodsId));
						//商品添加事件
						EventBus.getDefault().post(JsonUtil.toBean(response.getJSONObject("data"), OperateCarEvent.class));
					}else if(mRequest == DEL_CART_REQUEST){
						//次日购物车
						EventBus.getDefault().post(new OperateNextDayCarResult().setResult(CART_DEL_SUCC).setGoodsId(goodsId));
						//常规购物车
						EventBus.getDefault().post(new OperateCarResult().setResult(CART_DEL_SUCC).setGoodsId(goodsId));
						//商品删除事件
						EventBus.getDefault().post(JsonUtil.toBean(response.getJSONObject("data"), OperateCarEvent.class));
					} else if (mRequest == DEL_ORDER_REQUEST || mRequest == CONFIRM_ORDER_REQUEST) {
						// For order deletion the server's "msg" is shown before the refresh event
						// is posted.
						ToastUtil.toast(mContext, response.getString("msg"));
						if (response.getBoolean("success")) {
							//订单更新事件
							EventBus.getDefault().post(new RefreshOrderEvent());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// The raw reply is logged in finally, whether the branches above completed or
				// threw.
				Log.v("return_result", response.toString());
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (showWait) {
				loadView.dismiss();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeout and no-connection map to the network warning; server errors and all other
			// errors map to the generic failure message.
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
