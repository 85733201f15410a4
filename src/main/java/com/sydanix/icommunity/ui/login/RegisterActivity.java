/*
 * Collects a phone number, an SMS validation code and a password, and registers the user with the
 * server. Tapping the send-code text checks the phone length and posts a code request; a
 * successful reply starts a 60-second countdown on the shared mHandler, which onDestroy clears.
 * Submitting checks the three fields in order and posts them. A successful reply is mapped to
 * UserInfo, and the phone number goes back to the caller as the "register" extra with RESULT_OK
 * before the screen finishes. Both requests report failures through toasts, and the register
 * request shows mLoadingDialog while it runs.
 */
package com.sydanix.icommunity.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.BitmapCompressor;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：注册
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Key used both for the incoming intent extra that prefills the phone field and for the phone
	 * parameter sent in both requests.
	 */
	public static final String USER_PHONE = "userPhone";
	private EditText userPhoneET, validateCodeET, passwordET;
	private Button registerBTN;
	private ImageView showPasswordIV;
	private TextView sendValidateCodeTV;
	private TextView serviceTV, policyTV;
	private ImageView backIV;
	/**
	 * True while the password is shown in plain text; flipped by the eye icon's listener.
	 */
	private boolean mShow = false;

	/**
	 * Runs CountDownTask on the main thread; the task re-posts itself every second until the
	 * countdown ends.
	 */
	private Handler mHandler = new Handler();
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		((ICApp) getApplicationContext()).allAct.add(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending CountDownTask so it stops re-posting itself and touching views after
		// the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		// May be null or empty, in which case the phone field is left blank.
		String userPhone = getIntent().getStringExtra(USER_PHONE);

		mLoadingDialog = new LoadingDialog(this);
		// The background image is decoded from resources and passed through BitmapCompressor
		// before it is set on the back image.
		Bitmap bitmap = BitmapCompressor.compressBitmap(
				BitmapFactory.decodeResource(getResources(), R.mipmap.pic_login_background), 120);
		backIV = (ImageView) findViewById(R.id.iv_register_back);
		backIV.setImageBitmap(bitmap);
		userPhoneET = (EditText) findViewById(R.id.user_phone_et);
		passwordET = (EditText) findViewById(R.id.password_et);
		validateCodeET = (EditText) findViewById(R.id.validate_code_et);
		sendValidateCodeTV = (TextView) findViewById(R.id.send_validate_code_tv);
		registerBTN = (Button) findViewById(R.id.register_btn);
		showPasswordIV = (ImageView) findViewById(R.id.show_password_iv);

		showPasswordIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap swaps the icon and the input type: the password variation masks the
				// text, the visible-password variation shows it, and mShow records which one is
				// active.
				if (mShow) {
					showPasswordIV.setImageResource(R.mipmap.ic_login_viewoff);
					passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					mShow = false;
				} else {
					showPasswordIV.setImageResource(R.mipmap.ic_login_view);

					passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mShow = true;
				}
			}
		});
		sendValidateCodeTV.setOnClickListener(new SendValidateCodeListener());

		registerBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		if (!TextUtils.isEmpty(userPhone)) {
			userPhoneET.setText(userPhone);
		}

		serviceTV = (TextView) findViewById(R.id.service_agreenment);
		policyTV = (TextView) findViewById(R.id.private_policy);

		serviceTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, AgreenmentWebActivity.class);
				// Both agreement links open the same web screen and differ only in the bundled
				// asset page passed as web_content and in the title.
				intent.putExtra("web_content", "file:///android_asset/ServiceAgreement.html");
				intent.putExtra("title", "软件服务协议");
				startActivity(intent);
			}
		});
		policyTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, AgreenmentWebActivity.class);
				intent.putExtra("web_content", "file:///android_asset/PrivacyPolicy.html");
				intent.putExtra("title", "隐私政策");
				startActivity(intent);
			}
		});
	}

	private void validateCodeCountDown() {
		// Disables the send-code text and schedules the first tick one second later, so the label
		// keeps its current text for that first second.
		CountDownTask task = new CountDownTask();
		sendValidateCodeTV.setEnabled(false);
		mHandler.postDelayed(task, 1 * 1000);
	}

	/**
	 * Restores the default send-code label and makes it tappable again; called when the countdown
	 * ends or the server refuses to send a code.
	 */
	private void resetGetValidateCodeBtn() {
		sendValidateCodeTV.setText(R.string.btn_send_validate_code);
		sendValidateCodeTV.setEnabled(true);
	}

	private void submit() {
		String userPhone = userPhoneET.getText().toString();
		String validateCode = validateCodeET.getText().toString();
		String password = passwordET.getText().toString();

		// Checks run in order and stop at the first failure, which shakes the offending field and
		// shows a toast; for example, a 10-digit phone fails the length check before the code
		// field is looked at.
		if (TextUtils.isEmpty(userPhone)) {
			ToastUtil.shakeAndToast(this, userPhoneET, getString(R.string.hint_phone));
			return;
		} else if (userPhone.length() != 11) {
			ToastUtil.shakeAndToast(this, userPhoneET, getString(R.string.warn_invalid_phone));
			return;
		} else if (TextUtils.isEmpty(validateCode)) {
			ToastUtil.shakeAndToast(this, validateCodeET, getString(R.string.hint_validate_code));
			return;
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.shakeAndToast(this, passwordET, getString(R.string.hint_set_password));
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(USER_PHONE, userPhone);
		params.put("validateCode", validateCode);
		params.put("password", password);

		// The reply is handled by SubmitJsonResponseListener, which also shows and hides the
		// loading dialog.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REGISTER, params, new SubmitJsonResponseListener()));
	}

	private class CountDownTask implements Runnable {
		/**
		 * Seconds remaining; each run shows the current value and then decrements it, so the label
		 * reads 60 down to 1 over 60 ticks and the 61st run resets the button.
		 */
		private int count = 60;

		@Override
		public void run() {
			if (count > 0) {
				sendValidateCodeTV.setText(getString(R.string.resend_validate_code, count + ""));
				--count;
				mHandler.postDelayed(this, 1 * 1000);
			} else {
				resetGetValidateCodeBtn();
			}
		}
	}

	private class SubmitJsonResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			// The loading text is set only when the dialog is not already up and the activity is
			// not finishing; show is called in every case.
			if (!mLoadingDialog.isShowing() && !isFinishing()) {
				mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
			}
			mLoadingDialog.show();
		}

		@Override
		public void onFinish() {
			// The dialog is dismissed whenever it is showing, even while the activity is finishing.
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				boolean success = response.getBoolean("success");
				// The server's msg is toasted whether or not registration succeeded.
				String msg = response.getString("msg");
				ToastUtil.toast(RegisterActivity.this, msg);
				if (success) {
					JSONObject data = response.getJSONObject("data");

					// The data object is mapped to UserInfo, and only its phone number is passed
					// back to the caller.
					UserInfo user = JsonUtil.toBean(data, UserInfo.class);

					Intent intent = new Intent();
					intent.putExtra("register", user.getUserPhone());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(RegisterActivity.this, getString(R.string.warn_request_fail));
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug(error);
			// Timeouts get the check-network message; every other error, server errors included,
			// gets the generic request-failure message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(RegisterActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(RegisterActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(RegisterActivity.this, R.string.warn_request_fail);
			}
		}
	}

	private class SendValidateCodeListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			String phone = userPhoneET.getText().toString();

			// Only the length is checked here, so an empty field fails the same way as any input
			// that is not 11 characters.
			if (phone.length() != 11) {
				ToastUtil.shakeAndToast(RegisterActivity.this, userPhoneET, getString(R.string.warn_invalid_phone));
				return;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put(USER_PHONE, phone);
			// The code request sends category 0, while both password screens send 2.
			params.put("category", 0);
			Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_VALIDATE_CODE, params,
					new SendValidateCodeJsonResponseListener());
			// 30-second timeout, no retries and no backoff multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0.0f));
			Netroid.addRequest(request);
		}

		private class SendValidateCodeJsonResponseListener extends BasicResponseListener<JSONObject> {

			@Override
			public void onPreExecute() {
				// The send-code text stays disabled while the request is in flight, so repeated
				// taps cannot queue more requests.
				sendValidateCodeTV.setEnabled(false);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Re-enabled first; on success, validateCodeCountDown disables it again at once
				// for the countdown.
				sendValidateCodeTV.setEnabled(true);
				try {
					boolean success = response.getBoolean("success");
					String msg = response.getString("msg");
					if (success) {
						// Reading data throws JSONException when the key is absent, so the
						// countdown starts only for a reply that carries it.
						response.getString("data");
						validateCodeCountDown();
					} else {
						resetGetValidateCodeBtn();
						ToastUtil.toast(RegisterActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toast(RegisterActivity.this, getString(R.string.warn_request_fail));
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				sendValidateCodeTV.setEnabled(true);
				logger.debug(error);
				// Unlike in the register listener, a missing connection here also maps to the
				// check-network message.
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
					ToastUtil.toast(RegisterActivity.this, R.string.warn_check_network);
				} else if (error instanceof ServerError) {
					ToastUtil.toast(RegisterActivity.this, R.string.warn_request_fail);
				} else {
					ToastUtil.toast(RegisterActivity.this, R.string.warn_request_fail);
				}
			}
		}
	}

}
