/*
 * Binds a payment code to the signed-in user. The user supplies an 18-character code, a phone
 * number and an SMS validation code; the code field can arrive prefilled and locked after a scan.
 * Tapping send posts the phone number to the validate-code endpoint, and on success a 60-second
 * countdown on a main-thread Handler keeps the send button disabled. Tapping bind checks all three
 * fields locally before posting them with the user id. Both requests reuse one params map and one
 * listener class that branches on a request-type tag; a successful bind marks the user bound,
 * posts RefreshBindEvent and closes the screen.
 */
package com.sydanix.icommunity.ui.mine.paymanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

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
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RefreshBindEvent;
import com.sydanix.icommunity.data.UserInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCodeActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private Animation shake;

    private TextView sendTV;
    private TextView bindTV;
    private EditText codeET;
    private EditText phoneET;
    private EditText valCodeET;

    /**
     * Tags handed to NetResponseListener so that the one onSuccess can tell a send response from a
     * bind response.
     */
    protected final int REQUEST_TYPE_SEND = 0;
    protected final int REQUEST_TYPE_BIND = 1;
    /**
     * Both doSend and doBind clear this map and refill it before each request, so keys from one
     * request never leak into the other.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Bound to the main looper, so CountDownTask can update sendTV directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds still shown on the send button; validateCodeCountDown resets it to 60.
     */
    private int count = 60;

    /**
     * Shows the current count, decrements it and reposts itself one second later. From 60, the
     * 60th run shows 1 and leaves count at 0, and the 61st run, about 61 seconds after the start,
     * restores the button.
     */
    private Runnable CountDownTask = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                sendTV.setText(getString(R.string.resend_validate_code, count + ""));
                count--;
                mHandler.postDelayed(this, 1000);
            } else {
                resetGetValidateCodeBtn();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_code);
        setTitle("付款码绑定");
        initView();
    }

    private void initView() {
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        loadingDialog = new LoadingDialog(this);
        codeET = (EditText) findViewById(R.id.et_code);
        // With no extra the type defaults to edit. In scan mode the scanned code is filled in and
        // the field is disabled so it cannot be changed.
        if(getIntent().getIntExtra("scan_bind_type", PayManagerActivity.BIND_TYPE_EDIT) == PayManagerActivity.BIND_TYPE_SCAN){
            codeET.setText(getIntent().getStringExtra("scan_pay_code"));
            codeET.setEnabled(false);
        }
        sendTV = (TextView) findViewById(R.id.tv_send_code);
        sendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSend();
            }
        });
        phoneET = (EditText) findViewById(R.id.et_bind_phone);
        valCodeET = (EditText) findViewById(R.id.tv_bind_val_code);
        bindTV = (TextView) findViewById(R.id.tv_code_bind);
        bindTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBind();
            }
        });
    }

    private void doBind() {
        // Requires exactly 18 characters after trimming, starting with 10 through 15. A trimmed
        // 18-character value starting "13" passes, while one starting "16" or only 17 characters
        // long is rejected.
        if(TextUtils.isEmpty(codeET.getText().toString().trim())
                || codeET.getText().toString().trim().length() != 18
                || !(codeET.getText().toString().trim().startsWith("10")
                || codeET.getText().toString().trim().startsWith("11")
                || codeET.getText().toString().trim().startsWith("12")
                || codeET.getText().toString().trim().startsWith("13")
                || codeET.getText().toString().trim().startsWith("14")
                || codeET.getText().toString().trim().startsWith("15"))){
            // Each failed check focuses the field, shakes it, shows a toast and returns before any
            // request is built.
            codeET.requestFocus();
            codeET.startAnimation(shake);
            ToastUtil.toast(this, "付款码有误！");
            return;
        }
        // Only the length is checked here: exactly 11 characters, with no check that they are
        // digits.
        if(TextUtils.isEmpty(phoneET.getText().toString().trim())
                || phoneET.getText().toString().trim().length() != 11){
            phoneET.requestFocus();
            phoneET.startAnimation(shake);
            ToastUtil.toast(this, "手机号码有误！");
            return;
        }
        // The validation code only has to be non-empty; the server decides whether it matches.
        if(TextUtils.isEmpty(valCodeET.getText().toString().trim())){
            valCodeET.requestFocus();
            valCodeET.startAnimation(shake);
            ToastUtil.toast(this, "验证码有误！");
            return;
        }
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("authCode", codeET.getText().toString().trim());
        params.put("userPhone", phoneET.getText().toString().trim());
        params.put("validateCode", valCodeET.getText().toString().trim());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_BIND_WX,
                params, new NetResponseListener(REQUEST_TYPE_BIND)));
    }

    private void doSend() {
        // The map is cleared before validation, so a rejected phone number still leaves params
        // empty.
        params.clear();
        // An empty field has length 0, so this one length test also rejects blank input.
        if(phoneET.getText().toString().trim().length() != 11){
            phoneET.requestFocus();
            phoneET.startAnimation(shake);
            ToastUtil.toast(this, "手机号码有误！");
            return;
        }
        params.put("userPhone", phoneET.getText().toString().trim());
        params.put("category", 5);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_VALIDATE_CODE,
                params, new NetResponseListener(REQUEST_TYPE_SEND)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown run so the runnable does not touch sendTV after the
        // activity is gone.
        mHandler.removeCallbacks(CountDownTask);
        shake.cancel();
    }

    /**
     * Clearing pending callbacks before posting keeps a single countdown chain running, even if a
     * second send succeeds mid-countdown.
     */
    private void validateCodeCountDown() {
        sendTV.setEnabled(false);
        // every new countdown starts from the full interval
        count = 60;
        mHandler.removeCallbacks(CountDownTask);
        mHandler.postDelayed(CountDownTask, 1000);

    }

    /**
     * Restores the default label and re-enables the button, either at the end of the countdown or
     * after a failed send.
     */
    private void resetGetValidateCodeBtn() {
        sendTV.setText(R.string.btn_send_validate_code);
        sendTV.setEnabled(true);
    }

    /**
     * One instance per request; request_type selects how onSuccess interprets the reply.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        private int request_type;

        public NetResponseListener(int request_type) {
            this.request_type = request_type;
        }

        @Override
        public void onPreExecute() {
            // The dialog is shown only while the activity is not finishing, and dismissed whenever
            // it is showing.
            if (!BindCodeActivity.this.isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            logger.debug(object);
            try {
                // A failed send re-enables the button and shows the server's "msg".
                if (request_type == REQUEST_TYPE_SEND) {
                    if (object.getBoolean("success")) {
                        validateCodeCountDown();
                    } else {
                        resetGetValidateCodeBtn();
                        ToastUtil.toast(BindCodeActivity.this, object.getString("msg"));
                    }
                } else if(request_type == REQUEST_TYPE_BIND) {
                    // The server message is shown for both outcomes; only on success is the stored
                    // user flagged as bound, the refresh event posted and the screen closed.
                    ToastUtil.toast(BindCodeActivity.this, object.getString("msg"));
                    if(object.getBoolean("success")){
                        UserInfo.saveUserInfo(UserInfo.getUserInfo().setBindThirdpartPay(1));
                        EventBus.getDefault().post(new RefreshBindEvent());
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(BindCodeActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Re-enables the send button whichever request failed. Timeouts and missing
            // connections get the network hint, and every other error gets the generic message.
            sendTV.setEnabled(true);
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(BindCodeActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(BindCodeActivity.this, R.string.warn_request_fail);
            }
        }

    }

}
