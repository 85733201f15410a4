/*
 * Opens the customer-service screen and, on creation, logs the current user into the Hyphenate
 * chat client with the stored IM account and password. Success and failure are only written to the
 * debug log.
 */
package com.sydanix.icommunity.ui.mine;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class IMCommunityActivity extends BaseActivity {

	private Bundle chatBundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_communit);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle("客服中心");
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// The login call returns before its callback runs; onCreate does not wait for it, progress
		// reports are ignored, and neither outcome changes the UI.
		EMClient.getInstance().login(UserInfo.getUserInfo().getUserIm(), UserInfo.getUserInfo().getImPassword(), new EMCallBack() {

            @Override
            public void onSuccess() {
                logger.debug("IM 登录成功");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                logger.debug(message);
            }
        });
	}
}
