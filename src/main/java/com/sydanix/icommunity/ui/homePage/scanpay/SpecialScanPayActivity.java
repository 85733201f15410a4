/*
 * Lets a user pay a store by scanning its code and keying an amount on an on-screen keypad. The
 * scanned "result" extra is decoded with DES3, and its SN is posted to fetch the store's id, user
 * id and name. Pressing confirm posts the order to the commit URL and shows the result in
 * ScanOrderPopupWindow. Taking payment there posts to the confirm URL and branches on the returned
 * pay channel. EventBus events toggle the pay-type popup or change the pay type and re-request the
 * order. storeId, storeUserId, curOrder and params are shared across these steps.
 */
package com.sydanix.icommunity.ui.homePage.scanpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ScanOrder;
import com.sydanix.icommunity.data.ShowPayOrderEvent;
import com.sydanix.icommunity.data.ShowPayTypeEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.pay.BasePayActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.widget.ScanOrderPopupWindow;
import com.sydanix.icommunity.widget.ScanPayTypePopupWindow;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives keypad keys and the order popup's pay callback, and is subscribed to EventBus from
 * onCreate until onDestroy.
 */
public class SpecialScanPayActivity extends BasePayActivity implements
		KeyboardView.OnKeyboardActionListener, ScanOrderPopupWindow.onTakePayListener {

	private KeyboardView scanKV;
	private Keyboard keyboard;
	private Dialog supportDialog;
	private TextView priceTV;
	private TextView nameTV;
	private TextView backTV;
	private ScanOrderPopupWindow scanOrderPW;
	private ScanPayTypePopupWindow scanPayTypePW;
	private LoadingDialog loadingDialog;
	/**
	 * Set only by a successful store lookup; switchOrder refuses to run while it is empty.
	 */
	private String storeId;
	private String storeUserId;
	/**
	 * Null until the first order request succeeds; the pay-type event handler dereferences it, so
	 * an order must have been fetched before that event arrives.
	 */
	private ScanOrder curOrder;

	/**
	 * Reused for each order request and cleared before it is refilled.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

	private Intent turnToOrder;
	private final int type_get_order = 0;
	private final int type_submit_order = 1;
	/**
	 * Chosen per request: the commit URL when fetching an order, the confirm URL when submitting
	 * one.
	 */
	private String order_url;

	/**
	 * Pay-type codes stored on the order; switchOrder maps fl to payChannel 0, wx to 1 and zn to
	 * 4, and sends no channel for ali.
	 */
	public final static String SCAN_PAY_TYPE_FL = "fl";
	public final static String SCAN_PAY_TYPE_WX = "wx";
	public final static String SCAN_PAY_TYPE_ALI = "ali";
	public final static String SCAN_PAY_TYPE_FW = "zn";

	public static final String KEY = "PLACEHOLDER_DES3_KEY";// 秘钥
	/* 自定义键盘的键值 */
	public static final int KEY_EVENT_CONFIRM = -6;// 右下键为确定
	/**
	 * As a char, 58 is ':', so this key only becomes "." through the special handling in onKey.
	 */
	public static final int KEY_EVENT_POINT = 58; // 小数点的键值码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pay);
		// Registration must come before events can be delivered to the two onEventMainThread
		// handlers.
		EventBus.getDefault().register(this);
		((ICApp) getApplicationContext()).payAct.clear();
		((ICApp) getApplicationContext()).payAct.add(this);
		((ICApp) getApplicationContext()).allAct.add(this);
		initView();
		initSupportDialog();

	}

	/**
	 * Works as a toggle: a popup that is showing is dismissed; otherwise a new one is built from
	 * the current order's pay type and real amount.
	 */
	public void onEventMainThread(ShowPayTypeEvent event) {
		if (scanPayTypePW == null) {
			scanPayTypePW = new ScanPayTypePopupWindow(this, priceTV,
					curOrder.getPayType(),curOrder.getRealAmount(),event.getSupportWelfare());
		} else {
			if (scanPayTypePW.isShowing()) {
				scanPayTypePW.dismiss();
			} else {
				scanPayTypePW = new ScanPayTypePopupWindow(this, priceTV,
						curOrder.getPayType(),curOrder.getRealAmount(),event.getSupportWelfare());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops references to popups that are not showing, so the next event builds a fresh one.
		if (scanPayTypePW != null && !scanPayTypePW.isShowing()) {
			scanPayTypePW = null;
		}
		if (scanOrderPW != null && !scanOrderPW.isShowing()) {
			scanOrderPW = null;
		}
	}

	public void onEventMainThread(ShowPayOrderEvent event) {
		curOrder.setPayType(event.getPayType());
		// Re-posts to the commit URL, so payChannel is recomputed from the newly chosen type.
		switchOrder(type_get_order);
	}

	private void initView() {
		turnToOrder = new Intent(this, MyorderActivity.class);
		loadingDialog = new LoadingDialog(this);
		nameTV = (TextView) findViewById(R.id.tv_store_name);
		backTV = (TextView) findViewById(R.id.tv_back);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanKV = (KeyboardView) findViewById(R.id.scan_kv);
		keyboard = new Keyboard(this, R.xml.sacnner_keyboard);
		scanKV.setKeyboard(keyboard);
		scanKV.setOnKeyboardActionListener(this);

		priceTV = (TextView) findViewById(R.id.tv_price);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				String result = extras.getString("result");
				result = DES3.decode(result, KEY);
				// Spaces in the decoded text are replaced with the token "jsonSpace" before
				// parsing; the store name is later restored by turning the token back into spaces.
				JSONObject jsonObject = new JSONObject(result.replace(" ",
						"jsonSpace"));
				String oSN = jsonObject.getString("SN");
				Map<String, Object> params = new HashMap<>();
				params.put("id", oSN);
				// Only the store lookup is started here; its listener fills storeId, storeUserId
				// and the name label.
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_SCANNER_ORDER_BACK, params,
						new ResponseBackListener()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ResponseBackListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.error(response);
				if (response.getBoolean("success")) {
					JSONObject data = response.getJSONObject("data");
					storeId = data.getString("storeId");
					nameTV.setText(data.getString("storeName").replace(
							"jsonSpace", " "));
					storeUserId = data.getString("storeUserId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(SpecialScanPayActivity.this, "解析失败，请重新扫码!");
		}
	}

	private void showOrder() {

		// Detaches the old popup's pay listener before replacing it, so only the newest popup can
		// trigger a submit.
		if (scanOrderPW != null) {
			scanOrderPW.setOnTakePayListener(null);
			scanOrderPW = null;
		}
		scanOrderPW = new ScanOrderPopupWindow(this, priceTV, curOrder);
		scanOrderPW.setOnTakePayListener(this);

	}

	/**
	 * @param type
	 *            0 获取订单 1 提交订单
	 */
	private void switchOrder(final int type) {
		// The keypad stays disabled while a request is in flight; each early return re-enables it,
		// and onFinish re-enables it after a request completes.
		scanKV.setEnabled(false);
		if (TextUtils.isEmpty(storeId)) {
			ToastUtil.toast(SpecialScanPayActivity.this, "解析失败，请重新扫码!");
			scanKV.setEnabled(true);
			return;
		}
		if (TextUtils.isEmpty(priceTV.getText().toString())) {
			ToastUtil.shakeAndToast(SpecialScanPayActivity.this, priceTV,
					"请输入支付金额!");
			scanKV.setEnabled(true);
			return;
		}
		// Rejects zero or negative amounts, for example "0." or "0.00".
		if (Double.valueOf(priceTV.getText().toString()) <= 0) {
			ToastUtil.toast(this, "请输入正确的金额!");
			scanKV.setEnabled(true);
			return;
		}
		params.clear();
		params.put("storeId", storeId);
		params.put("storeUserId", storeUserId);
		params.put("userId", UserInfo.getUserInfo().getUserId());
		if(curOrder != null){
			if (curOrder.getPayType().equals(SCAN_PAY_TYPE_FL)) {
					params.put("payChannel", 0);
			} else if (curOrder.getPayType().equals(SCAN_PAY_TYPE_WX)) {
				params.put("payChannel", 1);
			}else if (curOrder.getPayType().equals(SCAN_PAY_TYPE_FW)) {
				params.put("payChannel", 4);
			}
		} else {
			if (SCAN_PAY_TYPE_FL.equals(SCAN_PAY_TYPE_WX)) {
				params.put("payChannel", 1);
			} else if (SCAN_PAY_TYPE_FL.equals(SCAN_PAY_TYPE_FL)) {
				params.put("payChannel", 0);
			}else if(SCAN_PAY_TYPE_FL.equals(SCAN_PAY_TYPE_FW)){
				params.put("payChannel", 4);
			}
		}
		try {
			// The entered text is passed with 100 to MoneyUtil.mul and the result is truncated to
			// int before it is sent as the amount.
			params.put("amount",
					(int) MoneyUtil.mul(
							Double.valueOf(priceTV.getText().toString()), 100));
		} catch (NumberFormatException e) {
			ToastUtil.shakeAndToast(this, priceTV, "金额输入有误!");
			return;
		}

		if (type == type_get_order) {
			order_url = AppConfig.NetWork.URI_SCANNER_ORDER_COMMIT;
		} else {
			order_url = AppConfig.NetWork.URI_SCANNER_ORDER_CONFIRM;
		}
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				order_url, params, new NetResponseListener(type));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	private class NetResponseListener extends
			BasicResponseListener<JSONObject> {
		/**
		 * Holds which call this listener serves, so one listener class can handle both order fetch
		 * and submit.
		 */
		private int request_type;

		public NetResponseListener(int request_type) {
			super();
			this.request_type = request_type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shows the loading dialog only while the activity is alive, because showing a dialog
			// on a finishing activity can fail.
			if (!isFinishing()) {
				loadingDialog.show();
			}

		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.error(response);
				if (response.getBoolean("success")) {
					// Every successful response replaces curOrder with the bean parsed from
					// "data".
					curOrder = JsonUtil.toBean(
							response.getJSONObject("data"), ScanOrder.class);
					if (request_type == type_get_order) {
						// A freshly fetched order is set to welfare support, channel 0 and type
						// "fl" before the popup shows it.
						curOrder.setIsSupportWelfare(1);
						curOrder.setPayChannel(0);
						curOrder.setPayType("fl");
						showOrder();
					} else {
						// Channel 1 pays the real amount by WeChat, 0 uses coupon pay, 2 only
						// shows a toast, and 4 sends the third-party part to WeChat when it is
						// above zero and otherwise uses coupon pay. Each branch stores its code as
						// last_pay_type.
						if (curOrder.getPayChannel() == 1) {
							useWeChatPay(SpecialScanPayActivity.this,
									curOrder.getRealAmount()+"", curOrder.getOrderId(),
									3);
							AppPreference.putString("last_pay_type", "wx");
						} else if (curOrder.getPayChannel() == 0) {
							useCouponPay(curOrder.getOrderId());
							AppPreference.putString("last_pay_type", "fl");
						} else if (curOrder.getPayChannel() == 2) {
							AppPreference.putString("last_pay_type", "ali");
							ToastUtil.toast(SpecialScanPayActivity.this, "支付宝功能尚未开通!");
						} else if (curOrder.getPayChannel() == 4) {
							AppPreference.putString("last_pay_type", "zn");
							if(curOrder.getThirdpartAmount().intValue() > 0){
								useWeChatPay(SpecialScanPayActivity.this,
										curOrder.getThirdpartAmount()+"", curOrder.getOrderId(),
										3);
							} else{
								useCouponPay(curOrder.getOrderId());
							}
						}
					}

				} else {
					// A failed submit shows the prompt that leads to the order list; a failed
					// fetch shows nothing here.
					if (request_type == type_submit_order) {
						supportDialog.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the loading dialog and unlocks the keypad after the request finishes, but
			// only while the activity is still alive.
			if (!isFinishing()) {
				loadingDialog.dismiss();
				scanKV.setEnabled(true);
			}

		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections get the check-network message; all other errors get
			// the generic request-failed message.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(SpecialScanPayActivity.this,
						R.string.warn_check_network);
			} else {
				ToastUtil.toast(SpecialScanPayActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	@Override
	public void onPayTake(ScanOrder order) {
		// The order argument is not used; the submit rebuilds its parameters from curOrder and the
		// current price text.
		switchOrder(type_submit_order);
	}

	/**
	 * Builds, but does not show, the prompt used when a submit is refused; "现在去" opens
	 * MyorderActivity and closes this screen.
	 */
	private void initSupportDialog() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_dufault, null);

		TextView contentTV = (TextView) view.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
		cancelTV.setText("取消");
		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				supportDialog.dismiss();
			}
		});

		TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(turnToOrder);
				supportDialog.dismiss();
				finish();
			}
		});
		contentTV.setText("您有一笔垫付订单尚未支付!");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		supportDialog = builder.create();
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		switch (primaryCode) {
		case Keyboard.KEYCODE_DELETE:// 退格键，删除最后一位
			// Backspace works on the trimmed text and does nothing when the field is empty.
			String text = priceTV.getText().toString().trim();
			if (text.length() > 0) {
				priceTV.setText(text.substring(0, text.length() - 1));
			}
			break;
		case KEY_EVENT_CONFIRM:// 右下的键为确定
			switchOrder(type_get_order);
			break;
		default:
			// With text present, the point key adds "." only if none exists yet; any other code is
			// appended as its char, so code 49 appends "1".
			if (!TextUtils.isEmpty(priceTV.getText().toString())) {// 如果显示框有值
				if (primaryCode == KEY_EVENT_POINT) {

					if (!priceTV.getText().toString().contains(".")) {
						priceTV.setText(priceTV.getText().toString() + "."
								+ "");
					}

					break;
				}
				priceTV.setText(priceTV.getText().toString()
						+ Character.toString((char) primaryCode));// 通过键值码拿到对应的数字或小数点
			} else {
				// On an empty field, the char is appended with ':' removed, so a leading point
				// press (':') leaves the field empty.
				priceTV.setText(Character.toString((char) primaryCode).replace(
						":", ""));
			}
			break;
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Dismisses any remaining popups so they do not outlive the activity's window.
		if (scanOrderPW != null) {
			scanOrderPW.dismiss();
			scanOrderPW = null;
		}
		if (scanPayTypePW != null) {
			scanPayTypePW.dismiss();
			scanPayTypePW = null;
		}

	}

}
