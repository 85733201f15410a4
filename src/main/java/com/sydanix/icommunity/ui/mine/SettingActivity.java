/*
 * Builds the settings screen: version label, cache size and clearing, push toggle, links to
 * password, address, feedback and about screens, logout, and a version check. initView wires every
 * control once from onCreate, and the logout button is shown and wired only if the user is logged
 * in at that moment. The version check stores the server's version code and, if it is newer, shows
 * the update dialog, first asking for storage read and write permission on Android M and above.
 * The fetched VersionInfo is kept in a field so onRequestPermissionsResult can open the dialog
 * after a grant.
 */
package com.sydanix.icommunity.ui.mine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.badge.BadgeUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.switchview.SwitchView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.VersionInfo;
import com.sydanix.icommunity.setting.VersionUpdateDialog;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.mine.address.DeliveryAddressActivity;
import com.sydanix.icommunity.ui.mine.password.UpdatePasswordActivity;
import com.sydanix.icommunity.util.ClearMessageUtil;
import com.sydanix.icommunity.util.Util;
import com.sydanix.icommunity.widget.jpush.TagAliasBean;
import com.sydanix.icommunity.widget.jpush.TagAliasOperatorHelper;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	/**
	 * Built once here and started only at the end of logout.
	 */
	private Intent turnLogin;

	private TextView versionTV;
	private TextView clearTV;
	private TextView exitTV;
	private SwitchView sendMsgSV;
	private LinearLayout updatePasswordLL;
	private TextView abountTV;
	private LoadingDialog loadingDialog;

	// 版本更新
	private LinearLayout updateLL;
	private LinearLayout turnAddressLL, turnServiceLL;
	/**
	 * Set by a successful version check; onRequestPermissionsResult reads it, and the permission
	 * request that leads there is made only after it is set.
	 */
	private VersionInfo version;
	private VersionUpdateDialog mVersionUpdateDialog;

	private ImageLoader mImageLoader;
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_setting);
		initView();
	}

	private void initView() {
		turnLogin = new Intent(this, LoginActivity.class);
		mImageLoader = ImageLoader.getInstance();
		mUserInfo = UserInfo.getUserInfo();
		loadingDialog = new LoadingDialog(this);

		versionTV = (TextView) findViewById(R.id.tv_version);
		versionTV.setText(Util.getVersionName(this));
		exitTV = (TextView) findViewById(R.id.exit_tv);
		sendMsgSV = (SwitchView) findViewById(R.id.send_msg_sv);
		updatePasswordLL = (LinearLayout) findViewById(R.id.update_password_ll);
		abountTV = (TextView) findViewById(R.id.tv_abount);
		abountTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), AboutActivity.class);
				startActivity(intent);
			}
		});

		// 清除缓存
		clearTV = (TextView) findViewById(R.id.cache_tv);
		// A failure computing the size is only logged, leaving the label's layout text.
		try {
			clearTV.setText(ClearMessageUtil.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Clearing runs on the UI thread; afterwards the dialog stays for a fixed 1000
					// ms through a Handler, whatever the clearing took.
					loadingDialog.show();
					// App caches go first, then the image loader's disk and memory caches, and the
					// label is recomputed after all of them.
					ClearMessageUtil.clearAllCache(getApplicationContext());
					// 清除图片缓存
					mImageLoader.clearDiskCache();
					mImageLoader.clearMemoryCache();
					clearTV.setText(ClearMessageUtil.getTotalCacheSize(getApplicationContext()));

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
						}
					}, 1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// jpush
		sendMsgSV.setState(!JPushInterface.isPushStopped(this));

		// 修改密码
		updatePasswordLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent updatePassword = new Intent(view.getContext(), UpdatePasswordActivity.class);
				startActivity(updatePassword);
			}
		});

		// Each callback changes JPush first and then sets the switch explicitly to match.
		sendMsgSV.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				JPushInterface.resumePush(SettingActivity.this);
				sendMsgSV.setState(true);
			}

			@Override
			public void toggleToOff() {
				// 停止推送
				JPushInterface.stopPush(SettingActivity.this);
				sendMsgSV.setState(false);
			}
		});

		// Checked once at creation; a later login does not show the button until the activity is
		// created again.
		if (mUserInfo.isLoged()) {
			exitTV.setVisibility(View.VISIBLE);
			exitTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setMessage(R.string.wheath_exit);
					builder.setTitle(R.string.title_tip);

					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							// Sign-out order: local user data, the logged-in flag, the badge
							// count, push tags through the tag/alias helper, chat logout, exitApp,
							// and only then the login screen.
							UserInfo.clearUserInfo();

							AppPreference.putBoolean("user_has_logined",false);
							BadgeUtil.resetBadgeCount(SettingActivity.this);
							TagAliasBean tagAliasBean = new TagAliasBean();
							tagAliasBean.setAction(TagAliasOperatorHelper.ACTION_CLEAN);
							tagAliasBean.setAliasAction(false);
							TagAliasOperatorHelper.getInstance().handleAction(SettingActivity.this,
									3, tagAliasBean);
							EMClient.getInstance().logout(true);
							((ICApp) getApplicationContext()).exitApp();
							// The login screen starts after every sign-out step, and finish
							// removes this screen so Back does not return to it.
							startActivity(turnLogin);
							finish();
						}
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			});
		} else {
			exitTV.setVisibility(View.GONE);
		}

		updateLL = (LinearLayout) findViewById(R.id.ll_check_version);
		updateLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});

		turnAddressLL = (LinearLayout) findViewById(R.id.turn_address_ll);
		turnAddressLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent deliveryAddress = new Intent(view.getContext(), DeliveryAddressActivity.class);
                startActivity(deliveryAddress);
            }
        });

		turnServiceLL = (LinearLayout) findViewById(R.id.turn_service_ll);
		turnServiceLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The feedback screen opens with the app's back icon and the user's phone
				// prefilled as contact.
				FeedbackAPI.setBackIcon(R.mipmap.ic_top_back);
				FeedbackAPI.setDefaultUserContactInfo(UserInfo.getUserInfo().getUserPhone());
				FeedbackAPI.openFeedbackActivity();
			}
		});
	}

	private void checkVersion() {
		// The request sends an empty parameter map.
		ArrayMap<String, Object> versionParams = new ArrayMap<>();
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, versionParams,
				new FetchLastAppInfoResponseListener()));
	}

	private class FetchLastAppInfoResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Show and dismiss are skipped while the activity is finishing, because a dialog
			// cannot be attached to a window that is going away.
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getBoolean("success")) {
					// A successful response without data ends silently; a false success flag also
					// shows nothing.
					if (!response.has("data")) {
						return;
					}
					JSONObject dataObj = response.getJSONObject("data");
					version = JsonUtil.toBean(dataObj, VersionInfo.class);
					// The server's version code is saved before hasNewVersion is asked.
					VersionInfo.saveLastVersion(version.getVersionCode());
					if (VersionInfo.hasNewVersion(SettingActivity.this)) {

						// Runtime permissions exist from API 23 (M); below that, permissions are
						// granted at install, so the dialog opens directly.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// Both storage permissions must already be granted; otherwise both are
							// requested and the dialog waits for onRequestPermissionsResult.
							if (ContextCompat.checkSelfPermission(SettingActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat
									.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								mVersionUpdateDialog = new VersionUpdateDialog(SettingActivity.this, version);
								mVersionUpdateDialog.setVersionInfo(version);
								mVersionUpdateDialog.show();
							} else {
								// 0x1b is the request code that onRequestPermissionsResult
								// matches.
								ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_EXTERNAL_STORAGE}, 0x1b);
							}
						} else {
							mVersionUpdateDialog = new VersionUpdateDialog(SettingActivity.this, version);
							mVersionUpdateDialog.setVersionInfo(version);
							mVersionUpdateDialog.show();
						}
					} else {
						ToastUtil.toast(SettingActivity.this, "当前已经是最新版本");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// super.onError runs first; timeout and no connection get the check-network toast, and
			// every other error gets the request-failed toast.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(SettingActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(SettingActivity.this, R.string.warn_request_fail);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for any other request code are ignored.
		if (requestCode == 0x1b) {
			// grantResults is empty when the request was interrupted
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// Indexes 0 and 1 follow the write-then-read order of the request, and version
				// still holds the info from the check that asked.
				mVersionUpdateDialog = new VersionUpdateDialog(this, version);
				mVersionUpdateDialog.setVersionInfo(version);
				mVersionUpdateDialog.show();
			} else {
				// Any denial, or fewer than two results, ends here with no update dialog.
				ToastUtil.toast(this, "权限已拒绝，无法进行更新!");
			}
		}
	}
}
