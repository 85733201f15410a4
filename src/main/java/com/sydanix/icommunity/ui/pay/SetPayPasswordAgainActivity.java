/*
 * Second step of setting a payment password: the user re-enters six digits on the same
 * keypad-and-boxes scheme, and the entry is checked against the password passed in the
 * PAY_PASSWORD extra. The confirm key is enabled only while the sixth box holds a digit. Pressing
 * it compares the two entries and, if they match, posts the password with the user id through
 * Netroid. The response listener shows a loading dialog while the request runs. On a reported
 * success it marks the stored UserInfo as having a pay password, saves it and returns RESULT_OK to
 * the caller.
 */
package com.sydanix.icommunity.ui.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.sydanix.icommunity.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordAgainActivity extends BaseActivity {
	
	/**
	 * Extra key under which the first screen passes in the first entry.
	 */
	public static final String PAY_PASSWORD = "payPassword";			// 支付密码
	
	private TextView input1TV;				// 输入框1
	private TextView input2TV;				// 输入框2
	private TextView input3TV;				// 输入框3
	private TextView input4TV;				// 输入框4
	private TextView input5TV;				// 输入框5
	private TextView input6TV;				// 输入框6
	private TextView zeroTV;				// 0
	private TextView oneTV;					// 1
	private TextView twoTV;					// 2
	private TextView threeTV;				// 3
	private TextView fourTV;				// 4
	private TextView fiveTV;				// 5
	private TextView sixTV;					// 6
	private TextView sevenTV;				// 7
	private TextView eightTV;				// 8
	private TextView nightTV;				// 9
	private LinearLayout backspaceLL;		// 退格
	private TextView confirmTV;				// 提交
	
	/**
	 * Read once in initView. submit compares the re-entered digits against this value.
	 */
	private String mPayPassword;			// 支付密码
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Current user, loaded in initView. It supplies userId for the request and is updated and
	 * saved after a success.
	 */
	private UserInfo mUserInfo;
	/**
	 * Same cursor rule as on the first screen: the count of filled boxes and the index of the next
	 * box to fill, from 0 to 6.
	 */
	private int inputIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_password_again);
		((ICApp) getApplicationContext()).allAct.add(this);
		
		setTitle(R.string.module_set_pay_password);
		
		initView();
	}
	
	/**
	 * 初始化页面元素
	 */
	private void initView() {
		mUserInfo = UserInfo.getUserInfo();
		mPayPassword = getIntent().getStringExtra(PAY_PASSWORD);
		confirmTV = (TextView) findViewById(R.id.confirm_tv);
		input1TV = (TextView) findViewById(R.id.input_1_tv);
		input2TV = (TextView) findViewById(R.id.input_2_tv);
		input3TV = (TextView) findViewById(R.id.input_3_tv);
		input4TV = (TextView) findViewById(R.id.input_4_tv);
		input5TV = (TextView) findViewById(R.id.input_5_tv);
		input6TV = (TextView) findViewById(R.id.input_6_tv);
		zeroTV = (TextView) findViewById(R.id.zero_tv);
		oneTV = (TextView) findViewById(R.id.one_tv);
		twoTV = (TextView) findViewById(R.id.two_tv);
		threeTV = (TextView) findViewById(R.id.three_tv);
		fourTV = (TextView) findViewById(R.id.four_tv);
		fiveTV = (TextView) findViewById(R.id.five_tv);
		sixTV = (TextView) findViewById(R.id.six_tv);
		sevenTV = (TextView) findViewById(R.id.seven_tv);
		eightTV = (TextView) findViewById(R.id.eight_tv);
		nightTV = (TextView) findViewById(R.id.nigh_tv);
		backspaceLL = (LinearLayout) findViewById(R.id.backspace_ll);
		
		mLoadingDialog = new LoadingDialog(this);
		
		zeroTV.setOnClickListener(new NumberClickListeners());
		oneTV.setOnClickListener(new NumberClickListeners());
		twoTV.setOnClickListener(new NumberClickListeners());
		threeTV.setOnClickListener(new NumberClickListeners());
		fourTV.setOnClickListener(new NumberClickListeners());
		fiveTV.setOnClickListener(new NumberClickListeners());
		sixTV.setOnClickListener(new NumberClickListeners());
		sevenTV.setOnClickListener(new NumberClickListeners());
		eightTV.setOnClickListener(new NumberClickListeners());
		nightTV.setOnClickListener(new NumberClickListeners());
		
		// Ties the confirm key's enabled state to box 6: filling that box enables confirm, and
		// backspace clearing it disables confirm again.
		input6TV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					confirmTV.setEnabled(true);
				} else {
					confirmTV.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		
		backspaceLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Example: with six digits entered, inputIndex is 6, so box 6 is cleared, which
				// disables confirm through the watcher, and the cursor becomes 5.
				if (inputIndex > 0) {
					switch (inputIndex) {
					case 1:
						input1TV.setText(null);
						break;
					case 2:
						input2TV.setText(null);
						break;
					case 3:
						input3TV.setText(null);
						break;
					case 4:
						input4TV.setText(null);
						break;
					case 5:
						input5TV.setText(null);
						break;
					case 6:
						input6TV.setText(null);
						break;
					}
					inputIndex --;
				}
			}
		});
	}
	
	/**
	 * Joins the six boxes in order and sends the request only when the result equals mPayPassword.
	 * On a mismatch it shows a warning and leaves the boxes as they are, so the user can correct
	 * them.
	 */
	private void submit() {
		StringBuffer password = new StringBuffer()
			.append(input1TV.getText().toString())
			.append(input2TV.getText().toString())
			.append(input3TV.getText().toString())
			.append(input4TV.getText().toString())
			.append(input5TV.getText().toString())
			.append(input6TV.getText().toString());
		// Example: a first entry of "123456" and a re-entry of "123455" differ, so a toast is
		// shown and no request is made.
		if (!mPayPassword.equals(password.toString())) {
			ToastUtil.toast(this, R.string.warn_different_pay_password);
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The value sent is the first entry, which at this point equals the re-entry.
		map.put("payPassword", mPayPassword);	// 设置支付密码
		map.put("userId", mUserInfo.getUserId());
		// The request runs asynchronously, and its outcome arrives in
		// SubmitPayPasswordResponseListener.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_UPDATE_PAY_PASSWORD, map, new SubmitPayPasswordResponseListener()));
	}
	
	/**
	 * Drives the loading dialog and reacts to the server's reply. It relies on mLoadingDialog and
	 * mUserInfo, which are set up in initView.
	 */
	private class SubmitPayPasswordResponseListener extends BasicResponseListener<JSONObject> {
		
		@Override
		public void onPreExecute() {
			mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
			mLoadingDialog.show();
		}
		
		@Override
		public void onFinish() {
			// Closes the dialog opened in onPreExecute.
			mLoadingDialog.cancel();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The reply must carry "success" and "msg". If either is absent, getBoolean or
				// getString throws JSONException, which is handled below with a generic failure
				// toast.
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				// The server's message is shown whether or not the operation succeeded.
				ToastUtil.toast(SetPayPasswordAgainActivity.this, msg);
				if (success) {
					// The local flag and storage change only after the server reports success.
					// RESULT_OK then tells the first screen to close as well.
					mUserInfo.setHasSetPayPwd(true);
					UserInfo.saveUserInfo(mUserInfo);
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(SetPayPasswordAgainActivity.this, getString(R.string.warn_request_fail));
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			logger.error(error);
			// A timeout gets a network hint. A server error and every other error get the same
			// generic failure message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(SetPayPasswordAgainActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SetPayPasswordAgainActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(SetPayPasswordAgainActivity.this, R.string.warn_request_fail);
			}
		}
		
	}
	
	/**
	 * 数字监听事件
	 */
	private class NumberClickListeners implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String value = ((TextView) v).getText().toString();
			// Presses after the sixth digit are ignored, so inputIndex never goes above 6.
			if (inputIndex < 6) {
				switch (inputIndex) {
				case 0:
					input1TV.setText(value);
					break;
				case 1:
					input2TV.setText(value);
					break;
				case 2:
					input3TV.setText(value);
					break;
				case 3:
					input4TV.setText(value);
					break;
				case 4:
					input5TV.setText(value);
					break;
				case 5:
					input6TV.setText(value);
					break;
				}
				inputIndex ++ ;
			}
		}
	}
	
}
