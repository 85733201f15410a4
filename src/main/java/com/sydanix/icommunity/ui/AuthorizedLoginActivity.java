/*
 * Lets an already signed-in user grant login to a caller identified by the "phone" and "type"
 * extras. On create it registers itself in the app's activity list, and if the stored logged-in
 * flag is false it broadcasts empty credentials and closes at once. Tapping the authorize view
 * posts the stored phone and password to the grant endpoint. JsonResponseListener then shows a
 * loading dialog, parses the reply into GrantInfo, and broadcasts the resulting credentials under
 * a permission before finishing. However the screen closes, onDestroy hands the other package name
 * to AuthorizedUtils.openPackage.
 */
package com.sydanix.icommunity.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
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
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GrantInfo;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.util.AuthorizedUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView authorizedTV, cancelTV;
	private ImageButton headerBackIB;
	private LoadingDialog loadingDialog;
	/**
	 * Reused request body; it is cleared and refilled on each authorize tap so keys from an
	 * earlier request are not carried over.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * Caller-supplied extras; a type of "1" makes onSuccess require that the phone match the
	 * granted account.
	 */
	private String phone, type;

	// 广播权限
	private final static String BROADCAST_PERMISSION_DISC = "com.sydanix.icommunity.permissions.MY_BROADCAST";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authorized_login);

		((ICApp) getApplicationContext()).allAct.add(this);
		((ICApp) getApplication()).notifyAppInit();

		// Read once here and kept for the life of the screen; onSuccess compares against them.
		phone = getIntent().getStringExtra("phone");
		type = getIntent().getStringExtra("type");

		initView();

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);

		authorizedTV = (TextView) findViewById(R.id.tv_authorized_login);
		authorizedTV.setOnClickListener(this);
		cancelTV = (TextView) findViewById(R.id.cancel_authorized_tv);
		cancelTV.setOnClickListener(this);

		headerBackIB = (ImageButton) findViewById(R.id.header_back_ib);
		headerBackIB.setOnClickListener(this);

		// The sign-in flag gates the whole screen. Without it the broadcast carries an empty phone
		// and password, and the screen closes before the user can tap anything.
		if (!AppPreference.getBoolean("user_has_logined", false)) {
			Intent intent_checklogin = new Intent();
			intent_checklogin.setAction("kx.com.ecan.icommunity.sign");
			intent_checklogin.putExtra("userPhone", "");
			intent_checklogin.putExtra("userPassword", "");
			// Sent with the permission string, so only receivers holding that permission get it.
			sendBroadcast(intent_checklogin, BROADCAST_PERMISSION_DISC);
			ToastUtil.toast(this, "账户未登录，请先登录友家社区！");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_authorized_login:
			doAuthorized();
			break;
		case R.id.cancel_authorized_tv:
			finish();
			break;
		case R.id.header_back_ib:
			finish();
			break;
		default:
			break;
		}

	}

	private void doAuthorized() {
		// Checked again because the stored flag can change after onCreate; if it is now false the
		// screen just closes and sends no request.
		if (AppPreference.getBoolean("user_has_logined", false)) {
			params.clear();
			params.put("userPhone", UserInfo.getUserInfo().getUserPhone());
			// The password comes from preferences and defaults to an empty string when none is
			// stored.
			params.put("password", AppPreference.getString("current_pwd", ""));

			JsonObjectPostRequest userRequest = new JsonObjectPostRequest(
					AppConfig.NetWork.URI_USER_GRANT_LOGIN, params,
					new JsonResponseListener());
			// Queued asynchronously; the outcome arrives through the JsonResponseListener
			// callbacks, not as a return value.
			Netroid.addRequest(userRequest);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, whether the screen closed after a grant, a cancel, the back
		// button or the not-logged-in check in initView.
		AuthorizedUtils.openPackage(this, "com.sydanix.mobileoffice");
	}

	private void openOtherApp() {
		startActivity(getAppOpenIntentByPackageName(AuthorizedLoginActivity.this,
				"com.sydanix.mobileoffice"));
	}

	/**
	 * 根据包名获取应用的启动Intent，未找到时返回null
	 */
	public static Intent getAppOpenIntentByPackageName(Context context,
			String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Scans launcher activities and stops at the first one whose package equals packageName
		// exactly; that activity's class name becomes the explicit component.
		List<ResolveInfo> list = pm.queryIntentActivities(resolveIntent, 1);
		String className = null;
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);
			String pn = resolveInfo.activityInfo.packageName;
			if (pn.equals(packageName)) {
				className = resolveInfo.activityInfo.name;
				break;
			}
		}
		// No match leaves className null, so the method returns null instead of an Intent.
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		ComponentName cn = new ComponentName(packageName, className);
		// The same intent keeps NEW_TASK and RESET_TASK_IF_NEEDED, so it can also be started from
		// a non-activity context.
		resolveIntent.setComponent(cn);
		return resolveIntent;
	}

	private class JsonResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// Skipped when the activity is already finishing, because showing a dialog on a
			// finishing activity's window can fail.
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			// Dismisses without checking, which also covers the case where onPreExecute never
			// showed the dialog.
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getBoolean("success")) {
					GrantInfo grantInfo = JsonUtil.toBean(
							response.getJSONObject("data"), GrantInfo.class);
					Intent intent_checklogin = new Intent();
					intent_checklogin.setAction("kx.com.ecan.icommunity.sign");
					// Type "1" means binding. The granted credentials are broadcast only when the
					// granted phone equals the caller's phone. For example, caller phone A and
					// granted phone B produce empty extras and a warning toast. Any other type
					// broadcasts the granted credentials with no check.
					if (type.equals("1")) {
						if (phone.equals(grantInfo.getUserPhone())) {
							intent_checklogin.putExtra("userPhone",
									grantInfo.getUserPhone());
							intent_checklogin.putExtra("userPassword",
									grantInfo.getUuPassword());
							ToastUtil.toast(getApplicationContext(), "授权成功!");
						} else {
							intent_checklogin.putExtra("userPhone", "");
							intent_checklogin.putExtra("userPassword", "");
							ToastUtil.toast(getApplicationContext(),
									"要绑定账户和当前账户不同，请登录相同账户!");
						}
					} else {
						intent_checklogin.putExtra("userPhone",
								grantInfo.getUserPhone());
						intent_checklogin.putExtra("userPassword",
								grantInfo.getUuPassword());
						ToastUtil.toast(getApplicationContext(), "授权成功!");
					}
					// Broadcast and finish happen on every reply whose success is true, whichever
					// branch filled the extras.
					sendBroadcast(intent_checklogin, BROADCAST_PERMISSION_DISC);
					finish();
				} else {
					// A reply with success set to false shows the server's msg and leaves the
					// screen open for another attempt.
					ToastUtil.toast(AuthorizedLoginActivity.this,
							response.getString("msg"));
				}
			} catch (JSONException e) {
				// A missing "success", "data" or "msg" key ends up here and shows the generic
				// failure text.
				e.printStackTrace();
				ToastUtil.toast(AuthorizedLoginActivity.this,
						R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);

			// Timeouts and lost connections get a network hint; every other error gets the generic
			// failure message.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(AuthorizedLoginActivity.this,
						R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(AuthorizedLoginActivity.this,
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(AuthorizedLoginActivity.this,
						R.string.warn_request_fail);
			}
		}
	}
}
