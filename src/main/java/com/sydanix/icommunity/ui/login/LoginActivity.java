/*
 * A login screen that signs the user in either with phone and password or with phone and an SMS
 * verification code, switching between the two forms with the mode flag mValidateLoginShow. Each
 * path builds a parameter map, queues a JsonObjectPostRequest on Netroid, and hands the JSON reply
 * to an inner listener. On success that listener saves the user and login flags to AppPreference
 * and UserInfo, sends a "BROADCAST.DATA.USER.LOG" broadcast, opens one of three home screens and
 * finishes. A permission-guarded broadcast receiver can also supply credentials that go through
 * the same password request. A Handler-driven countdown throttles the send-code button.
 */
package com.sydanix.icommunity.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.PropertyTabActivity;
import com.sydanix.icommunity.ui.expecial.ExpecialActivity;
import com.sydanix.icommunity.util.AuthorizedUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for most of its views, dispatching on view id in onClick; the
 * send-code button and the two agreement links use their own listeners.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private final static int REQUEST_CODE_LOGIN = 0x1;
	private final static int REQUEST_CODE_REGISTER = 0x2;

	private ImageButton uuAuthorizedIB, validateIB;
	/**
	 * Sent as the "category" parameter in every request this screen makes: password login, code
	 * sending and code login.
	 */
	private final int userType = 0x2;
	private EditText validateCodeET, userPhoneET, passwordET;
	private LinearLayout validateCodeLL, passwordLL;
	private TextView sendValidateCodeTV, registerTV;
	private Button loginBTN;
	private ImageView backIV;

	private LoadingDialog mLoadingDialog;

	private ImageView showPasswordIV;
	private TextView regisetTV, forgetPasswordTV, loginTypeTV;
	/**
	 * True while the password field shows plain text; flipped only by the show-password icon.
	 */
	private boolean mShow;
	/**
	 * False means the password form is shown and the login button calls login(); true means the
	 * code form is shown and it calls validateCodeLogin().
	 */
	private boolean mValidateLoginShow = false;
	private TextView serviceTV, policyTV;
	private Intent turnToRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		// Adds this screen to the application-wide allAct list, which requires the Application
		// object to be an ICApp or the cast throws.
		ICApp app = (ICApp) getApplicationContext();
		app.allAct.add(this);
		initView();
	}

	/**
	 * Decodes the background only once, on the first gain of focus, because backBit stays non-null
	 * afterwards. RGB_565 stores 2 bytes per pixel instead of 4, halving the bitmap's memory.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && backBit == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			backBit = BitmapFactory.decodeResource(getResources(),
					R.mipmap.pic_login_background, opt);
			backIV.setImageBitmap(backBit);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the bitmap decoded here; the null check covers a screen
		// destroyed before it ever gained focus.
		if (backBit != null && !backBit.isRecycled()) {
			backBit.recycle();
		}
		// Drops any pending CountDownTask posts so they cannot update views after the screen is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with the registerReceiver call in initBroadCast, which initView always reaches
		// from onCreate.
		unregisterReceiver(mReceiver);
	}

	private Bitmap backBit;

	private void initView() {
		uuAuthorizedIB = (ImageButton) findViewById(R.id.uu_authorized_ib);
		uuAuthorizedIB.setOnClickListener(this);
		validateIB = (ImageButton) findViewById(R.id.validate_login_ib);
		validateIB.setOnClickListener(this);
		mLoadingDialog = new LoadingDialog(this);
		validateCodeET = (EditText) findViewById(R.id.validate_code_et);
		sendValidateCodeTV = (TextView) findViewById(R.id.send_validate_code_tv);
		regisetTV = (TextView) findViewById(R.id.tv_guide_register);
		regisetTV.setOnClickListener(this);
		userPhoneET = (EditText) findViewById(R.id.user_phone_et);
		// Both input fields start empty on every creation.
		userPhoneET.setText("");
		passwordET = (EditText) findViewById(R.id.password_et);
		passwordET.setText("");
		loginTypeTV = (TextView) findViewById(R.id.login_type_tv);

		showPasswordIV = (ImageView) findViewById(R.id.show_password_iv);
		loginBTN = (Button) findViewById(R.id.login_btn);
		backIV = (ImageView) findViewById(R.id.iv_login_back);
		forgetPasswordTV = (TextView) findViewById(R.id.forget_password_tv);

		showPasswordIV.setOnClickListener(this);
		registerTV = (TextView) findViewById(R.id.tv_guide_register);
		registerTV.setOnClickListener(this);
		loginBTN.setOnClickListener(this);
		loginTypeTV.setOnClickListener(this);
		forgetPasswordTV.setOnClickListener(this);
		// A single intent is reused for each register click; its "userPhone" extra is overwritten
		// every time.
		turnToRegister = new Intent(this, RegisterActivity.class);
		passwordLL = (LinearLayout) findViewById(R.id.password_ll);
		validateCodeLL = (LinearLayout) findViewById(R.id.validate_code_ll);

		sendValidateCodeTV
				.setOnClickListener(new SendValidateCodeListener());

		serviceTV = (TextView) findViewById(R.id.service_agreenment);
		policyTV = (TextView) findViewById(R.id.private_policy);

		// Both agreement links open AgreenmentWebActivity with a local asset page in "web_content"
		// and a title in "title".
		serviceTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						AgreenmentWebActivity.class);
				intent.putExtra("web_content",
						"file:///android_asset/ServiceAgreement.html");
				intent.putExtra("title", "软件服务协议");
				startActivity(intent);
			}
		});

		policyTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						AgreenmentWebActivity.class);
				intent.putExtra("web_content",
						"file:///android_asset/PrivacyPolicy.html");
				intent.putExtra("title", "隐私政策");
				startActivity(intent);
			}
		});

		this.initBroadCast();

	}

	/**
	 * The URI opened by the authorized-login button; it is resolved by whichever app handles this
	 * scheme.
	 */
	private String mUri = "kx://com.sydanix.mobileoffice/sign?type=1";
	private static final String BROADCAST_PERMISSION_DISC = "com.sydanix.mobileoffice.permissions.MY_BROADCAST";

	/**
	 * Because a permission is passed, only senders holding BROADCAST_PERMISSION_DISC can reach
	 * MyBroadcastReceiver with the sign action.
	 */
	private void initBroadCast() {
		mReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kx.com.ecan.mobileoffice.sign");
		this.registerReceiver(mReceiver, filter, BROADCAST_PERMISSION_DISC,
				null);
	}

	/**
	 * Phone and password are trimmed and stored in preferences before validation, so even rejected
	 * input is saved. Checks run in order: empty phone, phone length not 11, then empty password.
	 * The first failing check shakes its field, shows a toast and returns without sending
	 * anything.
	 */
	private void login() {
		String phone = userPhoneET.getText().toString().trim();
		String password = passwordET.getText().toString().trim();
		AppPreference.putString("current_phone", userPhoneET.getText()
				.toString().trim());
		AppPreference.putString("current_pwd", passwordET.getText().toString()
				.trim());
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.shakeAndToast(this, userPhoneET,
					getString(R.string.hint_phone));
			return;
		} else if (phone.length() != 11) {
			ToastUtil.shakeAndToast(this, userPhoneET,
					getString(R.string.warn_invalid_phone));
			return;
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.shakeAndToast(this, passwordET,
					getString(R.string.hint_password));
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userPhone", phone);
		params.put("password", password);
		params.put("category", userType);

		JsonObjectPostRequest req = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LOGIN, params, new JsonResponseListener());

		// Queued asynchronously; the outcome arrives through JsonResponseListener callbacks.
		Netroid.addRequest(req);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_guide_register:
			// Passes the raw, untrimmed phone; the registered number comes back through
			// onActivityResult under REQUEST_CODE_REGISTER.
			String phone = userPhoneET.getText().toString();
			turnToRegister.putExtra("userPhone", phone);
			startActivityForResult(turnToRegister, REQUEST_CODE_REGISTER);
			break;
		case R.id.show_password_iv:
			if (mShow) {
				showPasswordIV.setImageResource(R.mipmap.ic_login_viewoff);
				// Pairing the class with a password variation masks input again, while the
				// visible-password variation shows it; the icon changes along with it.
				passwordET
						.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);

				mShow = false;
			} else {
				showPasswordIV.setImageResource(R.mipmap.ic_login_view);
				passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				mShow = true;
			}
			break;

		case R.id.forget_password_tv:
			startActivity(new Intent(view.getContext(),
					RetrievePasswordActivity.class));
			break;

		case R.id.uu_authorized_ib:
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, so that
				// case lands in the catch below and shows the same not-installed toast as the
				// checkPackInfo branch.
				int versionCode = getPackageManager().getPackageInfo(
						"com.sydanix.mobileoffice", 0).versionCode;
				if (AuthorizedUtils.checkPackInfo(LoginActivity.this,
						"com.sydanix.mobileoffice")) {
					// Versions below 53 only get an upgrade toast; for example, versionCode 52
					// never launches the URI.
					if (versionCode >= 53) {
						Intent intent = new Intent();
						intent.setData(Uri.parse(mUri));
						intent.putExtra("phone", "");
						intent.putExtra("type", "0");
						// NEW_TASK is set so the launched screen starts in a task of its own.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						ToastUtil.toast(LoginActivity.this,
								"悠悠办公版本太低，请先升级至最新版本！");
					}
				} else {
					ToastUtil.toast(LoginActivity.this, "悠悠办公尚未安装，请先安装！");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				ToastUtil.toast(LoginActivity.this, "悠悠办公尚未安装，请先安装！");
			}
			break;

		case R.id.login_btn:
			// The current form decides which request is sent.
			if (mValidateLoginShow) {
				validateCodeLogin();
			} else {
				login();
			}

			break;

		case R.id.login_type_tv:
			// The label always names the form you would switch to, so it is set to the opposite of
			// the one being shown before the flag flips.
			if (mValidateLoginShow) {
				loginTypeTV.setText("验证码登录");
				validateCodeLL.setVisibility(View.GONE);
				passwordLL.setVisibility(View.VISIBLE);
			} else {
				loginTypeTV.setText("密码登录");
				validateCodeLL.setVisibility(View.VISIBLE);
				passwordLL.setVisibility(View.GONE);
			}

			mValidateLoginShow = !mValidateLoginShow;
			break;

		// Does the same toggle as the login_type_tv case, so either control switches the form.
		case R.id.validate_login_ib:
			if (mValidateLoginShow) {
				loginTypeTV.setText("验证码登录");
				validateCodeLL.setVisibility(View.GONE);
				passwordLL.setVisibility(View.VISIBLE);
			} else {
				loginTypeTV.setText("密码登录");
				validateCodeLL.setVisibility(View.VISIBLE);
				passwordLL.setVisibility(View.GONE);
			}
			mValidateLoginShow = !mValidateLoginShow;
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread during construction, so posted tasks run on the main thread and can
	 * touch views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Requests an SMS code for the typed phone. It checks only the untrimmed length, so an empty
	 * field gets the invalid-phone toast.
	 */
	private class SendValidateCodeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			final String phone = userPhoneET.getText().toString();
			if (phone.length() != 11) {
				ToastUtil.shakeAndToast(LoginActivity.this, userPhoneET,
						getString(R.string.warn_invalid_phone));
				return;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userPhone", phone);
			params.put("category", userType);

			JsonObjectPostRequest req = new JsonObjectPostRequest(
					AppConfig.NetWork.URI_VALIDATE_CODE, params,
					new SendValidateCodeJsonResponseListener());

			// A 30-second timeout with zero retries, so each tap sends at most one code request.
			req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));

			Netroid.addRequest(req);
		}

		private class SendValidateCodeJsonResponseListener extends
				BasicResponseListener<JSONObject> {

			@Override
			public void onPreExecute() {
				// Disabled while the request is in flight so repeated taps cannot queue more
				// sends.
				sendValidateCodeTV.setEnabled(false);
			};

			@Override
			public void onSuccess(JSONObject response) {
				// Re-enabled here first; on success validateCodeCountDown disables it again for
				// the countdown.
				sendValidateCodeTV.setEnabled(true);
				try {
					boolean success = response.getBoolean("success");
					String msg = response.getString("msg");
					if (success) {
						// The value is discarded, but reading it makes a reply without "data"
						// throw JSONException and show the failure toast.
						response.getString("data");
						validateCodeCountDown();
					} else {
						resetGetValidateCodeBtn();
						ToastUtil.toast(LoginActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toast(LoginActivity.this,
							getString(R.string.warn_request_fail));
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				sendValidateCodeTV.setEnabled(true);
				logger.debug(error);
				if (error instanceof TimeoutError
						|| error instanceof NoConnectionError) {
					ToastUtil
							.toast(LoginActivity.this, R.string.warn_check_network);
				} else if (error instanceof ServerError) {
					ToastUtil.toast(LoginActivity.this,
							R.string.warn_request_fail);
				} else {
					ToastUtil.toast(LoginActivity.this,
							R.string.warn_request_fail);
				}
			}
		}
	}

	/**
	 * Each instance counts down from 60 and reposts itself every second. Run 1 shows 60 and run 60
	 * shows 1. At about 61 seconds count is 0 and the button is reset. A fresh task per send
	 * restarts at 60.
	 */
	private class CountDownTask implements Runnable {

		private int count = 60;

		@Override
		public void run() {
			if (count > 0) {
				sendValidateCodeTV.setText(getString(
						R.string.resend_validate_code, "" + count));
				count--;
				mHandler.postDelayed(this, 1000);
			} else {
				resetGetValidateCodeBtn();
			}
		}
	}

	/**
	 * The first tick is delayed by one second, so the button keeps its old label, disabled, during
	 * that first second.
	 */
	private void validateCodeCountDown() {
		CountDownTask countDownTask = new CountDownTask();
		sendValidateCodeTV.setEnabled(false);
		mHandler.postDelayed(countDownTask, 1000);
	}

	private void resetGetValidateCodeBtn() {
		sendValidateCodeTV.setText(R.string.btn_send_validate_code);
		sendValidateCodeTV.setEnabled(true);
	}

	/**
	 * Unlike login(), phone and code are not trimmed, and nothing is written to preferences before
	 * the request.
	 */
	private void validateCodeLogin() {
		String phone = userPhoneET.getText().toString();
		String validateCode = validateCodeET.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.shakeAndToast(this, userPhoneET,
					getString(R.string.hint_phone));
			return;
		} else if (phone.length() != 11) {
			ToastUtil.shakeAndToast(this, userPhoneET,
					getString(R.string.warn_invalid_phone));
			return;
		} else if (TextUtils.isEmpty(validateCode)) {
			ToastUtil.shakeAndToast(this, validateCodeET,
					getString(R.string.hint_validate_code));
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userPhone", phone);
		params.put("validateCode", validateCode);
		params.put("category", userType);

		JsonObjectPostRequest req = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_VALIDATE_CODE_LOGIN, params,
				new SubmitJsonResponseListener());

		Netroid.addRequest(req);
	}

	private class SubmitJsonResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			// The loading text is set only when the dialog is not already showing, then show() is
			// called either way.
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog
						.setLoadingText(getString(R.string.loading_processing));
			}
			mLoadingDialog.show();
		}

		@Override
		public void onFinish() {
			mLoadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				// The server message is shown on both success and failure.
				ToastUtil.toast(LoginActivity.this, msg);
				if (success) {
					JSONObject dataJson = response.getJSONObject("data");
					UserInfo userInfo = JsonUtil.toBean(dataJson,
							UserInfo.class);

					AppPreference.putString("current_phone", userPhoneET
							.getText().toString().trim());
					// Stores whatever the hidden password field holds, since the code form is
					// active on this path.
					AppPreference.putString("current_pwd", passwordET.getText()
							.toString().trim());
					AppPreference.putInt("user_is_special",
							userInfo.getIsSpecial());
					AppPreference.putBoolean("user_has_logined", true);

					// User info is saved before routing because the category check below reads the
					// stored copy through UserInfo.getUserInfo().
					UserInfo.saveUserInfo(userInfo);

					Intent intent = new Intent();
					intent.setAction("BROADCAST.DATA.USER.LOG");
					sendBroadcast(intent);

					ToastUtil.toast(LoginActivity.this, "登录成功");

					// Routing: isSpecial 1 opens ExpecialActivity; otherwise a stored category of
					// 2 opens PropertyTabActivity, and anything else opens MainTabActivity.
					if (userInfo.getIsSpecial() == 1) {
						Intent mIntent = new Intent(LoginActivity.this,
								ExpecialActivity.class);
						startActivity(mIntent);
					} else {
						if (UserInfo.getUserInfo().getUserCategory() == 2) {
							Intent mIntent = new Intent(LoginActivity.this,
									PropertyTabActivity.class);
							startActivity(mIntent);
						} else {
							Intent mIntent = new Intent(LoginActivity.this,
									MainTabActivity.class);
							startActivity(mIntent);
						}

					}

					// Removes the login screen from the back stack once a home screen is started.
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(LoginActivity.this,
						getString(R.string.warn_request_fail));
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug(error);
			// Here only TimeoutError gets the network toast; NoConnectionError falls through to
			// the generic failure message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(LoginActivity.this,
						R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(LoginActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(LoginActivity.this, R.string.warn_request_fail);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_REGISTER changes the screen, by filling the phone
		// field from the "register" extra.
		if (REQUEST_CODE_LOGIN == requestCode && RESULT_OK == resultCode) {
			finish();
		}
		if (REQUEST_CODE_REGISTER == requestCode && RESULT_OK == resultCode) {
			userPhoneET.setText(data.getStringExtra("register").trim());
		}
	}

	/**
	 * Handles replies to password login from both login() and MyBroadcastReceiver.
	 */
	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			// Sets the loading text only when the dialog is not already showing, then always shows
			// it.
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog
						.setLoadingText(getString(R.string.loading_processing));
			}
			mLoadingDialog.show();
		}

		@Override
		public void onFinish() {
			mLoadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Logs the whole reply before parsing it.
			logger.debug(response);

			try {
				boolean success = response.getBoolean("success");
				if (success) {
					JSONObject dataJson = response.getJSONObject("data");
					UserInfo userInfo = JsonUtil.toBean(dataJson,
							UserInfo.class);

					AppPreference.putInt("user_is_special",
							userInfo.getIsSpecial());
					AppPreference.putBoolean("user_has_logined", true);
					UserInfo.saveUserInfo(userInfo);

					Intent intent = new Intent();
					intent.setAction("BROADCAST.DATA.USER.LOG");
					sendBroadcast(intent);

					// Overwrites the phone saved by login() with the number returned in the
					// server's user data.
					AppPreference.putString("current_phone", UserInfo
							.getUserInfo().getUserPhone());

					ToastUtil.toast(LoginActivity.this, "登录成功");

					// Uses the same three-way routing as SubmitJsonResponseListener: the special
					// flag first, then the stored category.
					if (userInfo.getIsSpecial() == 1) {
						Intent mIntent = new Intent(LoginActivity.this,
								ExpecialActivity.class);
						startActivity(mIntent);
					} else {
						if (UserInfo.getUserInfo().getUserCategory() == 2) {
							Intent mIntent = new Intent(LoginActivity.this,
									PropertyTabActivity.class);
							startActivity(mIntent);
						} else {
							Intent mIntent = new Intent(LoginActivity.this,
									MainTabActivity.class);
							startActivity(mIntent);
						}

					}

					finish();
				} else {
					// On failure only the server message is shown and the screen stays open.
					ToastUtil.toast(LoginActivity.this,
							response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(LoginActivity.this,
						getString(R.string.warn_request_fail));
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug(error);

			// Here both TimeoutError and NoConnectionError get the network toast.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil
						.toast(LoginActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(LoginActivity.this,
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(LoginActivity.this,
						R.string.warn_request_fail);
			}

		}
	}

	private MyBroadcastReceiver mReceiver;

	/**
	 * Logs in with credentials carried in the broadcast's "userPhone" and "userPassword" extras.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,Intent intent) {
			String userPhone = intent.getStringExtra("userPhone");
			String userPassword = intent.getStringExtra("userPassword");
			// Both extras must be non-empty, or nothing happens. Unlike login(), the 11-digit
			// check is skipped.
			if(!(TextUtils.isEmpty(userPhone) || TextUtils.isEmpty(userPassword))){
				
				// Only the password is stored here; the phone preference is set later by
				// JsonResponseListener from the server reply.
				AppPreference.putString("current_pwd", userPassword);
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userPhone", userPhone);
				params.put("password", userPassword);
				params.put("category", userType);

				JsonObjectPostRequest req = new JsonObjectPostRequest(
						AppConfig.NetWork.URI_LOGIN, params,
						new JsonResponseListener());

				Netroid.addRequest(req);
			}
		}

	}
}
