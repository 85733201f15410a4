/*
 * Hosts the app's five bottom tabs in a FragmentTabHost and runs the startup work around them:
 * push tag registration, a version check, broadcast receivers and a store popup that is built
 * after a delay. Several POST requests share one NetResponseListener class, and the request type
 * it is given selects how the JSON reply is handled. The unpaid-order check sits in front of the
 * scanner popup and the camera permission. The reward checks run on every resume for a logged-in
 * user and open popups. A version reply may ask for storage permission before the update dialog is
 * shown. The params and rewardParams maps are reused and cleared before each request, and the back
 * key needs two presses within two seconds to kill the process.
 */
package com.sydanix.icommunity.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseFramentActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.NotificationsUtils;
import com.sydanix.corelib.util.StatusBarCompat;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.FragmentTabHost;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.broadcast.SwitchCommunityReceiver;
import com.sydanix.icommunity.broadcast.UserLogReceiver;
import com.sydanix.icommunity.data.CashReward;
import com.sydanix.icommunity.data.Reward;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.VersionInfo;
import com.sydanix.icommunity.setting.VersionUpdateDialog;
import com.sydanix.icommunity.ui.base.UserLogFragment;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.main.DiscoverFragment;
import com.sydanix.icommunity.ui.main.HomeFragment;
import com.sydanix.icommunity.ui.main.MineFragment;
import com.sydanix.icommunity.ui.main.ScannerShadowFragment;
import com.sydanix.icommunity.ui.main.StoreFragment;
import com.sydanix.icommunity.ui.mine.community.AddCommunityActivity;
import com.sydanix.icommunity.ui.mine.password.SetPasswordActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.ui.shopping.store.UnderStorePopWindow;
import com.sydanix.icommunity.widget.CashRewardPopupWindow;
import com.sydanix.icommunity.widget.OnActivityDestroyListener;
import com.sydanix.icommunity.widget.RewardPopupWindow;
import com.sydanix.icommunity.widget.ScanTypePopupWindow;
import com.sydanix.icommunity.widget.jpush.TagAliasBean;
import com.sydanix.icommunity.widget.jpush.TagAliasOperatorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseFramentActivity implements UserLogFragment {

	/**
	 * Request codes matched in onRequestPermissionsResult: the camera code comes from the
	 * unpaid-order reply and the storage code from the version reply.
	 */
	public static final int REQUEST_CAMERA_PERMISSION = 0X1A;
	public static final int REQUEST_STORAGE_PERMISSION = 0X1B;

	public Log logger = LogFactory.getLog(MainTabActivity.class);

	/**
	 * Fourteen days in milliseconds (14 × 24 × 60 × 60 × 1000 = 1,209,600,000), read only by
	 * autoCheckVersion.
	 */
	private static long SPAN_2_WEEKS = 1209600000;

	private LayoutInflater mLayoutInflater;

	private FragmentTabHost mTabHost;

	/**
	 * The three arrays are read in parallel by index in getTabItems, so entry i of each forms one
	 * tab; they must keep the same length and order.
	 */
	private static final Class[] TAB_NAV_CLASSES = {HomeFragment.class, StoreFragment.class,
			ScannerShadowFragment.class, DiscoverFragment.class, MineFragment.class};

	private static final int[] TAB_TITLE_RESES = {R.string.tab_main_nav_home_page, R.string.tab_main_nav_shopping,
			R.string.tab_main_nav_scanner, R.string.tab_main_nav_discovery, R.string.tab_main_nav_mine};

	private static final int[] TAB_DRAWABLE_RESES = {R.drawable.tab_home_page, R.drawable.tab_shopping,
			R.drawable.tab_scaner_bg, R.drawable.tab_discover_page, R.drawable.tab_mine};

	private UserLogReceiver mUserLogReceiver;

	private OnActivityDestroyListener onDestroyListener;

	private SwitchCommunityReceiver mSwitchCommunityReceiver;

	/**
	 * Static, so it is shared by every instance; exit sets it on the first back press and a posted
	 * runnable clears it after 2000 ms.
	 */
	private static boolean isExit = false;

	private VersionInfo version;

	private VersionUpdateDialog mVersionUpdateDialog;

	private StatusBarCompat statusBarCompat = new StatusBarCompat();

	private Dialog isAuthDialog;

	/**
	 * Sent as the value of an extra under the same key, so AddCommunityActivity can tell it was
	 * opened from the auth dialog.
	 */
	private String dialogTurn = "dialogTurn";

	/**
	 * Shared by updateAuth and getNoPayInfo; each clears it first, so a request carries only the
	 * userId entry.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<>();

	/**
	 * Codes handed to NetResponseListener; onSuccess compares them to choose how the reply is
	 * handled.
	 */
	protected final int REQUEST_TYPE_NOPAY = 0;
	protected final int REQUEST_TYPE_REGISTER_REWARD = 1;
	protected final int REQUEST_TYPE_CHECK_CASHREWARD = 2;
	protected final int REQUEST_TYPE_UPDATE_AUTH = 3;
	private ArrayMap<String, Object> rewardParams = new ArrayMap<>();

	/**
	 * Set on the register-reward request and passed to Netroid.clearQueue when that request's
	 * reply arrives.
	 */
	protected final String TAG_GET_REWARD = "get_reward";

	/**
	 * Reused by setCommTag and setTag, which both clear it before filling it.
	 */
	private Set<String> tags = new HashSet<String>();

	private CashRewardPopupWindow cashRewardPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		android.util.Log.d("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));

		// Pan mode shifts the window instead of resizing it, so the bottom tab bar is not squeezed
		// by the soft keyboard.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setContentView(R.layout.activity_main_tab);


		statusBarCompat.compat(this, getResources().getColor(R.color.color_theme));
		((ICApp) this.getApplicationContext()).allAct.add(this);

		initView();


		bindReceiver();

		if (!NotificationsUtils.isNotificationEnabled(this)) {
			ToastUtil.toast(this, "通知栏权限未开启，请手动开启");
		}
		// This only schedules the popup build. underStorePopWindow stays null for the first
		// INIT_DELAY_MILLIS ms.
		initMapPop();
		// Unlike autoCheckVersion, this asks for the latest version on every create, with no
		// two-week spacing.
		checkVersion();
		// Built here so the unpaid-order reply can call supportDialog.show() directly.
		initSupportDialog();
		setCommTag();

		// Push tags tied to the user are set only when logged in; setTag may also open the
		// set-password screen.
		if (UserInfo.getUserInfo().isLoged()) {
			setTag();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the reward popups are queried again each time the user returns;
		// a new popup replaces any shown one.
		if (UserInfo.getUserInfo().isLoged()) {
			getRegisterReward();
			checkCashReward();
		}


	}

	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);

		// parent is the anchor view for the reward, cash reward and store popups.
		parent = findViewById(R.id.main_parent);


		mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);

		// setup must run before addTab, since the host needs the fragment manager and the content
		// container id to attach tab fragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

		// Each tab spec is keyed by its localized title, and the host creates the fragment from
		// its class with no arguments.
		for (TabItem item : getTabItems()) {
			TabHost.TabSpec spec = mTabHost.newTabSpec(item.getTitle())
					.setIndicator(getTabItemView(item));
			mTabHost.addTab(spec, item.getTabFragment(), null);
		}

		scannerTV = (TextView) this.findViewById(R.id.tv_scanner);
		turnLogin = new Intent(this, LoginActivity.class);


		// A logged-in user first goes through the unpaid-order check; the scan popup only opens if
		// the reply reports nothing unpaid.
		scannerTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (UserInfo.getUserInfo().isLoged()) {
					getNoPayInfo();

				} else {

					startActivity(turnLogin);
				}
			}
		});

		turnToNoPay = new Intent(this, MyorderActivity.class);

		turnSetPwd = new Intent(this, SetPasswordActivity.class);


	}

	/**
	 * Builds a non-cancelable yes/no dialog; both buttons post the auth status update, "yes" also
	 * opens AddCommunityActivity, and only "no" dismisses the dialog.
	 */
	private void isAuthDialog() {

		View isAuthView = LayoutInflater.from(this).inflate(
				R.layout.dialog_is_auth, null);


		TextView cancelTv = (TextView) isAuthView
				.findViewById(R.id.cancel_tv);
		cancelTv.setText("否");
		cancelTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						updateAuth();
						isAuthDialog.dismiss();

					}
				});
		TextView confirmTv = (TextView) isAuthView
				.findViewById(R.id.confirm_tv);
		confirmTv.setText("是");
		confirmTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						updateAuth();

						Intent turnAuth = new Intent(v.getContext(), AddCommunityActivity.class);
						turnAuth.putExtra("dialogTurn", dialogTurn);
						startActivity(turnAuth);

					}
				});
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setCancelable(false);
		alertBuilder.setView(isAuthView);
		isAuthDialog = alertBuilder.create();
	}



	/**
	 * The reply for this request type is accepted without any further action in
	 * NetResponseListener.
	 */
	private void updateAuth() {
		params.clear();
		params.put("userId",UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_UPDATE_AUTH_STATUS,
				params,new NetResponseListener(REQUEST_TYPE_UPDATE_AUTH)));
	}

	/**
	 * Adds the shared common tag that is sent for every user, logged in or not.
	 */
	private void setCommTag() {
		tags.clear();
		tags.add("user_common_tag");
		TagAliasBean tagAliasBean = new TagAliasBean();
		tagAliasBean.setAction(TagAliasOperatorHelper.ACTION_ADD);
		tagAliasBean.setTags(tags);
		tagAliasBean.setAliasAction(false);
		TagAliasOperatorHelper.getInstance().handleAction(this, 1, tagAliasBean);
	}

	private RewardPopupWindow RPW;

	private Intent turnLogin;


	private Intent turnToNoPay;

	private Intent turnSetPwd;

	private Intent turnInteraction;

	private Intent turnPublish;


	/**
	 * Asks the server whether the user has an unpaid order; the reply picks between supportDialog
	 * and the scan popup.
	 */
	private void getNoPayInfo() {


		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_NO_PAY,
				params, new NetResponseListener(REQUEST_TYPE_NOPAY)));

	}

	private TextView scannerTV;
	private ScanTypePopupWindow scanTypePopWin;
	private View parent;

	/**
	 * The first call creates and shows the popup; later calls toggle it, dismissing it if it is
	 * showing and showing it otherwise.
	 */
	private void showScanPop() {
		if (scanTypePopWin == null) {
			scanTypePopWin = new ScanTypePopupWindow(MainTabActivity.this, scannerTV);
			scanTypePopWin.show();
		} else if (scanTypePopWin.isShowing()) {
			scanTypePopWin.dismiss();
		} else {
			scanTypePopWin.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_CAMERA_PERMISSION) {

			// grantResults can be empty if the permission request was interrupted, so the length
			// is checked before indexing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showScanPop();
			} else {

				ToastUtil.toast(this, "需要您打开相机权限!");

			}
		}

		if (requestCode == REQUEST_STORAGE_PERMISSION) {

			// Both results are needed because the request asked for WRITE and READ storage in that
			// order.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {

				// version was stored by FetchLastAppInfoResponseListener before it asked for this
				// permission.
				mVersionUpdateDialog = new VersionUpdateDialog(this, version);
				mVersionUpdateDialog.setVersionInfo(version);
				mVersionUpdateDialog.show();


			} else {
				ToastUtil.toast(this, "权限被拒绝，自动更新将关闭!");

			}
		}
	}

	private Reward registerReward = new Reward();
	private Reward luckyDraw = new Reward();


	/**
	 * Sends the user id; the reply opens a CashRewardPopupWindow when the server reports the
	 * reward as not yet taken.
	 */
	private void checkCashReward() {
		rewardParams.clear();
		rewardParams.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_CASH_REWARD,
				rewardParams, new NetResponseListener(REQUEST_TYPE_CHECK_CASHREWARD)));
	}

	private void getRegisterReward() {

		// Clearing the shared rewardParams and building the request are done under the activity's
		// lock.
		synchronized (this) {
			rewardParams.clear();
			rewardParams.put("userId", UserInfo.getUserInfo().getUserId());
			JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_REWARD,
					rewardParams, new NetResponseListener(REQUEST_TYPE_REGISTER_REWARD));
			request.setTag(TAG_GET_REWARD);

			Netroid.addRequest(request);
		}

	}


	/**
	 * Sends a clean action for the existing tags, then an add action with a new set built from the
	 * comma-separated community ids, the house ids and the user id. For example, communityIds
	 * "12,15", houseIds "7" and userId "u1" give {12, 15, 7, u1}; empty id strings are skipped,
	 * and the Set drops duplicates.
	 */
	private void setTag() {
		tags.clear();

		TagAliasBean tagAliasBean = new TagAliasBean();
		tagAliasBean.setAction(TagAliasOperatorHelper.ACTION_CLEAN);
		TagAliasOperatorHelper.getInstance().handleAction(this, 4, tagAliasBean);


		// A user whose hasSetPassword value is 0 is sent to SetPasswordActivity before the tags
		// are rebuilt.
		if (UserInfo.getUserInfo().getHasSetPassword() == Integer.valueOf(0)) {
			startActivity(turnSetPwd);
		}

		if (!TextUtils.isEmpty(UserInfo.getUserInfo().getCommunityIds())) {

			String[] communityId = UserInfo.getUserInfo().getCommunityIds().split(",");

			for (int i = 0; i < communityId.length; i++) {

				tags.add(communityId[i]);
			}
		}

		if (!TextUtils.isEmpty(UserInfo.getUserInfo().getHouseIds())) {
			String[] houseId = UserInfo.getUserInfo().getHouseIds().split(",");
			for (int i = 0; i < houseId.length; i++) {

				tags.add(houseId[i]);
			}
		}

		tags.add(UserInfo.getUserInfo().getUserId());

		TagAliasBean tagAliasBean2 = new TagAliasBean();
		tagAliasBean2.setAction(TagAliasOperatorHelper.ACTION_ADD);
		tagAliasBean2.setTags(tags);
		tagAliasBean2.setAliasAction(false);
		TagAliasOperatorHelper.getInstance().handleAction(this, 1, tagAliasBean2);


	}

	private void autoCheckVersion() {
		// A missing preference reads as 0, so 0 + 1,209,600,000 is always below the current time
		// and the first run always checks.
		long lastCheck = AppPreference.getLong("app_version_last_check_time", 0);
		if (lastCheck + SPAN_2_WEEKS < System.currentTimeMillis()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params,
					new FetchLastAppInfoResponseListener()));
		}
	}

	private void checkVersion() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params,
				new FetchLastAppInfoResponseListener()));
	}

	/**
	 * Pairs the localized title, icon and fragment class at each index into one TabItem.
	 */
	private List<TabItem> getTabItems() {
		List<TabItem> list = new ArrayList<TabItem>();
		TabItem item;
		for (int i = 0; i < TAB_NAV_CLASSES.length; i++) {
			item = new TabItem(getString(TAB_TITLE_RESES[i]), TAB_DRAWABLE_RESES[i], TAB_NAV_CLASSES[i]);
			list.add(item);
		}

		return list;
	}

	private View getTabItemView(TabItem item) {
		// Inflated with no parent, so the tab host attaches the view as the tab indicator itself.
		View view = mLayoutInflater.inflate(R.layout.item_main_tab, null);
		((ImageView) view.findViewById(R.id.icon_iv)).setImageResource(item.getIconDrawable());
		((TextView) view.findViewById(R.id.title_tv)).setText(item.getTitle());
		return view;
	}

	private Handler mHandler = new Handler();
	private Dialog supportDialog;

	/**
	 * Cancel only dismisses the dialog; confirm opens MyorderActivity and then dismisses it.
	 */
	private void initSupportDialog() {
		mLayoutInflater = LayoutInflater.from(this);

		View supportView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTv = (TextView) supportView.findViewById(R.id.content_tv);

		TextView cancelTv = (TextView) supportView.findViewById(R.id.cancel_tv);

		cancelTv.setText("取消");

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				supportDialog.dismiss();
			}
		});

		TextView confirmTv = (TextView) supportView.findViewById(R.id.confirm_tv);

		confirmTv.setText("现在去");

		confirmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(turnToNoPay);

				supportDialog.dismiss();
			}
		});
		contentTv.setText("您有一笔垫付订单尚未支付!");

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setCancelable(true);
		alertBuilder.setView(supportView);
		supportDialog = alertBuilder.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish never runs and exit decides
		// what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first press shows a toast and arms isExit for 2000 ms; a second press in that window
	 * saves a preference, calls exitApp and kills the process. Presses at 0 ms and 1500 ms exit;
	 * presses at 0 ms and 2500 ms just show the toast twice.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			ToastUtil.toast(this, R.string.confirm_exit_app);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			AppPreference.putString("address", "福州市");
			((ICApp) getApplicationContext()).exitApp();
			System.gc();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * On a successful reply that has data, this stores the version in the field and saves its
	 * code; if hasNewVersion is true, it shows the update dialog. On API 23 and up, both storage
	 * permissions must already be granted; otherwise it requests them, and the dialog is shown
	 * from onRequestPermissionsResult. A reply without data returns silently.
	 */
	private class FetchLastAppInfoResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				if (response.getBoolean("success")) {
					if (!response.has("data")) {
						return;
					}
					JSONObject data = response.getJSONObject("data");
					version = JsonUtil.toBean(data, VersionInfo.class);
					VersionInfo.saveLastVersion(version.getVersionCode());
					if (VersionInfo.hasNewVersion(MainTabActivity.this)) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (ContextCompat.checkSelfPermission(MainTabActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
									ContextCompat.checkSelfPermission(MainTabActivity.this,
											Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								mVersionUpdateDialog = new VersionUpdateDialog(MainTabActivity.this, version);
								mVersionUpdateDialog.setVersionInfo(version);
								mVersionUpdateDialog.show();
							} else {
								ActivityCompat.requestPermissions(MainTabActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
										REQUEST_STORAGE_PERMISSION);

							}


						} else {
							mVersionUpdateDialog = new VersionUpdateDialog(MainTabActivity.this, version);
							mVersionUpdateDialog.setVersionInfo(version);
							mVersionUpdateDialog.show();

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the title, icon resource and fragment class for one tab, as built by getTabItems.
	 */
	private class TabItem {
		private String title;
		private int iconDrawable;
		private Class tabFragment;

		public TabItem(String title, int iconDrawable, Class tabFragment) {
			this.title = title;
			this.iconDrawable = iconDrawable;
			this.tabFragment = tabFragment;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Class getTabFragment() {
			return tabFragment;
		}

		public void setTabFragment(Class tabFragment) {
			this.tabFragment = tabFragment;
		}

		public int getIconDrawable() {
			return iconDrawable;
		}

		public void setIconDrawable(int iconDrawable) {
			this.iconDrawable = iconDrawable;
		}
	}

	/**
	 * Listens for two custom broadcast actions; both receivers must be unregistered in onDestroy
	 * through unBindReceiver.
	 */
	private void bindReceiver() {
		mUserLogReceiver = new UserLogReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST.DATA.USER.LOG");
		this.registerReceiver(mUserLogReceiver, filter);

		mSwitchCommunityReceiver = new SwitchCommunityReceiver(this);
		IntentFilter switchFilter = new IntentFilter();
		switchFilter.addAction("BROADCAST.DATA.COMMUNITY.SWITCH");
		this.registerReceiver(mSwitchCommunityReceiver, switchFilter);
	}

	private void unBindReceiver() {
		this.unregisterReceiver(mUserLogReceiver);
		this.unregisterReceiver(mSwitchCommunityReceiver);
	}

	@Override
	public void refreshLog() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending popup build so it cannot run against a destroyed activity.
		initer.removeCallbacksAndMessages(null);
		unBindReceiver();
		// the listener is only set once the delayed pop init has run
		if (onDestroyListener != null) {
			onDestroyListener.onActivityDestroy();
		}
		underStorePopWindow = null;
	}

	/**
	 * One class serves several requests: request_type, set at construction, selects the branch in
	 * onSuccess, while errors are handled the same way for all of them.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private int request_type;

		public NetResponseListener(int request_type) {
			this.request_type = request_type;
		}

		@Override
		public void onSuccess(JSONObject response) {

			try {
				logger.debug(response);
				if (response.getBoolean("success")) {
					// When isGet is 0, any cash reward popup already showing is dismissed and
					// replaced by one built from the new reply.
					if (request_type == REQUEST_TYPE_CHECK_CASHREWARD) {
						CashReward cashReward = JsonUtil.toBean(response.getJSONObject("data"),
								CashReward.class);
						if (cashReward.getIsGet() == 0) {
							if (cashRewardPopupWindow != null) {
								cashRewardPopupWindow.dismiss();
								cashRewardPopupWindow = null;
							}

							cashRewardPopupWindow = new CashRewardPopupWindow(MainTabActivity.this,
									parent, cashReward);
							cashRewardPopupWindow.show();
						}


					}
					if (request_type == REQUEST_TYPE_REGISTER_REWARD) {
						// Runs on every register-reward reply, before allFinish is read.
						Netroid.clearQueue(TAG_GET_REWARD);
						// When allFinish is 0, the registerReward and registerLuckyDraw objects
						// are parsed into Reward beans and shown in a fresh popup that replaces
						// any earlier one.
						if (response.getJSONObject("data").getInt("allFinish") == 0) {
							registerReward = JsonUtil.toBean(response.getJSONObject("data")
									.getJSONObject("registerReward"), Reward.class);
							luckyDraw = JsonUtil.toBean(response.getJSONObject("data")
									.getJSONObject("registerLuckyDraw"), Reward.class);
							if (RPW != null) {
								RPW.dismiss();
								RPW = null;
							}
							RPW = new RewardPopupWindow(MainTabActivity.this, parent, registerReward, luckyDraw);
							RPW.show();
						}

					} else if (request_type == REQUEST_TYPE_NOPAY) {


						// data is a boolean here: true shows the unpaid-order dialog; false leads
						// to the scan popup, after a camera permission check on API 23 and up.
						if (response.getBoolean("data")) {
							supportDialog.show();
						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(MainTabActivity.this,
										Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
									showScanPop();
								} else {
									ActivityCompat.requestPermissions(MainTabActivity.this,
											new String[]{Manifest.permission.CAMERA},
											REQUEST_CAMERA_PERMISSION);
								}
							} else {
								showScanPop();
							}
						}

					} else if (request_type == REQUEST_TYPE_UPDATE_AUTH) {
						// nothing to do once the auth status is updated
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections get the network warning; every other error gets the
			// generic request-failed message.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(MainTabActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(MainTabActivity.this, R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Null until the delayed build runs, and set back to null in onDestroy.
	 */
	private UnderStorePopWindow underStorePopWindow;
	private Handler initer = new Handler(Looper.getMainLooper());
	private final int INIT_DELAY_MILLIS = 3000;
	private final String LOG_TAG = getClass().getSimpleName();

	//初始化地图位置的pop，延迟加载
	private void initMapPop() {
		// Once the popup exists, later calls return without posting another build.
		if (underStorePopWindow != null) {
			return;
		}
		//延迟3秒再加载
		initer.postDelayed(new Runnable() {
			@Override
			public void run() {
				underStorePopWindow = new UnderStorePopWindow(MainTabActivity.this);
				setOnDestroyListener(underStorePopWindow);
				initer.removeCallbacks(this);
			}
		}, INIT_DELAY_MILLIS);
	}

	/**
	 * While the popup is still null this only logs and returns; after that, each call toggles it,
	 * showing it centred on parent with the given coordinates and address.
	 */
	public void showUnderLineDetail(double latitude, double longitude, String address) {
		if (underStorePopWindow == null) {
			android.util.Log.e(LOG_TAG, "waiting for popupWindow init");
			return;
		}
		if (underStorePopWindow.isShowing()) {
			underStorePopWindow.dismiss();
		} else {
			underStorePopWindow.show(parent, Gravity.CENTER, 0, 0, latitude, longitude, address);

		}
	}

	/**
	 * Stored so onDestroy can call onActivityDestroy on the store popup.
	 */
	private void setOnDestroyListener(OnActivityDestroyListener onDestroyListener) {
		this.onDestroyListener = onDestroyListener;
	}
}
