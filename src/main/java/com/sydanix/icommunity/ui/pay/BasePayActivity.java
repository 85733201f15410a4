/*
 * Runs a payment for a subclass by one of three routes (a coupon request to the server, WeChat
 * through one of several pay utilities, or Alipay) and then turns the outcome into a result
 * screen. Each entry method stores orderId and PayType in shared fields that every later callback
 * reads. The WeChat methods register a receiver whose first result broadcast either asks the
 * server to check the order or handles a cancel or failure. Alipay runs PayTask on a worker thread
 * and hands the raw result to mHandler. Server replies reach listeners that choose a screen by
 * PayType and end the flow with the application's exitPay; PayType 4 also cancels failed orders,
 * retrying after a delay.
 */
package com.sydanix.icommunity.ui.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.PayResult;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.manager.property.PropertyFeeActivity;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.util.AliPayUtil;
import com.sydanix.icommunity.util.CardWeChatPayUtil;
import com.sydanix.icommunity.util.VenueWeChatPayUtil;
import com.sydanix.icommunity.util.WeChatPayUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayActivity extends BaseActivity {
	/**
	 * Each WeChat entry method registers this receiver again, and it unregisters itself on its
	 * first matching broadcast.
	 */
	protected WXPayResultBroadCast wxBroadCastReceiver = new WXPayResultBroadCast();// 微信支付广播
	protected IntentFilter intentFilter = new IntentFilter();	// 微信支付广播过滤器

	protected Intent turnToOrder;	//正在进入订单页面
	protected Intent turnToFees;  //正在进入缴费页面
	/**
	 * This one Intent object is reused, so extras put on it earlier stay there until they are
	 * overwritten.
	 */
	protected Intent turnToResult;	//扫码支付结果页面
	protected Intent turnWebResult;	//正在进入物业缴纳结果
	
	/**
	 * The three parameter maps are cleared and refilled before each request that uses them.
	 */
	private ArrayMap<String, Object> checkParams = new ArrayMap<String, Object>();
	private ArrayMap<String, Object> couponParams = new ArrayMap<String, Object>();
	/**
	 * Lets only the first WeChat result broadcast of a payment through; every WeChat entry method
	 * sets it back to true.
	 */
	private boolean ONLY_ONE_TAKE = true;
	private ArrayMap<String, Object> cancelParams = new ArrayMap<String, Object>();
	/**
	 * Counts cancel requests that failed. cancelWXOrder resets it to 0, and a retry is scheduled
	 * only while it stays below 3, so at most three requests go out: after failures it becomes 1
	 * (retry), 2 (retry), then 3 (stop).
	 */
	private int cancel_times = 0;
	/**
	 * Bound to the looper of the thread that constructs the activity; it runs delayRun after the
	 * 5-second delay.
	 */
	private Handler delayCancel = new Handler(Looper.myLooper());
	/**
	 * Retries go through retryCancelWXOrder so that the attempt counter is not reset.
	 */
	private Runnable delayRun = new Runnable() {
		
		@Override
		public void run() {
			retryCancelWXOrder();
		}
	};
	
	private String orderId; // 当前的orderId
	/**
	 * As the branches use it, 1 returns to the fees page, 2 returns to the order list, 3 shows the
	 * scan result and 4 shows the scan result and also cancels failed orders.
	 */
	private int PayType;
	private String webTag;// 非空时支付结束后不跳转订单页面
	// 公用请求类型
	protected final int NET_TYPE_CHECK = 0x47;
	protected final int NET_TYPE_CANCEL = 0x48;

	// 标识交易结果
	public static final boolean PAY_RESULT_SUCCESS = true;
	public static final boolean PAY_RESULT_FAIL = false;
	// 标识intent传递信息标签
	public static final String PAY_RESULT = "pay_result";
	public static final String PAY_CLOSE_STATUS = "pay_close_status";
	public static final String PAY_CLOSE_REASON = "pay_close_reason";
	public static final String ORDER_ID = "order_id";
	public static final String PAYCODE = "paycode";
	public static final String PAYRESULT = "payresult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onReceive checks for this same action string before handling a broadcast.
		intentFilter.addAction("WX_Pay_result_BroadcastReceiver");
		
		turnToOrder = new Intent(this, MyorderActivity.class);
		turnToFees = new Intent(this, PropertyFeeActivity.class);
		turnToResult = new Intent(this, ScanPayResultActivity.class);
		
		// The coupon listener shows and dismisses this dialog, so useCouponPay needs onCreate to
		// have run first.
		loadingDialog = new LoadingDialog(this);
	}

	private LoadingDialog loadingDialog;
	private class CouponPayNetResponseListener extends BasicResponseListener<JSONObject>{
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing()) {
				loadingDialog.show();
			}
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The toast comes before the success check; if "msg" is missing, a JSONException
				// skips both the dismissal and the navigation.
				ToastUtil.toast(BasePayActivity.this, response.getString("msg"));
				if(!isFinishing()) {
					loadingDialog.dismiss();
				}
				// exitPay is called only on success; on failure the result screen opens and the
				// pay flow stays open.
				if(response.getBoolean("success")) {
					turnToResult.putExtra(PAY_RESULT, PAY_RESULT_SUCCESS);
					turnToResult.putExtra(ORDER_ID, orderId);
					startActivity(turnToResult);
					((ICApp) getApplicationContext()).exitPay();
				}else {
					turnToResult.putExtra(PAY_RESULT, PAY_RESULT_FAIL);
					turnToResult.putExtra(ORDER_ID, orderId);
					startActivity(turnToResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if(!isFinishing()) {
				loadingDialog.dismiss();
			}
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(BasePayActivity.this,
						R.string.warn_check_network);
			} else {
				ToastUtil.toast(BasePayActivity.this,
						R.string.warn_request_fail);
			}
		}
	}
	/**
	 * Sends the coupon payment for the current user and this order; CouponPayNetResponseListener
	 * handles the reply.
	 */
	protected void useCouponPay(String orderId){
		this.orderId = orderId;
		couponParams.clear();
		couponParams.put("userId", UserInfo.getUserInfo().getUserId());
		couponParams.put("orderId", orderId);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SCANNER_COUPON_PAY, couponParams, new CouponPayNetResponseListener()));
	}
	
	protected void useWeChatPay(Context context, String money, String orderId, int payType) {

		registerReceiver(wxBroadCastReceiver, intentFilter);// 注册广播，用于回调微信支付结果
		ONLY_ONE_TAKE = true;
		
		this.orderId = orderId;
		this.PayType = payType;

		new WeChatPayUtil(context, money, this.orderId);
	}

	/**
	 * Unlike the overload above, this one also sets webTag; the overload above leaves any earlier
	 * webTag in place.
	 */
	protected void useWeChatPay(Context context, String money, String orderId,
			int payType, String webTag) {

		registerReceiver(wxBroadCastReceiver, intentFilter);// 注册广播，用于回调微信支付结果
		ONLY_ONE_TAKE = true;
		
		this.orderId = orderId;
		this.PayType = payType;
		this.webTag = webTag;

		new WeChatPayUtil(context, money, this.orderId);
	}

	/**
	 * Same registration and state setup as useWeChatPay, but the request is built by
	 * CardWeChatPayUtil.
	 */
	protected void cardUseWeChatPay(Context context, String money,
			String orderId, int payType) {
		
		registerReceiver(wxBroadCastReceiver, intentFilter);// 注册广播，用于回调微信支付结果
		ONLY_ONE_TAKE = true;
		
		this.orderId = orderId;
		this.PayType = payType;

		new CardWeChatPayUtil(context, money, this.orderId);
	}

	/**
	 * Same setup again, with VenueWeChatPayUtil building the request.
	 */
	protected void venueUseWeChatPay(Context context, String money, String orderId, int payType){
		registerReceiver(wxBroadCastReceiver, intentFilter); // 注册广播，用于回调微信支付结果
		ONLY_ONE_TAKE=true;
		
		this.orderId=orderId;
		this.PayType=payType;
		
		new VenueWeChatPayUtil(context, money, this.orderId);
		
	}

	/* 向服务器校验微信支付结果 */
	private void checkWXResult() { // 校验支付结果
		// Runs only after the WeChat client reports code 0; NetResponseListener reads the reply as
		// NET_TYPE_CHECK.
		checkParams.clear();
		checkParams.put("orderId", orderId);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_ORDER,
				checkParams, new NetResponseListener(NET_TYPE_CHECK)));
	}
	/*取消这笔无效订单*/
	private void cancelWXOrder(){//取消支付失败订单
		// Starts a new cancellation round with the counter at zero.
		cancel_times = 0;
		retryCancelWXOrder();
	}
	/*发送取消请求，不重置重试次数*/
	private void retryCancelWXOrder(){
		cancelParams.clear();
		cancelParams.put("orderId", orderId);
		//若网络请求失败5s后再重新请求取消订单
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CANCEL_SCANORDER, cancelParams, new NetResponseListener(NET_TYPE_CANCEL)));
	}
	/* 使用支付宝支付：1、orderid 2、money 3、payType */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on mHandler's looper with the string that PayTask.pay returned on the worker
			// thread.
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, PAYSUCC)) {
					// 该笔订单欲使用，需商户从自己的服务器访问支付宝查询
					ToastUtil.toast(getApplicationContext(), "支付成功");
					((ICApp) getApplicationContext()).exitPay();
					// Success goes to the fees page whatever payType was used.
					startActivity(turnToFees);
				} else {
					// PAYFAIL 为支付状态未知（8000），其它值（如4000）
					// 均以失败处理
					if (TextUtils.equals(resultStatus, PAYFAIL)) {
						// This status only shows a toast; there is no exitPay and no navigation,
						// so the user stays on the current page.
						ToastUtil.toast(getApplicationContext(), "支付结果确认中");
					} else {
						ToastUtil.toast(getApplicationContext(), "支付失败");
						((ICApp) getApplicationContext()).exitPay();
						startActivity(turnToFees);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	private static final int SDK_PAY_FLAG = 1;
	private static final String PAYSUCC = "9000";
	private static final String PAYFAIL = "8000";
	// 支付宝服务提供商、密钥和商户号
	private static final String PARTNER = "1234567";
	private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	private static final String SELLER = "1234567";

	protected void useAliPay(Context context, String money,
			String orderId, int payType) {

		// orderId and PayType are stored before the configuration check, so they are already set
		// even when the dialog below stops the payment.
		this.orderId = orderId;
		this.PayType = payType;

		// 检查服务提供商、商户号和密钥
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)) {
			// Confirming the dialog finishes this activity.
			new AlertDialog.Builder(context)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER等参数")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									finish();
								}
							}).show();
			return;
		}
		// A payType other than 1 or 2 leaves orderInfo empty, and that empty string is what gets
		// signed.
		String orderInfo = "";
		if (payType == 2) {
			// 完整的符合支付宝参数规范的订单信息
			orderInfo = AliPayUtil.getOrderInfo(orderId, "小区购",
					"您所购买的商品", money);
		} else if (payType == 1) {
			orderInfo = AliPayUtil.getOrderInfo(orderId, "物业缴费",
					"您所缴纳的物业费", money);
		}
		String sign = AliPayUtil.sign(orderInfo);
		// If encoding throws, sign is used as it is, without URL encoding.
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AliPayUtil.getSignType();

		// PayTask.pay blocks, so it runs on its own thread and posts the result back with what =
		// SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(BasePayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/* 接收微信支付返回信息，存于payresult中，paycode为支付成功与否的结果码 */
	protected class WXPayResultBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("WX_Pay_result_BroadcastReceiver".equals(intent.getAction())) {

				// Once the gate is closed, later broadcasts return here until a new WeChat payment
				// opens it again.
				if(!ONLY_ONE_TAKE){
					return;
				}else {
					ONLY_ONE_TAKE = false;
				}
				
				unregisterReceiver(wxBroadCastReceiver);

				// -9001 is used when the sender put no code; it takes the generic error branch and
				// is shown in the error toast.
				int paycode = intent.getIntExtra(PAYCODE, -9001);
				String payresult = intent.getStringExtra(PAYRESULT);

				// Code 0 only starts the server check; navigation happens in NetResponseListener.
				if (paycode == 0) {

					/* 用户支付成功，校对服务器判断 */
					checkWXResult();

				} else {
					// For PayType 4 no screen opens here; the cancel reply opens it. The return
					// skips the generic error toast.
					if (paycode == -2){
						ToastUtil.toast(context, "用户取消支付！");
						if(PayType == 1){ //SHoppingExpress 跳转至缴费页面
							startActivity(turnToFees);
							((ICApp) getApplicationContext()).exitPay();
						}else if(PayType == 2){ //SHoppingMall 跳转至订单模块
							if(TextUtils.isEmpty(webTag)){
								startActivity(turnToOrder);
							}
							((ICApp) getApplicationContext()).exitPay();
						}else if(PayType ==3){	//scan
							turnToResult.putExtra(PAY_RESULT, false);
							startActivity(turnToResult);
							((ICApp) getApplicationContext()).exitPay();
						}else if(PayType == 4){
							cancelWXOrder();
						}
						return;
					}else {
						// For PayType 4 any other failure code also cancels the order, and the
						// error toast is still shown.
						if(PayType==4){
							cancelWXOrder();
						}
						if (payresult != null && payresult.length() > 0) {
							ToastUtil.toast(context,payresult);
						} else {
							ToastUtil.toast(context, "支付错误，错误码" + paycode
									+ ",请联系管理人员!");
						}
					}
				}
			}
		}
	}

	/* 服务器检验微信支付结果返回信息 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Holds NET_TYPE_CHECK or NET_TYPE_CANCEL, which decides how onSuccess reads the reply.
		 */
		private int netType = 0x00;

		public NetResponseListener(int type) {
			netType = type;
		}

		@Override
		public void onError(NetroidError error) {
			// With PayType 4, a failed request counts toward the cancel retries and schedules
			// delayRun while the count stays below 3.
			if(PayType == 4){
				cancel_times ++;
				if(cancel_times < 3){
					delayCancel.postDelayed(delayRun, 5000);
				}
			}
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(BasePayActivity.this,
						R.string.warn_check_network);
			} else {
				ToastUtil.toast(BasePayActivity.this,
						R.string.warn_request_fail);

			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A check reply opens a screen here only for PayType 3 or 4; onFinish handles
				// types 1 and 2.
				if (netType == NET_TYPE_CHECK) {

					if (PayType == 3 || PayType ==4 ) {
						if (response.getBoolean("success")) {

							turnToResult.putExtra(PAY_RESULT, PAY_RESULT_SUCCESS);
							turnToResult.putExtra(ORDER_ID, orderId);
							startActivity(turnToResult);

						} else {
							// ORDER_ID is not set here, so any value from an earlier run stays on
							// the reused Intent.
							turnToResult.putExtra(PAY_RESULT, PAY_RESULT_FAIL);
							startActivity(turnToResult);
						}
					}
				}else if(netType == NET_TYPE_CANCEL){
					if(PayType == 4){
						if(response.getBoolean("success")){
							// status and closeReason are read as ints; if either is missing, the
							// JSONException is caught and no screen opens.
							JSONObject json = response.getJSONObject("data");
							turnToResult.putExtra(PAY_CLOSE_STATUS, json.getInt("status"));
							turnToResult.putExtra(PAY_CLOSE_REASON, json.getInt("closeReason"));
							turnToResult.putExtra(PAY_RESULT, PAY_RESULT_FAIL);
							startActivity(turnToResult);
						}else{
							// A reply that says no success is retried the same way as a network
							// error.
							cancel_times ++;
							if(cancel_times < 3){
								delayCancel.postDelayed(delayRun, 5000);
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			//流程结束，退回从进入之前页面
			if (PayType == 1) {// SHoppingExpress 返回至缴费页面
				startActivity(turnToFees);
			} else if (PayType == 2) {		// SHoppingMall 返回至订单模块
				if(TextUtils.isEmpty(webTag)){
					startActivity(turnToOrder);
				}
			}// 结束付款流程
			((ICApp) getApplicationContext()).exitPay();
		}
	}

}
