/*
 * Sets up response handling for adding goods, editing the cart and settling: each public method
 * creates a HandleResposeListener and records the context and action type on it. The listener
 * shows a loading dialog before a request only for edit and settle, and dismisses it afterwards
 * for the same two types. After a successful add it toasts the server's message, and on failure it
 * toasts a warning chosen by error type. initHandleParams must run before any callback, since the
 * callbacks read the type and dialog it sets.
 */
package com.sydanix.icommunity.ui.shopping.shoppingCar;

import android.content.Context;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each action builds its own listener, so a call keeps the context and type it was given.
 */
public class ShoppingCommander {
	
	/**
	 * Action types compared in the listener's callbacks; only their being distinct matters.
	 */
	private static int HANDLE_ADD = 17;//添加商品
	private static int HANDLE_EDIT = 18;//编辑购物车
	private static int HANDLE_SETTLE = 19;//点击结算
	
	private static HandleResposeListener resposeListener = new HandleResposeListener(false);
	
	/**
	 * 添加商品
	 * 
	 * @param context 
	 * @param goodsInfo 商品的相关信息
	 */
	public static void GoodsAdd(Context context, String goodsInfo){
		// This local shadows the static field of the same name, so each call works on its own
		// instance.
		HandleResposeListener resposeListener = new HandleResposeListener(false);
		resposeListener.initHandleParams(context, HANDLE_ADD);
		
	}
	
	public static void GoodsEdit(Context context, List<Object> goodsEdit){
		HandleResposeListener resposeListener = new HandleResposeListener(false);
		resposeListener.initHandleParams(context, HANDLE_EDIT);
		
	}
	
	public static void GoodsSettlement(Context context){
		HandleResposeListener resposeListener = new HandleResposeListener(false);
		resposeListener.initHandleParams(context, HANDLE_SETTLE);
		
	}
	
	
	private static class HandleResposeListener extends BasicResponseListener<JSONObject>{
		private Context context;//上下文
		private int type;//处理类型
		private LoadingDialog loadingDialog;//Loading对话框
		
		/**
		 * The target is handed to the base listener unchanged; every public method here passes
		 * false.
		 */
		public HandleResposeListener(Object target){
			super(target);
		}
		
		/**
		 * Handle参数初始化
		 * 
		 * @param context 上下文
		 */
		public void initHandleParams(Context context, int handleType){
			this.context = context;
			this.type = handleType;
			// The dialog is created for every type, including add, though only edit and settle
			// ever show it.
			loadingDialog = new LoadingDialog(context);
		}
		
		/** 
		 * 请求之前调用
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (type == HANDLE_EDIT || type == HANDLE_SETTLE) {//购物车编辑和结算 显示LoadingDialog
				loadingDialog.show();
			}
		}

		/**
		 * 请求成功时的回调事件
		 * 
		 * @param response JSONObject对象 接口返回的信息（JSON格式）
		 */
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A reply without a boolean "success", or an add reply without "msg", throws
				// JSONException, which is only printed.
				if (response.getBoolean("success")) {
					if (type == HANDLE_ADD) {
						
						ToastUtil.toast(context, response.getString("msg"));
						
					}else if (type == HANDLE_SETTLE) {
						
						
						
					}else if (type == HANDLE_EDIT){
						
						
						
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/** 
		 * 请求完成之后，调用
		 * (请求分成功和失败，都会执行)
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			// Mirrors the check in onPreExecute, so dismiss is called only for a dialog that was
			// shown.
			if (type == HANDLE_EDIT || type == HANDLE_SETTLE) {
				loadingDialog.dismiss();
			}
		}
		
		/**
		 * 请求失败回调事件
		 * 
		 * @param error NetroidError对象  错误的相关信息 
		 */
		@Override
		public void onError(NetroidError error) {
			// The base handler runs first. Timeout then maps to the network warning, and server
			// and all other errors to the generic failure message.
			super.onError(error);
			
			if(error instanceof TimeoutError){
				//请求超时
				ToastUtil.toast(context, R.string.warn_check_network);
			}else if (error instanceof ServerError) {
            	//服务器错误
				ToastUtil.toast(context, R.string.warn_request_fail);
            }else {
				//请求失败
            	ToastUtil.toast(context, R.string.warn_request_fail);
			}
			
		}
		
		
		
	}
	
}
