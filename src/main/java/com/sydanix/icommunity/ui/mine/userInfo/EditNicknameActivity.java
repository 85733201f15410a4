/*
 * Edits the user's nickname. The field is pre-filled from the stored UserInfo, and the header's
 * confirm text submits it. An empty value is rejected with a shake and a hint. Otherwise userId
 * and nickname are POSTed as JSON to the same update-user-info URI the avatar screen uses. A
 * successful response replaces the stored UserInfo and finishes the screen with RESULT_OK, while
 * failures only toast and leave the screen open.
 */
package com.sydanix.icommunity.ui.mine.userInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.duowan.mobile.netroid.NetroidError;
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

public class EditNicknameActivity extends BaseActivity {

	private UserInfo mUserInfo;
	private LoadingDialog mLoadingDialog;
	private EditText nicknameET;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nickname);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_set_nickname);
		
		setOnHeaderRightTextClickListener(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		initView();
	}
	
	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		mUserInfo = UserInfo.getUserInfo();
		nicknameET = (EditText) findViewById(R.id.nickname_et);
		
		nicknameET.setText(mUserInfo.getNickname());
	}
	
	private void submit() {
		String nickname = nicknameET.getText().toString();
		// TextUtils.isEmpty is true only for null or "", so a nickname of just spaces is still
		// sent.
		if (TextUtils.isEmpty(nickname)) {
			ToastUtil.shakeAndToast(this, nicknameET, getString(R.string.hint_set_nickname));
			return;
		}
		
		// Values are Object so the userId keeps whatever type UserInfo returns.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", mUserInfo.getUserId());
		params.put("nickname", nickname);
		
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_UPDATE_USER_INFO, params, 
				new UpdateUserInfoListener()));
	}
	
	private class UpdateUserInfoListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			// Unlike the avatar screen, no dialog is showing yet, so it is shown here
			// unconditionally.
			mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
			mLoadingDialog.show();
		}
		
		@Override
		public void onFinish() {
			mLoadingDialog.dismiss();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Same response shape as the avatar update: "success", "msg", and "data" holding
				// the updated user info. The msg is toasted whether or not the update succeeded.
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				ToastUtil.toast(EditNicknameActivity.this, msg);
				if (success) {
					UserInfo mInfo = JsonUtil.toBean(response.getJSONObject("data"), UserInfo.class);
					
					// Saving before finish ensures the caller, told RESULT_OK, reads the new
					// nickname.
					UserInfo.saveUserInfo(mInfo);
					
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(EditNicknameActivity.this, R.string.warn_request_fail);
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			// A timeout suggests checking the network; any other error gets the generic failure
			// message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(EditNicknameActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(EditNicknameActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(EditNicknameActivity.this, R.string.warn_request_fail);
			}
		}
	}
}
