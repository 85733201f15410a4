/*
 * Lets the user set a new password for the phone number passed in the PHONE extra, and submits it
 * as the final password-recovery request. Both fields must pass the same format check and match
 * before anything is sent. The show-password checkbox switches both fields between masked and
 * plain text together. MyResponseListener shows a loading dialog during the request, closes the
 * screen on success and maps errors to toasts.
 */
package com.sydanix.icommunity.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
 * 功能描述：重置密码
 */
public class ResetPasswordActivity extends BaseActivity {
	/**
	 * Intent extra key for the phone and also the request parameter name; PASSWORD is likewise the
	 * parameter name for the new password.
	 */
	public static final String PHONE = "phone";
	public static final String PASSWORD = "password";

	private EditText inputNewPasswordET; // 输入新密码
	private EditText confirmNewPasswordET; // 新密码一致性校验
	private Button nextStepBtn;
	private CheckBox showPasswordCB;
	private LoadingDialog mLoadingDialog;
	/**
	 * Read once from the intent in initView and reused when the request is built.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.reset_password);
		initView();
	}

	private void initView() {
		phone = getIntent().getStringExtra(PHONE);
		inputNewPasswordET = (EditText) findViewById(R.id.input_new_password_et);
		confirmNewPasswordET = (EditText) findViewById(R.id.confirm_new_password_et);
		nextStepBtn = (Button) findViewById(R.id.next_step_btn);
		showPasswordCB = (CheckBox) findViewById(R.id.show_password_cb);
		mLoadingDialog = new LoadingDialog(this);

		showPasswordCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both cursors are saved because switching the transformation method moves the cursor,
				// and only the focused field gets its position restored.
				int newPasswordCursor = inputNewPasswordET.getSelectionStart();
				int confirmPasswordCursor = confirmNewPasswordET.getSelectionStart();
				if (isChecked) {
					// HideReturnsTransformationMethod shows the characters as typed;
					// PasswordTransformationMethod masks them.
					inputNewPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					confirmNewPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					inputNewPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
					confirmNewPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				if (inputNewPasswordET.hasFocus()) {
					inputNewPasswordET.setSelection(newPasswordCursor);
				}
				if (confirmNewPasswordET.hasFocus()) {
					confirmNewPasswordET.setSelection(confirmPasswordCursor);
				}
			}
		});
		nextStepBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	private void resetPassword() {
		if (!validate()) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();

		// Taken from the confirm field, which validate has already proved equal to the first
		// field.
		String newPassword = confirmNewPasswordET.getText().toString();

		params.put(PHONE, phone);
		params.put(PASSWORD, newPassword);
		// Sends the same category value, 2, as the retrieve step.
		params.put("category", 2);

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RETRIEVE_PASSWORD_STEP_THREE, params, new MyResponseListener()));
	}

	private boolean validate() {
		String newPassword = inputNewPasswordET.getText().toString();
		String confirmPassword = confirmNewPasswordET.getText().toString();

		// Checks run in order: the first field's format, then the confirm field's format, then
		// equality, so a mismatch is reported only when both fields are well-formed.
		if (!validatePassword(inputNewPasswordET, newPassword)) {
			return false;
		}
		if (!validatePassword(confirmNewPasswordET, confirmPassword)) {
			return false;
		}

		if (!newPassword.equals(confirmPassword)) {
			ToastUtil.toast(this, getString(R.string.warn_different_password));
			return false;
		}
		return true;
	}

	private boolean validatePassword(EditText editText, String password) {
		if (TextUtils.isEmpty(password)) {
			ToastUtil.shakeAndToast(ResetPasswordActivity.this, editText, getString(R.string.warn_empty_password));
			return false;
		}
		// Accepts 6 to 20 characters drawn from letters, digits and @!#$%^&*.~; for example,
		// abc123 passes, abc12 is too short and abc 123 fails on the space.
		if (!password.matches("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,20}$")) {
			ToastUtil.shakeAndToast(ResetPasswordActivity.this, editText, getString(R.string.warn_error_format_password));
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
		@Override
		public void onPreExecute() {
			mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
			// Shown unconditionally; onFinish dismisses it if it is still showing.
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
				// When success is false, nothing is shown and the screen stays open for another
				// attempt.
				if (success) {
					ToastUtil.toast(ResetPasswordActivity.this, R.string.success_reset_password);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(ResetPasswordActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug(error);
			// Timeouts get the check-network message; every other error gets the generic failure
			// message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(ResetPasswordActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(ResetPasswordActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(ResetPasswordActivity.this, R.string.warn_request_fail);
			}
		}
	}

}
