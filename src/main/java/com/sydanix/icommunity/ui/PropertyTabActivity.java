/*
 * Hosts the main three-tab screen and runs the start-up network checks around it. onCreate builds
 * the tabs, registers two broadcast receivers, schedules a delayed map popup and sends a version
 * check. For a logged-in user, onResume asks for register-reward and cash-reward data. Each
 * request goes through Netroid with a userId map, and its listener decides which dialog or popup
 * to show. Camera and storage permission requests started in those listeners finish in
 * onRequestPermissionsResult, and the back key exits the app only on a second press within two
 * seconds.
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
import android.support.annotation.NonNull;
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
import com.sydanix.icommunity.broadcast.PropertyUserLogReceiver;
import com.sydanix.icommunity.broadcast.SwitchPropertyCommunityReceiver;
import com.sydanix.icommunity.data.CashReward;
import com.sydanix.icommunity.data.ClearCache;
import com.sydanix.icommunity.data.Reward;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.VersionInfo;
import com.sydanix.icommunity.setting.VersionUpdateDialog;
import com.sydanix.icommunity.ui.base.UserLogFragment;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.main.PropertyHomeFragment;
import com.sydanix.icommunity.ui.main.PropertyMineFragment;
import com.sydanix.icommunity.ui.main.ScannerShadowFragment;
import com.sydanix.icommunity.ui.mine.password.SetPasswordActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.ui.shopping.store.UnderStorePopWindow;
import com.sydanix.icommunity.util.ClearMessageUtil;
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

public class PropertyTabActivity extends BaseFramentActivity implements
		UserLogFragment {

	/**
	 * Parallel to TAB_TITLE_RESES and TAB_DRAWABLE_RESES: getTabItems reads all three at the same
	 * index and loops over this array's length, so the other two must be at least as long or it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final Class[] TAB_NAV_CLASSES = { PropertyHomeFragment.class,
			ScannerShadowFragment.class, PropertyMineFragment.class };

	private static final int[] TAB_TITLE_RESES = {
			R.string.tab_main_nav_home_page, R.string.tab_main_nav_scanner,
			R.string.tab_main_nav_mine };

	private static final int[] TAB_DRAWABLE_RESES = {
			R.drawable.tab_home_page, R.drawable.tab_scaner_bg,
			R.drawable.tab_mine };

	/**
	 * Static, so it outlives this instance; exit sets it on the first back press and a delayed
	 * Runnable clears it 2000 ms later.
	 */
	private static boolean isExit = false;
	
	/**
	 * Request codes passed to ActivityCompat.requestPermissions and matched again in
	 * onRequestPermissionsResult to tell the camera grant from the storage grant.
	 */
	public final static int REQUEST_CAMERA_PERMISSION = 26;
	public final static int REQUEST_STORAGE_PERMISSION = 27;

	/**
	 * Filled by FetchLastAppInfoResponseListener; the storage-permission branch of
	 * onRequestPermissionsResult reads it, so that listener must run first.
	 */
	private VersionInfo version;
	public Log logger = LogFactory.getLog(PropertyTabActivity.class);
	private ClearCache clearCache;
	private VersionUpdateDialog mVersionUpdateDialog;
	private OnActivityDestroyListener onDestroyListener;
	private LayoutInflater mLayoutInflater;
	private FragmentTabHost mTabHost;
	private Intent turnLogin, turnToNoPay, turnSetPwd, turnPublish,
			turnInteraction;
	private ScanTypePopupWindow scanTypePopWin;
	private TextView scannerTV;
	private View parent;
	private Dialog supportDialog;
	private static long SPAN_2_WEEKS = 14 * 86400 * 1000L;
	private PropertyUserLogReceiver mUserLogReceiver;
	private SwitchPropertyCommunityReceiver mSwitchCommunityReceiver;
	private StatusBarCompat statusBarCompat = new StatusBarCompat();
	/**
	 * Shared by clearCache and getNoPayInfo; each clears it before putting userId, so the two
	 * never send each other's keys.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<>();
	/**
	 * Selects the branch NetResponseListener.onSuccess takes for a response.
	 */
	protected final int REQUEST_TYPE_NOPAY = 0,
			REQUEST_TYPE_REGISTER_REWARD = 1,
			REQUEST_TYPE_CHECK_CASHREWARD = 2;
	/**
	 * Shared by checkCashReward and getRegisterReward in the same clear-then-fill way as params.
	 */
	private ArrayMap<String, Object> rewardParams = new ArrayMap<>();
	protected final String TAG_GET_REWARD = "get_reward";
	private Set<String> tags = new HashSet<String>();// 极光推送标签
	private Reward registerReward = new Reward();// 红包
	private Reward luckyDraw = new Reward();
	private RewardPopupWindow RPW;
	private CashRewardPopupWindow cashRewardPopupWindow;
	private UnderStorePopWindow underStorePopWindow;//地图弹窗
	private Handler mHandler = new Handler();
	/**
	 * Main-looper handler used only for the delayed popup build, so onDestroy can drop its pending
	 * work with removeCallbacksAndMessages(null).
	 */
	private Handler initer = new Handler(Looper.getMainLooper());
	/**
	 * Delay in ms before initMapPop builds the map popup; showUnderLineDetail does nothing until
	 * then.
	 */
	private final int INIT_DELAY_MILLIS = 3000;
	private final String LOG_TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.util.Log.d("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_property_tab);

		// Tints the status bar with the theme colour.
		statusBarCompat.compat(this, getResources().getColor(R.color.color_theme));
		((ICApp) getApplicationContext()).allAct.add(this);
		initView();
		// Receivers registered here are unregistered in onDestroy; the pair must stay balanced,
		// since unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		bindReceiver();
		if (!NotificationsUtils.isNotificationEnabled(this)) {
			ToastUtil.toast(PropertyTabActivity.this,
					"通知栏权限未开启，请手动开启");
		}
		initMapPop();

		checkVersion();
		// Builds supportDialog now, because the no-pay response shows it without checking for
		// null.
		initSupportDialog();
		// 极光推送
		setCommTag();
		if (UserInfo.getUserInfo().isLoged()) {// 如果登入了，设置推送别名，标签
			setTag();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so both reward checks repeat each time;
		// getRegisterReward tags its request so a later response can clear the queue.
		if (UserInfo.getUserInfo().isLoged()) {
			// 获取注册红包信息
			getRegisterReward();
			// 检查现金红包
			checkCashReward();
		}
	}

	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		parent = findViewById(R.id.main_parent);
		// FragmentTabHost needs setup with the fragment manager and content container id before
		// any addTab call.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		// Each TabItem becomes one tab keyed by its title, and the host instantiates its fragment
		// class with no arguments.
		for (TabItem item : getTabItems()) {
			TabHost.TabSpec spec = mTabHost.newTabSpec(item.getTitle())
					.setIndicator(getTabItemView(item));
			mTabHost.addTab(spec, item.getTabFragment(), null);
		}

		// 登入跳转意图
		turnLogin = new Intent(this, LoginActivity.class);
		// top toolbar
		scannerTV = (TextView) findViewById(R.id.tv_scanner);
		scannerTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfo.getUserInfo().isLoged()) {
					// For a logged-in user the scan button first asks the server about unpaid
					// orders; the scan popup opens only from that response.
					getNoPayInfo();

				} else {
					// 登入跳转
					startActivity(turnLogin);

				}
			}
		});
		// 点击扫码跳转未缴纳页
		turnToNoPay = new Intent(this, MyorderActivity.class);
		// 注册成功，去设置密码
		turnSetPwd = new Intent(this, SetPasswordActivity.class);
	}

	// 清缓存
	public void clearCache() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_CLEAR_CACHE, params,
				new ResponseListener()));

	}

	private void setCommTag() {
		// The Set is reused by setTag, so it is emptied first to send only the common tag.
		tags.clear();
		tags.add("user_common_tag");
		TagAliasBean tagAliasBean = new TagAliasBean();
		tagAliasBean.setAction(TagAliasOperatorHelper.ACTION_ADD);
		tagAliasBean.setTags(tags);
		tagAliasBean.setAliasAction(false);
		TagAliasOperatorHelper.getInstance().handleAction(PropertyTabActivity.this, 1,
				tagAliasBean);
	}

	// 查询是否有未支付订单 生成支付二维码并扫码付款接口
	private void getNoPayInfo() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_CHECK_NO_PAY, params,
				new NetResponseListener(REQUEST_TYPE_NOPAY)));
	}

	/**
	 * Builds the popup anchored to scannerTV on first use and afterwards toggles it: a press while
	 * showing dismisses it, otherwise shows it.
	 */
	private void showScanPop() {
		if (scanTypePopWin == null) {
			scanTypePopWin = new ScanTypePopupWindow(PropertyTabActivity.this,
					scannerTV);
			scanTypePopWin.show();
		} else {
			if (scanTypePopWin.isShowing()) {
				scanTypePopWin.dismiss();
			} else {
				scanTypePopWin.show();
			}
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// An empty grantResults array counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showScanPop();
			} else {
				ToastUtil.toast(this, "需要您打开相机权限!");
			}
		} else if (requestCode == REQUEST_STORAGE_PERMISSION) {
			// Both storage permissions were requested together, so both entries must be granted;
			// fewer than two results is treated as a denial.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				mVersionUpdateDialog = new VersionUpdateDialog(this, version);
				mVersionUpdateDialog.setVersionInfo(version);
				mVersionUpdateDialog.show();
			} else {
				ToastUtil.toast(this, "权限被拒绝，自动更新将关闭!");
			}
		}
	}

	// 获取是否有新的现金红包
	private void checkCashReward() {
		rewardParams.clear();
		rewardParams.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_CHECK_CASH_REWARD, rewardParams,
				new NetResponseListener(REQUEST_TYPE_CHECK_CASHREWARD)));
	}

	// 获取注册红包信息
	private void getRegisterReward() {
		// Locks on the activity so the clear and put on the shared rewardParams and the tagged add
		// happen as one step against other code locking the same object.
		synchronized (this) {
			rewardParams.clear();
			rewardParams.put("userId", UserInfo.getUserInfo().getUserId());
			JsonObjectPostRequest request = new JsonObjectPostRequest(
					AppConfig.NetWork.URI_USER_REWARD, rewardParams,
					new NetResponseListener(REQUEST_TYPE_REGISTER_REWARD));
			// The tag lets the register-reward success branch clear requests queued under
			// TAG_GET_REWARD.
			request.setTag(TAG_GET_REWARD);
			Netroid.addRequest(request);
		}
	}

	/**
	 * One listener type serves the no-pay, register-reward and cash-reward requests; request_type
	 * picks which branch of onSuccess runs, and a response whose success flag is false is ignored.
	 */
	private class NetResponseListener extends
			BasicResponseListener<JSONObject> {
		private int request_type;

		public NetResponseListener(int request_type) {
			this.request_type = request_type;
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				if (response.getBoolean("success")) {
					if (request_type == REQUEST_TYPE_CHECK_CASHREWARD) {// 现金红包
						boolean isGet = false;
						CashReward reward = JsonUtil.toBean(
								response.getJSONObject("data"),
								CashReward.class);
						// 判断现金红包有没有领取过
						isGet = reward.getIsGet() == 0 ? false : true;
						if (!isGet) {
							// Dismisses any popup left from an earlier onResume before showing a
							// new one, so only one cash-reward popup is on screen.
							if (cashRewardPopupWindow != null) {
								cashRewardPopupWindow.dismiss();
								cashRewardPopupWindow = null;
							}
							cashRewardPopupWindow = new CashRewardPopupWindow(
									PropertyTabActivity.this, parent, reward);
							cashRewardPopupWindow.show();
						} else {
							return;
						}
					}
					if (request_type == REQUEST_TYPE_REGISTER_REWARD) {// 注册红包
						// Asks Netroid to clear requests still queued under TAG_GET_REWARD once
						// one answer has arrived.
						Netroid.clearQueue(TAG_GET_REWARD);
						// 判断有没有领取过
						if (response.getJSONObject("data").getInt("allFinish") == 0) {
							registerReward = JsonUtil
									.toBean(response.getJSONObject("data")
											.getJSONObject("registerReward"),
											Reward.class);
							luckyDraw = JsonUtil.toBean(
									response.getJSONObject("data")
											.getJSONObject("registerLuckyDraw"),
									Reward.class);
							if (RPW != null) {
								RPW.dismiss();
								RPW = null;
							}
							RPW = new RewardPopupWindow(PropertyTabActivity.this, parent, registerReward, luckyDraw);
							RPW.show();
						}
					} else if (request_type == REQUEST_TYPE_NOPAY) {
						// Here data is a boolean: true means an unpaid advance order exists, so
						// the user is offered its page instead of the scanner.
						if (response.getBoolean("data")) {
							supportDialog.show();
						} else {
							// Runtime permission checks exist only from API 23; older versions
							// were granted the camera at install time and open the scanner
							// directly.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(PropertyTabActivity.this,Manifest.permission.CAMERA)
										== PackageManager.PERMISSION_GRANTED){
									showScanPop();
								}else {
									// The outcome arrives in onRequestPermissionsResult under
									// REQUEST_CAMERA_PERMISSION, which then opens the scanner if
									// granted.
									ActivityCompat.requestPermissions(PropertyTabActivity.this,new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA_PERMISSION);
								}
							}else {
								showScanPop();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connectivity get a check-network message; every other
			// NetroidError gets the generic failure message.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil
						.toast(PropertyTabActivity.this, R.string.warn_check_network);
			} else {
				ToastUtil.toast(PropertyTabActivity.this, R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Handles the clear-cache response: when data.isClearCache equals "1", the app cache is wiped
	 * and its size is logged before and after.
	 */
	private class ResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {

			try {

				if (response.getBoolean("success")) {
					clearCache = JsonUtil.toBean(
							response.getJSONObject("data"), ClearCache.class);
					// Comparing from the literal side keeps a null isClearCache from throwing.
					if ("1".equals(clearCache.getIsClearCache())) {

						logger.error("清缓存之前"
								+ ClearMessageUtil
										.getTotalCacheSize(getApplicationContext()));
						ClearMessageUtil
								.clearAllCache(getApplicationContext());

						logger.error("清空缓存后========"
								+ ClearMessageUtil
										.getTotalCacheSize(getApplicationContext()));

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void autoCheckVersion() {
		long lastCheckTime = AppPreference.getLong(
				"app_version_last_check_time", 0L);

		if (lastCheckTime + SPAN_2_WEEKS < System.currentTimeMillis()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params,
					new FetchLastAppInfoResponseListener()));
		}

	}

	/**
	 * Sends an empty parameter map with no time check, so the version query runs on every
	 * onCreate.
	 */
	private void checkVersion() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params,
				new FetchLastAppInfoResponseListener()));
	}

	private class FetchLastAppInfoResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				if (response.getBoolean("success")) {
					// A successful response without data leaves version unchanged and shows
					// nothing.
					if (!response.has("data")) {
						return;
					}

					JSONObject dataJ = response.getJSONObject("data");
					version = JsonUtil.toBean(dataJ, VersionInfo.class);
					// Stores the server's version code before asking hasNewVersion, which takes
					// only a context, so the comparison uses the stored value.
					VersionInfo.saveLastVersion(version.getVersionCode());

					if (VersionInfo.hasNewVersion(PropertyTabActivity.this)) {
						// On API 23 and up the update dialog needs both storage permissions; if
						// either is missing both are requested, and onRequestPermissionsResult
						// shows the dialog after they are granted.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (ContextCompat.checkSelfPermission(PropertyTabActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
									PackageManager.PERMISSION_GRANTED &&
									ContextCompat.checkSelfPermission(PropertyTabActivity.this,
									Manifest.permission.READ_EXTERNAL_STORAGE) ==
									PackageManager.PERMISSION_GRANTED){
								mVersionUpdateDialog = new VersionUpdateDialog(PropertyTabActivity.this, version);
								mVersionUpdateDialog.setVersionInfo(version);
								mVersionUpdateDialog.show();
							}else {
								ActivityCompat.requestPermissions(PropertyTabActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_STORAGE_PERMISSION);
							}
						}else {
							mVersionUpdateDialog = new VersionUpdateDialog(PropertyTabActivity.this, version);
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
	 * Builds one TabItem per index, so the tab order follows the array order: home, scanner, mine.
	 */
	private List<TabItem> getTabItems() {

		List<TabItem> tabItems = new ArrayList<TabItem>();

		for (int i = 0; i < TAB_NAV_CLASSES.length; i++) {
			tabItems.add(new TabItem(getString(TAB_TITLE_RESES[i]),
					TAB_DRAWABLE_RESES[i], TAB_NAV_CLASSES[i]));
		}

		return tabItems;
	}

	private View getTabItemView(TabItem tabItem) {
		// Inflated without a parent because TabSpec.setIndicator attaches the view itself.
		View view = mLayoutInflater.inflate(R.layout.item_main_tab, null);

		ImageView icon = (ImageView) view.findViewById(R.id.icon_iv);
		icon.setImageResource(tabItem.getIconDrawable());
		TextView title = (TextView) view.findViewById(R.id.title_tv);
		title.setText(tabItem.getTitle());

		return view;
	}

	private class TabItem {
		private String title;
		private int iconDrawable;
		private Class tabFragment;

		public TabItem(String title, int iconDrawable, Class tabFragment) {
			super();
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

	@Override
	public void refreshLog() {
	}

	/**
	 * Builds the unpaid-order dialog once; the confirm button opens the order page through
	 * turnToNoPay, which initView must have created before onCreate calls this.
	 */
	private void initSupportDialog() {
		mLayoutInflater = LayoutInflater.from(this);
		View detailView = mLayoutInflater.inflate(R.layout.dialog_dufault,
				null);
		TextView msg = (TextView) detailView.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) detailView
				.findViewById(R.id.cancel_tv);
		cancelTV.setText("取消");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				supportDialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) detailView
				.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(turnToNoPay);
				supportDialog.dismiss();
			}
		});
		msg.setText("您有一笔垫付订单尚未支付!");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(detailView);
		supportDialog = builder.create();
	}

	/**
	 * Clears all tags, may open password setup, then sends the community, house and user ids as
	 * tags.
	 */
	private void setTag() {
		tags.clear();
		// 清除所有的别名
		TagAliasBean tagAliasBean = new TagAliasBean();
		tagAliasBean.setAction(TagAliasOperatorHelper.ACTION_CLEAN);
		TagAliasOperatorHelper.getInstance().handleAction(PropertyTabActivity.this,
				4, tagAliasBean);
		// 没有设置过密码则去设置密码
		if (UserInfo.getUserInfo().getHasSetPassword() == Integer.valueOf(0)) {
			startActivity(turnSetPwd);
		}
		// Tags are a Set, so a value repeated across the community, house and user ids is sent
		// once.
		if (!TextUtils.isEmpty(UserInfo.getUserInfo().getCommunityIds())) {
			// 设置社区id
			tags.add(UserInfo.getUserInfo().getCurCommunityId());

		}
		// 设置房子id
		if (!TextUtils.isEmpty(UserInfo.getUserInfo().getHouseIds())) {
			String houseIds = UserInfo.getUserInfo().getHouseIds();
			// Splits on commas: "12,34" gives two tags, "12" and "34"; a trailing comma adds no
			// empty tag, since String.split drops trailing empty strings.
			String houseIdArray[] = houseIds.split(",");
			for (int i = 0; i < houseIdArray.length; i++) {
				tags.add(houseIdArray[i]);
			}
		}
		// 用户id也作为标签

		tags.add(UserInfo.getUserInfo().getUserId());
		// 添加标签
		TagAliasBean tagAliasBean1 = new TagAliasBean();
		tagAliasBean1.setAction(TagAliasOperatorHelper.ACTION_ADD);
		tagAliasBean1.setTags(tags);
		tagAliasBean1.setAliasAction(false);
		TagAliasOperatorHelper.getInstance().handleAction(PropertyTabActivity.this,
				1, tagAliasBean1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Returning true consumes the back key, so the activity is not finished by default and
			// only exit decides.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// First press: set the flag, warn, and clear it after 2000 ms. A press at 0 ms and another
		// at 1500 ms exits; a second press at 2500 ms starts the cycle again.
		if (!isExit) {
			isExit = true;
			ToastUtil.toast(this, R.string.confirm_exit_app);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// Writes the address preference before the process dies, so the next launch starts
			// with this value.
			AppPreference.putString("address", "福州市");
			((ICApp) getApplicationContext()).exitApp();
			System.gc();
			// Kills the process after ICApp.exitApp, so no lifecycle callbacks run after this
			// line.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	// 初始化广播
	private void bindReceiver() {
		mUserLogReceiver = new PropertyUserLogReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST.DATA.USER.LOG");
		registerReceiver(mUserLogReceiver, intentFilter);

		mSwitchCommunityReceiver = new SwitchPropertyCommunityReceiver(this);
		IntentFilter switchCommunitytent = new IntentFilter();
		switchCommunitytent
				.addAction("BROADCAST.DATA.COMMUNITY.SWITCH");
		registerReceiver(mSwitchCommunityReceiver, switchCommunitytent);

	}

	// 解绑广播
	private void unBindReceiver() {
		unregisterReceiver(mUserLogReceiver);
		unregisterReceiver(mSwitchCommunityReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending popup build, so a destroy within the first 3000 ms leaves no Runnable
		// touching this activity.
		initer.removeCallbacksAndMessages(null);
		unBindReceiver();
		if (onDestroyListener != null) {
			// Lets the map popup react to the activity's destruction before the reference to it is
			// dropped.
			onDestroyListener.onActivityDestroy();
		}
		underStorePopWindow = null;
	}

	private void initMapPop() {
		//确保只初始化一次
		if(underStorePopWindow != null) return;
		initer.postDelayed(new Runnable() {
			@Override
			public void run() {
				underStorePopWindow = new UnderStorePopWindow(PropertyTabActivity.this);
				setOnDestroyListener(underStorePopWindow);
				// Removes any further queued copy of this Runnable from the handler.
				initer.removeCallbacks(this);
			}
		}, INIT_DELAY_MILLIS);
	}

	/**
	 * Called with coordinates and a title to toggle the map popup centred on the main layout;
	 * before the delayed build finishes it only logs and returns.
	 */
	public void showUnderLineDetail(double lat, double lng, String title) {
		if(underStorePopWindow == null) {
			android.util.Log.e(LOG_TAG, "waiting for popupWindow init");
			return;
		}
		if(underStorePopWindow.isShowing()) {
			underStorePopWindow.dismiss();
		} else {
			underStorePopWindow.show(parent, Gravity.CENTER, 0, 0, lat, lng, title);
		}
	}

	private void setOnDestroyListener(OnActivityDestroyListener onDestroyListener) {
		this.onDestroyListener = onDestroyListener;
	}
}
