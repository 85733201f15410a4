/*
 * Lets the logged-in user set a password. doSet checks the two entries locally, then posts the
 * user id with the confirmed password. NetResponseListener shows the server message and runs the
 * loading dialog. On success it marks the stored user info as having a password and closes the
 * screen. The dialog is shown in onPreExecute and dismissed in each success, failure and error
 * path, and every show or dismiss first checks isFinishing.
 */
package com.sydanix.icommunity.ui.mine.password;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity {

    private EditText pwdET;
    private EditText confirmPwdET;
    private TextView confirmTV;

    private LoadingDialog loadingDialog;
    private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        ((ICApp) this.getApplicationContext()).allAct.add(this);

        setTitle("设置密码");

        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);

        pwdET = (EditText) findViewById(R.id.input_password_et);
        confirmPwdET = (EditText) findViewById(R.id.confirm_password_et);
        confirmTV = (TextView) findViewById(R.id.tv_confirm_set);
        confirmTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSet();
            }
        });
    }

    private void doSet(){
        // The match check runs first on trimmed text, so two empty fields pass it and are caught
        // by the emptiness check below.
        if (!pwdET.getText().toString().trim().equals(confirmPwdET.getText().toString().trim())) {
            ToastUtil.toast(this, getString(R.string.warn_different_password));
            return;
        }

        if (TextUtils.isEmpty(pwdET.getText().toString().trim())) {
            ToastUtil.shakeAndToast(SetPasswordActivity.this, pwdET, getString(R.string.warn_empty_password));
            return;
        }

        // Requires 6 to 20 characters taken only from letters, digits and @!#$%^&*.~. The check
        // runs on untrimmed text, so any leading or trailing space fails it.
        if (!pwdET.getText().toString().matches("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,20}$")) {
            ToastUtil.shakeAndToast(SetPasswordActivity.this, pwdET, getString(R.string.warn_error_format_password));
            return;
        }

        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        // Sends the trimmed confirmation value, which equals the trimmed first entry after the
        // match check above.
        params.put("password", confirmPwdET.getText().toString().trim());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SET_PASSWORD, params, new NetResponseListener()));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Skips showing the dialog when the activity is already finishing.
            if (!SetPasswordActivity.this.isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The server message is shown for both success and failure replies.
                ToastUtil.toast(SetPasswordActivity.this, response.getString("msg"));
                if (!response.getBoolean("success")) {
                    if (!SetPasswordActivity.this.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    return;
                }

                UserInfo userInfo = UserInfo.getUserInfo();
                // Records and saves locally that a password now exists, before the screen closes.
                userInfo.setHasSetPassword(1);
                UserInfo.saveUserInfo(userInfo);

                if (!SetPasswordActivity.this.isFinishing()) {
                    loadingDialog.dismiss();
                }

                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                if (!SetPasswordActivity.this.isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Network and server errors only close the dialog; the entered values are kept.
            super.onError(error);
            if (!SetPasswordActivity.this.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
