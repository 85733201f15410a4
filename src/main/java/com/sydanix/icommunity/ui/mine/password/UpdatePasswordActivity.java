/*
 * Changes the logged-in user's password, using a validation code requested for the stored phone
 * number. sendCode asks for that code, and a successful send starts a countdown that disables the
 * send button. resetPassword validates every field, then posts the old password, the new password,
 * the code and the user id. Both requests share MyResponseListener, and its type value decides the
 * outcome: a successful reset closes the screen, a successful send starts the countdown. The
 * Handler drives the countdown, and onDestroy clears it.
 */
package com.sydanix.icommunity.ui.mine.password;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class UpdatePasswordActivity extends LoggedActivity {

    private EditText codeET;
    private EditText inputOldPasswordET;
    private EditText inputNewPasswordET;
    private EditText confirmNewPasswordET;
    private Button nextStepBtn;
    private TextView sendCodeTV;
    private CheckBox showPasswordCB;

    /**
     * Runs CountDownTask on the main thread; onDestroy removes its callbacks so no tick touches
     * views after the screen is gone.
     */
    private Handler mHandler = new Handler();

    private LoadingDialog mLoadingDialog;

    /**
     * Passed to MyResponseListener to decide what a successful reply does: TYPE_SEND_CODE starts
     * the countdown and TYPE_RESET finishes the activity.
     */
    protected final int TYPE_SEND_CODE = 0;
    protected final int TYPE_RESET = 1;

    @Override
    protected void onLoggedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_password);
        ((ICApp) this.getApplicationContext()).allAct.add(this);
        initView();
        setTitle(R.string.module_update_password);
    }

    private void initView() {

        codeET = (EditText) findViewById(R.id.et_enter_code);
        inputOldPasswordET = (EditText) findViewById(R.id.input_old_password_et);
        inputNewPasswordET = (EditText) findViewById(R.id.input_new_password_et);
        confirmNewPasswordET = (EditText) findViewById(R.id.confirm_new_password_et);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        showPasswordCB = (CheckBox) findViewById(R.id.show_password_cb);

        mLoadingDialog = new LoadingDialog(this);

        showPasswordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cursor positions are read before the transformation changes, because changing
                // the transformation method moves the cursor; only the focused field gets its
                // position back.
                int newSelection = inputNewPasswordET.getSelectionStart();
                int confirmSelection = confirmNewPasswordET.getSelectionStart();
                int oldSelection = inputOldPasswordET.getSelectionStart();
                // Checked shows all three password fields as plain text, and unchecked masks them
                // again; the code field is left as it is.
                if (isChecked) {
                    inputNewPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmNewPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    inputOldPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    inputNewPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmNewPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    inputOldPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (inputOldPasswordET.hasFocus()) {
                    inputOldPasswordET.setSelection(oldSelection);
                }
                if (inputNewPasswordET.hasFocus()) {
                    inputNewPasswordET.setSelection(newSelection);
                }
                if (confirmNewPasswordET.hasFocus()) {
                    confirmNewPasswordET.setSelection(confirmSelection);
                }
            }
        });

        nextStepBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetPassword();

            }
        });

        sendCodeTV = (TextView) findViewById(R.id.tv_send_code);
        sendCodeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    private void validateCodeCountDown() {
        CountDownTask task = new CountDownTask();
        // Disables the send button at once; the first tick comes one second later and shows 60.
        sendCodeTV.setEnabled(false);
        mHandler.postDelayed(task, 1000);
    }

    /**
     * 恢复发送验证码按钮到初始状态
     */
    private void resetGetValidateCodeBtn() {
        sendCodeTV.setText(R.string.btn_send_validate_code);
        sendCodeTV.setEnabled(true);
    }

    /**
     * 设置新密码
     */
    private void resetPassword() {
        // Nothing is sent unless every field passes validate, which already shows the reason for a
        // failure.
        if (validate()) {
            Map<String, Object> params = new HashMap<String, Object>();
            String old = inputOldPasswordET.getText().toString();
            // The confirmation value is sent as the new password; validate has already shown it
            // equals the new password field.
            String pwd = confirmNewPasswordET.getText().toString();
            params.put("oldPassword", old);
            params.put("password", pwd);
            params.put("validateCode", codeET.getText().toString().trim());
            params.put("userId", UserInfo.getUserInfo().getUserId());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_UPDATE_PASSWORD, params, new MyResponseListener(TYPE_RESET)));
        }
    }

    /**
     * 获取验证码
     */
    private void sendCode() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userPhone", UserInfo.getUserInfo().getUserPhone());
        params.put("category", 1);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_VALIDATE_CODE, params,
                new MyResponseListener(TYPE_SEND_CODE)));
    }

    private boolean validate() {
        String old = inputOldPasswordET.getText().toString();
        String pwd = inputNewPasswordET.getText().toString();
        String confirmPwd = confirmNewPasswordET.getText().toString();
        String code = codeET.getText().toString().trim();

        // Checks run in this order: code, old, new, confirm, then match. They stop at the first
        // failure, so only one warning shows. Passwords are checked untrimmed, while the code is
        // trimmed.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.shakeAndToast(UpdatePasswordActivity.this, codeET, getString(R.string.hint_validate_code));
            return false;
        } else if (!validatePassword(inputOldPasswordET, old)) {
            return false;
        } else if (!validatePassword(inputNewPasswordET, pwd)) {
            return false;
        } else if (!validatePassword(confirmNewPasswordET, confirmPwd)) {
            return false;
        } else if (!pwd.equals(confirmPwd)) {
            ToastUtil.toast(UpdatePasswordActivity.this, getString(R.string.warn_different_password));
            return false;
        } else {
            return true;
        }
    }

    private boolean validatePassword(EditText editText, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtil.shakeAndToast(UpdatePasswordActivity.this, editText, getString(R.string.warn_empty_password));
            return false;
        } else if (!value.matches("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,20}$")) {
            ToastUtil.shakeAndToast(UpdatePasswordActivity.this, editText, getString(R.string.warn_error_format_password));
            return false;
        } else {
            return true;
        }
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
        // Drops pending countdown ticks before the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class CountDownTask implements Runnable {
        /**
         * Sixty ticks, one per second: the text shows 60 down to 1, and the tick after 1 restores
         * the button, about 61 seconds after the send succeeded.
         */
        private int count = 60;

        @Override
        public void run() {
            if (count > 0) {
                sendCodeTV.setText(getString(R.string.resend_validate_code, "" + count));
                count--;
                // Reposts the same instance, so its count carries over to the next tick.
                mHandler.postDelayed(this, 1000);
            } else {
                resetGetValidateCodeBtn();
            }
        }
    }

    private class MyResponseListener extends BasicResponseListener<JSONObject> {
        private int type;

        public MyResponseListener(int type) {
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            // The loading dialog is shown for both request types and is closed in onFinish only if
            // it is still showing.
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
                String msg = response.getString("msg");
                ToastUtil.toast(UpdatePasswordActivity.this, msg);
                // When the success flag is false, only the server message appears; the countdown
                // does not start, so the user can request a code again.
                if (success) {
                    if (type == TYPE_RESET) {
                        finish(); // 此处设置成功
                    } else {
                        validateCodeCountDown();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without success or msg is treated as a failed request.
                ToastUtil.toast(UpdatePasswordActivity.this, R.string.warn_request_fail);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.debug(error);
            // Timeouts ask the user to check the network; server errors and every other error show
            // the generic failure message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(UpdatePasswordActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(UpdatePasswordActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(UpdatePasswordActivity.this, R.string.warn_request_fail);
            }
        }
    }
}
