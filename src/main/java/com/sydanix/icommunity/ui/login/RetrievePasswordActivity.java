/*
 * Handles the first step of password recovery: it validates an 11-character phone number and sends
 * it to the server. On a successful reply the screen closes and opens SecurityCheckActivity with
 * the phone in the PHONE extra; otherwise the server's msg is shown against the phone field. The
 * listener keeps the request parameters, so the phone forwarded is the one that was sent, not
 * whatever the field holds later.
 */
package com.sydanix.icommunity.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：找回密码
 */
public class RetrievePasswordActivity extends BaseActivity {
	/**
	 * PHONE is both the request parameter name and the extra key handed to the next screen.
	 */
	public static final String PHONE = "phone";
	public static final String VALIDATE_CODE = "validateCode";

	private EditText usernameET;
	private Button nextStepBtn;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.retrieve_password);
		initView();
	}

	private void initView() {
		nextStepBtn = (Button) findViewById(R.id.next_step_btn);
		usernameET = (EditText) findViewById(R.id.user_name_et);
		mLoadingDialog = new LoadingDialog(this);

		nextStepBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
	}

	private void nextStep() {
		String phone = usernameET.getText().toString();

		// Empty input gets its own message; any other input that is not exactly 11 characters gets
		// the invalid-phone message.
		if (!validatePhone(phone)) {
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(PHONE, phone);
		// Sends the same category value, 2, as the reset step.
		params.put("category", 2);

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RETRIEVE_PASSWORD_STEP_ONE, params, new MyResponseListener(params)));
	}

	private boolean validatePhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.shakeAndToast(this, usernameET, getString(R.string.warn_empty_phone));
			return false;
		}
		if (phone.length() != 11) {
			ToastUtil.shakeAndToast(this, usernameET, getString(R.string.warn_invalid_input_phone));
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onPause() {
		super.onPause();
	};

	private class MyResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Parameters of the request this listener answers; onSuccess reads the phone from here.
		 */
		private Map<String, Object> param;

		public MyResponseListener(Map<String, Object> param) {
			this.param = param;
		}

		@Override
		public void onPreExecute() {
			mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
			mLoadingDialog.show();
		}

		@Override
		public void onFinish() {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");

				if (success) {
					String phone = (String) param.get(RetrievePasswordActivity.PHONE);
					// finish only marks this activity to close, so the startActivity below still
					// runs, and this screen is not left behind the security check.
					finish();
					Intent intent = new Intent(RetrievePasswordActivity.this, SecurityCheckActivity.class);
					intent.putExtra(PHONE, phone);
					startActivity(intent);
				} else {
					// msg is read only on failure; a reply without it lands in the catch below.
					String msg = response.getString("msg");
					ToastUtil.shakeAndToast(RetrievePasswordActivity.this, usernameET, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(RetrievePasswordActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug(error);
			// Timeouts get the check-network message; every other error gets the generic failure
			// message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(RetrievePasswordActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(RetrievePasswordActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(RetrievePasswordActivity.this, R.string.warn_request_fail);
			}
		}
	}
}
