/*
 * Runs an SMS code check for the phone number passed in the "phone" extra. On opening it shows the
 * number masked and asks the server to send a code, and it starts a 60-second countdown once the
 * server reports success. Tapping the retrieve link starts the countdown at once and sends a new
 * request. Tapping next posts the typed code; a successful check closes this screen and opens
 * ResetPasswordActivity with the same phone. recLen and mHandler hold the countdown state, which
 * countdown() and reset() share on the main thread.
 */
package com.sydanix.icommunity.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCheckActivity extends BaseActivity {

	private TextView phoneTV, retrieveCheckCodeTV, resendCheckCodeTV;
	private Button nextStepBtn;
	private EditText checkCodeET;

	/**
	 * Seconds left before the retrieve link returns. Each tick lowers it by one, and reset() sets
	 * it back to 60 when it reaches 0.
	 */
	private int recLen = 60;
	/**
	 * Created with the activity on the main thread, so the countdown ticks run on the UI thread
	 * and can update views directly.
	 */
	private Handler mHandler = new Handler();

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_check);
		((ICApp) getApplicationContext()).allAct.add(this);

		setTitle(R.string.security_check);

		initView();
	}

	private void initView() {
		// If the extra is missing, phone is null, the masking below is skipped and the label keeps
		// its layout text.
		phone = getIntent().getStringExtra("phone");
		phoneTV = (TextView) findViewById(R.id.phone_tv);
		nextStepBtn = (Button) findViewById(R.id.next_step_btn);
		retrieveCheckCodeTV = (TextView) findViewById(R.id.retrieve_check_code_tv);
		resendCheckCodeTV = (TextView) findViewById(R.id.resend_check_code_tv);
		checkCodeET = (EditText) findViewById(R.id.check_code_et);

		if (!TextUtils.isEmpty(phone)) {
			// Keeps the first three characters and everything from index 7 on, e.g. "12345678901"
			// becomes "123*****8901". The number must be at least 7 characters long, or substring
			// throws.
			String tempPhone = phone.substring(0, 3) + "*****" + phone.substring(7);
			phoneTV.setText(tempPhone);
		}

		retrieveCheckCodeTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The countdown starts before the response arrives. The success response calls
				// countdown() again, which only reschedules the ticks and does not reset recLen.
				countdown();
				getCheckCode();
			}
		});

		nextStepBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String validateCode = checkCodeET.getText().toString();
				if (TextUtils.isEmpty(validateCode)) {
					ToastUtil.shakeAndToast(v.getContext(), checkCodeET, getString(R.string.warn_empty_check_code));
				} else {
					validateCode(validateCode);
				}
			}
		});
		// The first request on opening. Here the countdown starts only after the response reports
		// success.
		getCheckCode();
	}

	private void getCheckCode() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RETRIEVE_PASSWORD_STEP_TWO_SEND_MESSAGE, params, new MyResponseListener()));
	}

	/**
	 * Restores the starting state and sets the label to the full 60 seconds, so the next countdown
	 * shows 60 until its first tick.
	 */
	private void reset() {
		recLen = 60;
		resendCheckCodeTV.setVisibility(View.GONE);
		retrieveCheckCodeTV.setVisibility(View.VISIBLE);
		resendCheckCodeTV.setText(getString(R.string.resend_check_code, recLen + ""));
	}

	/**
	 * Hides the retrieve link and ticks once a second. Starting from 60, the first tick after one
	 * second shows 59. After 60 ticks recLen is 0 and reset() runs instead of posting again.
	 */
	private void countdown() {
		resendCheckCodeTV.setVisibility(View.VISIBLE);
		retrieveCheckCodeTV.setVisibility(View.GONE);

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				recLen--;
				resendCheckCodeTV.setText(getString(R.string.resend_check_code, recLen + ""));
				if (recLen <= 0) {
					reset();
				} else {
					mHandler.postDelayed(this, 1000);
				}
			}
		};

		// keep only one countdown running at a time
		mHandler.removeCallbacksAndMessages(null);
		// Clearing all of mHandler's callbacks first means a repeated call never runs two tick
		// chains that would lower recLen twice a second.
		mHandler.postDelayed(runnable, 1000);

	}

	private void validateCode(String validateCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("validateCode", validateCode);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RETRIEVE_PASSWORD_STEP_TWO_VALIDATE_MESSAGE, params, new ValidateResponseListener()));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the runnable does not touch views after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Handles the code check. When "success" is true the user moves on to password reset. When it
	 * is false the server's "msg" is shown with a shake of the input. A missing key gives the
	 * generic failure toast.
	 */
	private class ValidateResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					// Finishing before starting the next screen keeps this one off the back stack.
					finish();
					Intent intent = new Intent(SecurityCheckActivity.this, ResetPasswordActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				} else {
					String message = response.getString("msg");
					ToastUtil.shakeAndToast(SecurityCheckActivity.this, checkCodeET, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug(error);
			// A timeout gets the network warning. Server errors and all other errors get the same
			// generic failure toast.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Handles the send-code request. Only "success" true starts the countdown; false does nothing
	 * visible, and the retrieve link stays shown.
	 */
	private class MyResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					countdown();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug(error);
			if (error instanceof TimeoutError) {
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(SecurityCheckActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onPreExecute() {

		}

	}
}
