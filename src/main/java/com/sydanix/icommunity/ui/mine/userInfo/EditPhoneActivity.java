/*
 * Lets the user replace the stored phone number after proving it with a verification code sent by
 * the server. Tapping the header button checks the number, shows a non-cancelable dialog holding
 * the code field, dims the window and requests a code at once. A successful send starts a
 * countdown driven by mHandler reposting the single CountDownTask every second. The shared field
 * count is -1 while no countdown runs, and sendValidateCode refuses to send while it is 0 or more;
 * dismissing the dialog stops the countdown and resets count. Confirming posts the user id, phone
 * and code; on success the returned user record is saved and the activity finishes with RESULT_OK.
 */
package com.sydanix.icommunity.ui.mine.userInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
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
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPhoneActivity extends BaseActivity {

	/**
	 * Seconds left in the resend countdown; -1 means idle, the only state in which
	 * sendValidateCode issues a request.
	 */
	private int count = -1;
    private Handler mHandler = new Handler();
    /**
     * One shared runnable, so the dismiss listener can remove exactly the callback the countdown
     * posted.
     */
    private CountDownTask mTask = new CountDownTask();
    private LoadingDialog mLoadingDialog;
    private AlertDialog mDialog;
    private LayoutInflater mLayoutInflater;

    private UserInfo mUserInfo;

    private EditText phoneET;
    private TextView dialogContentTV;
    private EditText dialogValidateCodeET;
    private TextView dialogSendTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_phone);
		
		ICApp app = (ICApp) getApplicationContext();
        app.allAct.add(this);
        
        setTitle(R.string.module_set_phone);
        setOnHeaderRightTextClickListener(R.string.btn_validate, new View.OnClickListener() { //验证手机
            @Override
            public void onClick(View v) {
                showValidateCodeDialog();
            }
        });
		
		// initView must run first because initDialog inflates its layout through the
		// mLayoutInflater that initView creates.
		this.initView();
		this.initDialog();
	}
	
	private void initView() {
		this.mLayoutInflater = LayoutInflater.from(this);
		this.mLoadingDialog = new LoadingDialog(this);
		
		this.mUserInfo = UserInfo.getUserInfo();
		
		this.phoneET = (EditText) findViewById(R.id.phone_et);
		
		// The field starts with the currently saved phone, so the user edits the existing number.
		this.phoneET.setText(this.mUserInfo.getUserPhone());
	}
	
private void initDialog() {
        
        // The dialog view is built once and reused for every showing; the code field is never
        // cleared here, so text typed earlier is still there when the dialog opens again.
        View dialogContent = this.mLayoutInflater.inflate(R.layout.dialog_validate_code, null);
        this.dialogContentTV = (TextView) dialogContent.findViewById(R.id.content_tv);
        this.dialogValidateCodeET = (EditText) dialogContent.findViewById(R.id.validate_code_et);
        this.dialogSendTV = (TextView) dialogContent.findViewById(R.id.send_tv);
        TextView canncelDialogTV = (TextView) dialogContent.findViewById(R.id.cancel_tv);
        TextView confirmDialogTV = (TextView) dialogContent.findViewById(R.id.confirm_tv);
        canncelDialogTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirmDialogTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        this.dialogSendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendValidateCode();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With the back key unable to close the dialog, it only closes through the cancel button
        // or UpdateUserInfoListener.onFinish, and both paths run the dismiss listener below.
        builder.setCancelable(false);
        builder.setView(dialogContent);
        this.mDialog = builder.create();
        // Undoes the dimming from showValidateCodeDialog, drops any pending countdown tick and
        // sets count back to -1 so the next opening can send a code again.
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backgroundAlpha(1f);
                mHandler.removeCallbacks(mTask);
                count = -1;
            }
        });
    }
	
	/**
	 * Both fields must be non-empty; the first empty one is shaken with a hint and nothing is
	 * sent. The server's reply is handled by UpdateUserInfoListener.
	 */
	private void submit() {
    	String userPhone = this.phoneET.getText().toString();
    	String validateCode = this.dialogValidateCodeET.getText().toString();
    	if (TextUtils.isEmpty(userPhone)) {
            ToastUtil.shakeAndToast(EditPhoneActivity.this, this.phoneET, this.getString(R.string.hint_set_phone));
            return;
        } else if (TextUtils.isEmpty(validateCode)) {
            ToastUtil.shakeAndToast(EditPhoneActivity.this, this.dialogValidateCodeET, this.getString(R.string.hint_validate_code));
            return;
        }
    	
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", this.mUserInfo.getUserId());
        params.put("userPhone", userPhone);
        params.put("validateCode", validateCode);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_UPDATE_USER_INFO, params, new UpdateUserInfoListener()));
    }
	
	/**
	 * Shows a loading dialog while the update runs; onFinish closes it and the code dialog
	 * whatever the outcome, which through the dismiss listener also ends any countdown.
	 */
	private class UpdateUserInfoListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            mLoadingDialog.dismiss();
            mDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The server message is shown whether or not the update worked. Only on success is
                // data turned into a UserInfo and saved, and RESULT_OK tells the caller to reload.
                // A missing key throws JSONException and is reported as a general request failure.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                ToastUtil.toast(EditPhoneActivity.this, msg);
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    UserInfo userInfo = JsonUtil.toBean(data, UserInfo.class);
                    UserInfo.saveUserInfo(userInfo);
                    setResult(RESULT_OK);
                    EditPhoneActivity.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(EditPhoneActivity.this, R.string.warn_request_fail);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // A timeout gets the check-network hint; any other error gets the general failure
            // message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(EditPhoneActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(EditPhoneActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(EditPhoneActivity.this, R.string.warn_request_fail);
            }
        }
    }
	
	/**
	 * Validates the number before opening the dialog: it must be non-empty and exactly 11
	 * characters long.
	 */
	private void showValidateCodeDialog() {
        String userPhone = this.phoneET.getText().toString();
        if (TextUtils.isEmpty(userPhone)) {
            ToastUtil.shakeAndToast(EditPhoneActivity.this, this.phoneET, this.getString(R.string.hint_phone));
            return;
        } else if (userPhone.length() != 11) {
            ToastUtil.shakeAndToast(EditPhoneActivity.this, this.phoneET, this.getString(R.string.warn_invalid_phone));
            return;
        }
        
        // For an 11-character number, substring(7) takes the characters at indices 7 to 10, its
        // last four, which fill the dialog's message template.
        this.dialogContentTV.setText(this.getString(R.string.dialog_content_validate_phone, userPhone.substring(7)));
        // The send button is disabled with its sending label before the dialog appears, because
        // the first code is requested immediately without a tap.
        this.dialogSendTV.setText(R.string.warn_sending_validate_code);
        this.dialogSendTV.setEnabled(false);
        this.backgroundAlpha(0.5f);
        this.mDialog.show();
        
        this.sendValidateCode();
    }
	
	/**
	 * Ticks start one second later. The first shows 59 and the one that shows 0 drops count to -1;
	 * the next tick, about 61 seconds after the send, re-enables the button.
	 */
	private void validateCodeCountDown() {
        count = 59;
        this.dialogSendTV.setEnabled(false);
        mHandler.postDelayed(mTask, 1000);
    }
	
	private void resetGetValidateCodeBtn() {
        this.dialogSendTV.setText(R.string.btn_resend_validate_code);
        this.dialogSendTV.setEnabled(true);
    }
	
	/**
	 * Each run shows the current count and reschedules itself; once count is below zero it stops
	 * rescheduling and restores the resend button.
	 */
	private class CountDownTask implements Runnable {

        @Override
        public void run() {
            if (count >= 0) {
                dialogSendTV.setText(getString(R.string.resend_validate_code_2, "" + count));
                count--;
                mHandler.postDelayed(this, 1000);
            } else {
                resetGetValidateCodeBtn();
            }
        }
    }
	
	/**
	 * Drives the send button through one code request: disabled while the request runs, then
	 * either counting down or ready to resend.
	 */
	private class SendValidateCodeJsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            dialogSendTV.setText(R.string.warn_sending_validate_code);
            dialogSendTV.setEnabled(false);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The button is re-enabled first; on success validateCodeCountDown disables it again,
            // but only if the dialog is still open. If the dialog was closed meanwhile, no
            // countdown starts and count stays -1.
            dialogSendTV.setEnabled(true);
            try {
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");

                if (success) {
                    String data = response.getString("data");
                    if (mDialog.isShowing()) {
                        validateCodeCountDown();
                    }
                } else {
                    // On a refused send the button is relabeled for resending and the server's
                    // reason is shown.
                    resetGetValidateCodeBtn();
                    ToastUtil.toast(EditPhoneActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(EditPhoneActivity.this, getString(R.string.warn_request_fail));
            }
        }

        @Override
        public void onError(NetroidError error) {
            // A failed request re-enables the button so the user can retry. The error is logged
            // and a timeout or general failure message is shown.
            super.onError(error);
            dialogSendTV.setEnabled(true);
            logger.debug(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(EditPhoneActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(EditPhoneActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(EditPhoneActivity.this, R.string.warn_request_fail);
            }
        }
    }
	
	/**
	 * While count is 0 or more a countdown is running, so taps on the send button are ignored.
	 */
	private void sendValidateCode() {
        if (count >= 0) {
            return;
        }

        String userPhone = this.phoneET.getText().toString();
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userPhone", userPhone);
        params.put("category", 4);
        Request<JSONObject> jsonRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_VALIDATE_CODE, params, new SendValidateCodeJsonResponseListener());
        // 30-second timeout with no retries and no backoff, so a slow request ends in a
        // TimeoutError instead of being sent again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0f));
        Netroid.addRequest(jsonRequest);
    }
	
	/**
	 * Sets the activity window's opacity: 0.5 while the code dialog shows, 1 after it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

}
