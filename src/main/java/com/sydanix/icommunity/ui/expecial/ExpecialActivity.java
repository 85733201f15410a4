/*
 * Runs the home screen for a special user: it loads the profile and module switches, opens shop,
 * payment and account screens, books tonight's dinner, checks for app updates and finds the
 * current address. onCreate builds the location client, views and booking dialog, starts a version
 * check and an auto-refresh; a pull-to-refresh calls refresh(), which posts two Netroid requests
 * whose replies go through one JsonResponseListener tagged by a type int. The server's ControlInfo
 * decides whether the store, set-meal and one-click booking rows open or only toast. doLocation
 * picks the TextView to fill. The location callback stores coordinates, notifies finishListener,
 * then reverse-geocodes. The reverse-geocode result writes the address to preferences and to that
 * view.
 */
package com.sydanix.icommunity.ui.expecial;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ControlInfo;
import com.sydanix.icommunity.data.ExpecialAppoint;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.VersionInfo;
import com.sydanix.icommunity.setting.VersionUpdateDialog;
import com.sydanix.icommunity.ui.homePage.news.NewsListActivity;
import com.sydanix.icommunity.ui.homePage.scanpay.BarCodeActivity;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.mine.address.DeliveryAddressActivity;
import com.sydanix.icommunity.ui.mine.password.UpdatePasswordActivity;
import com.sydanix.icommunity.ui.mine.userInfo.EditIconActivity;
import com.sydanix.icommunity.ui.mine.userInfo.UserInfoActivity;
import com.sydanix.icommunity.ui.mine.wallet.WelfareActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.widget.NoHorizontalSwipeRefreshLayout;
import com.sydanix.icommunity.widget.jpush.TagAliasBean;
import com.sydanix.icommunity.widget.jpush.TagAliasOperatorHelper;
import com.sydanix.icommunity.widget.zxing.activity.CaptureActivity;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for every menu row and as the reverse-geocode listener for geoCoder,
 * so both paths land in methods of this activity.
 */
public class ExpecialActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    private TextView exitTV, locationTV, titleTV, nameTV;
    private ImageView userCIV;
    private LinearLayout scanPayTypeRL;
    private LinearLayout codePayTypeRL, orderRL, wealfareRL, resetPasswordRL, storeRL, appointDinnerRL, appointSetMealRL, addressRL, updateRL, notifyRL;
    private Intent turnUser, turnOrderManager, turnWealfare, turnReserPassword, turnStore, turnBarCodePay, turnScanPay, turnDetail, turnShopDetail, turnAddress, turnNews;
    /**
     * Tags given to JsonResponseListener; each tag picks the parsing branch in onSuccess and
     * decides whether a loading dialog or the refresh spinner is shown.
     */
    private int USER_INFO = 1, EXPECIAL_APPOINT = 0, CONTROL_INFO = 2;
    private ImageLoader mImageLoader;
    private LoadingDialog loadingDialog;
    private Dialog supportDialog;
    private DisplayImageOptions noFlashImageOptions;
    private ExpecialAppoint expecialAppoint;

    /**
     * Request code for EditIconActivity; only a RESULT_OK reply with this code re-renders the
     * avatar and name.
     */
    private static final int REQUEST_CODE_REFRESH = 1;
    private NoHorizontalSwipeRefreshLayout swipeRefreshLayout;

    // 定位相关
    private LocationClient mLocationClient;
    private GeoCoder geoCoder;
    private ReverseGeoCodeOption reverseGeoCodeOption;
    /**
     * Latitude and longitude of the last fix, or of the cached fallback; they stay 0 until the
     * first location callback, and are sent as the "lan" and "lon" extras.
     */
    private double lat = 0;
    private double lon = 0;
    /**
     * City plus district of the last fix, cut out of the reverse-geocoded address so the shown
     * text is shorter; null until a fix brings a full address.
     */
    private String baseAddress;
    private ControlInfo controlInfo;
    private onLocationFinishListener finishListener;
    private VersionInfo version;
    private VersionUpdateDialog mVersionUpdateDialog;
    /**
     * False for the startup check, so an up-to-date result stays silent; tapping the check-version
     * row sets it true so that result shows a toast.
     */
    private boolean isToast = false;

    public static final String CUR_LATITUDE = "latitude";
    public static final String CUR_LONGITUDE = "longitude";
    public static final String CUR_CITY = "city";
    public static final String CUR_ADDRESS = "address";

    /**
     * One map shared by the user-info, control-info and booking requests; each builder clears it
     * first so keys from one request never ride along in another.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * 0 makes the first booking call a status query. The dialog's confirm button sets it to 1 and
     * sends the real booking, then sets it back to 0, so later calls from appointDinner query the
     * status again.
     */
    private int isAppointment = 0;

    /**
     * Static flag for the two-press back exit; it is true only inside the 2000 ms window after the
     * first press.
     */
    private static boolean isExit = false;
    private Handler mHandler = new Handler();
    private addressClickListener clickListener;
    private Runnable delayRun;
    /**
     * Bound to the main looper so the delayed location retry in delayRun runs on the UI thread.
     */
    private Handler delayRequester = new Handler(Looper.getMainLooper());
    /**
     * Request code for the location permission; the camera request uses 26 and the storage request
     * from the version check uses 27.
     */
    public final int REQUEST_PERMISSION_LOCATION = 16;


    /**
     * 百度地图错误返回码
     */
    protected final int NO_INFORMATION_ERROR = 62;
    /**
     * Every loc type listed here, like NO_INFORMATION_ERROR above, takes a failure branch in
     * onReceiveLocation; any other value is treated as a usable fix.
     */
    protected final int OFFLINE_ERROR_FOUR = 63;
    protected final int OFFLINE_ERROR_ONE = 66;
    protected final int OFFLINE_ERROR_THREE = 68;
    protected final int OFFLINE_ERROR_TWO = 67;
    protected final int REQUEST_ERROR = 162;
    protected final int CACULATE_ERROR = 167;
    protected final int KEY_UNLEGAL = 505;


    public final String PARAM_START = "start";
    public final String PARAM_LIMIT = "limit";
    public final int DEFAULT_START = 0;
    public final int DEFAULT_LIMIT = 20;

    public int mLimit = DEFAULT_LIMIT;
    public int mUnderLineStart = DEFAULT_START;
    public int mOnGuessStart = DEFAULT_START;
    public int mGroupStart = DEFAULT_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        ((ICApp) getApplicationContext()).allAct.add(this);
        // initLocation runs first so geoCoder, clickListener and delayRun exist before doLocation
        // can be called. initView must come before checkVersion, because the version listener
        // shows loadingDialog in onPreExecute. initDialog must also run before any booking reply,
        // since that reply shows supportDialog.
        initLocation();
        initView();
        initDialog();
        checkVersion();
        // Starts the first refresh; until the CONTROL_INFO reply arrives controlInfo is null, so
        // the gated rows only show the not-open toast.
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the current userId; a successful reply replaces the stored UserInfo and redraws the
     * header through setUserData.
     */
    private void getUserAllData() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_INFO, params, new JsonResponseListener(USER_INFO));
        Netroid.addRequest(request);
    }

    /**
     * Fetches the module switches that onClick checks before opening the store, set-meal and
     * one-click booking rows.
     */
    private void getControlInfo() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_MOUDLE_CONTROL, params, new JsonResponseListener(CONTROL_INFO));
        Netroid.addRequest(request);
    }

    /**
     * Fires both requests at once; the onFinish of whichever returns first turns the spinner off.
     */
    private void refresh(){
        getUserAllData();
        getControlInfo();
    }

    private void initView() {
        swipeRefreshLayout = (NoHorizontalSwipeRefreshLayout)findViewById(R.id.refresh_special_main);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_theme));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Keeps the spinner showing until a USER_INFO or CONTROL_INFO reply, or any error,
                // reaches the listener.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
        nameTV = (TextView) findViewById(R.id.user_name_tv);
        loadingDialog = new LoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        // A missing or failing avatar URL shows the empty-contact icon; RGB_565 stores 2 bytes per
        // pixel against 4 for ARGB_8888, and memory plus disk caching avoid reloads on every
        // redraw.
        noFlashImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        exitTV = (TextView) findViewById(R.id.exit_tv);
        exitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpecialActivity.this);
                builder.setMessage(R.string.wheath_exit);
                builder.setTitle(R.string.title_tip);

                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Logout order: stored user and login flag cleared, launcher badge reset,
                        // push tags and alias cleaned, chat session logged out with push unbound,
                        // app exited, then the login screen opened and this activity finished.
                        UserInfo.clearUserInfo();
                        AppPreference.putBoolean("user_has_logined", false);
                        BadgeUtil.resetBadgeCount(ExpecialActivity.this);
                        TagAliasBean tagAliasBean = new TagAliasBean();
                        tagAliasBean.setAction(TagAliasOperatorHelper.ACTION_CLEAN);
                        tagAliasBean.setAliasAction(false);
                        TagAliasOperatorHelper.getInstance().handleAction(ExpecialActivity.this, 3, tagAliasBean);
                        // 退出环信登录，参数 true 表示同时解绑离线推送
                        EMClient.getInstance().logout(true);
                        ((ICApp) getApplicationContext()).exitApp();

                        Intent turnLogin = new Intent(ExpecialActivity.this, LoginActivity.class);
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

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        titleTV = (TextView) findViewById(R.id.group_name_tv);
        orderRL = (LinearLayout) findViewById(R.id.rl_order_manager);
        wealfareRL = (LinearLayout) findViewById(R.id.rl_wealfare);
        resetPasswordRL = (LinearLayout) findViewById(R.id.rl_reset_password);
        codePayTypeRL = (LinearLayout) findViewById(R.id.rl_code_pay);
        scanPayTypeRL = (LinearLayout) findViewById(R.id.rl_scan_pay);
        storeRL = (LinearLayout) findViewById(R.id.rl_store);
        appointDinnerRL = (LinearLayout) findViewById(R.id.appoint_dinner_rl);
        appointSetMealRL = (LinearLayout) findViewById(R.id.appoint_set_meal_rl);
        addressRL = (LinearLayout) findViewById(R.id.rl_address);
        notifyRL = (LinearLayout) findViewById(R.id.rl_notify);
        updateRL = (LinearLayout) findViewById(R.id.rl_check_version);
        userCIV = (ImageView) findViewById(R.id.civ_user);
        userCIV.setOnClickListener(this);
        updateRL.setOnClickListener(this);
        addressRL.setOnClickListener(this);
        notifyRL.setOnClickListener(this);
        orderRL.setOnClickListener(this);
        wealfareRL.setOnClickListener(this);
        resetPasswordRL.setOnClickListener(this);
        codePayTypeRL.setOnClickListener(this);
        scanPayTypeRL.setOnClickListener(this);
        storeRL.setOnClickListener(this);
        appointDinnerRL.setOnClickListener(this);
        appointSetMealRL.setOnClickListener(this);
        // Intents are built once and reused; putExtra on a reused intent overwrites the earlier
        // value, so each launch carries the current coordinates or booking data.
        turnUser = new Intent(this, UserInfoActivity.class);
        turnOrderManager = new Intent(this, MyorderActivity.class);
        turnWealfare = new Intent(this, WelfareActivity.class);
        turnReserPassword = new Intent(this, UpdatePasswordActivity.class);
        turnStore = new Intent(this, SpecialShopDetailActivity.class);
        turnBarCodePay = new Intent(this, BarCodeActivity.class);
        turnScanPay = new Intent(this, CaptureActivity.class);
        // Extra passed to the capture screen to pick its scan mode; the meaning of 0 lives in
        // CaptureActivity.
        turnScanPay.putExtra("scan_type", 0);
        turnDetail = new Intent(this, OneClickAppointDetail.class);
        turnShopDetail = new Intent(this, SetMealDetailActivity.class);
        turnAddress = new Intent(this, DeliveryAddressActivity.class);
        turnNews = new Intent(this, NewsListActivity.class);
    }

    /**
     * Uses its own local map rather than the shared params field, so a version check never clears
     * fields of a request being built for another call.
     */
    private void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("isSpecial", UserInfo.getUserInfo().getIsSpecial());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params,
                new FetchLastAppInfoResponseListener());
        Netroid.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.civ_user:
                Intent intent = new Intent(v.getContext(), EditIconActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
                break;
            case R.id.rl_order_manager:
                startActivity(turnOrderManager);
                break;
            case R.id.rl_wealfare:
                startActivity(turnWealfare);
                break;
            case R.id.rl_reset_password:
                startActivity(turnReserPassword);
                break;
            case R.id.appoint_set_meal_rl:
                // The set-meal row opens only when isOnlineOrderOpen is 1; a null controlInfo
                // (reply not yet back or failed) counts as closed.
                if (controlInfo != null && controlInfo.getIsOnlineOrderOpen() == 1) {
                    turnShopDetail.putExtra("lan", lat);
                    turnShopDetail.putExtra("lon", lon);
                    startActivity(turnShopDetail);
                } else {
                    ToastUtil.toast(this, "暂未开放，敬请期待");
                }
                break;
            case R.id.rl_code_pay:
                startActivity(turnBarCodePay);
                break;
            case R.id.rl_scan_pay:
                // On Android 6.0 and above a missing camera permission only triggers a request
                // with code 26; onRequestPermissionsResult does not handle 26, so the scanner
                // opens on the next tap once the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(turnScanPay);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 26);
                    }
                } else {
                    startActivity(turnScanPay);
                }
                break;
            case R.id.rl_check_version:
                isToast = true;
                checkVersion();
                break;
            case R.id.appoint_dinner_rl:
                // Booking needs isOneClickOrderOpen == 1. A status of 1 shows a no-permission
                // toast, a status of 0 starts the booking query, and any other status does
                // nothing.
                if (controlInfo != null && controlInfo.getIsOneClickOrderOpen() == 1){
                    if (UserInfo.getUserInfo().getStatus() == 1) {
                        ToastUtil.toast(this, "暂无权限使用改功能");
                    } else if (UserInfo.getUserInfo().getStatus() == 0) {
                        // Runs with isAppointment 0, so the server is only asked whether today's
                        // dinner is already booked; the reply decides between the confirm dialog
                        // and the detail screen.
                        appointDinner();
                    }
                }else {
                    ToastUtil.toast(this, "暂未开放，敬请期待");
                }
                break;
            case R.id.rl_address:
                startActivity(turnAddress);
                break;
            case R.id.rl_store:
                if (controlInfo != null && controlInfo.getIsOnlineShoppingOpen() == 1) {
                    turnStore.putExtra("lan", lat);
                    turnStore.putExtra("lon", lon);
                    startActivity(turnStore);
                } else {
                    ToastUtil.toast(this, "暂未开放，敬请期待");
                }
                break;
            case R.id.rl_notify:
                turnNews.putExtra("news_category", NewsListActivity.NEWS_CATEGORY_PLATFORM);
                startActivity(turnNews);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other result code leaves the header as it is.
        if(requestCode == REQUEST_CODE_REFRESH && RESULT_OK == resultCode){
            setUserData();
        }
    }

    /**
     * 显示用户信息
     */
    private void setUserData() {
        // Reads everything from the stored UserInfo. An empty group name keeps whatever title the
        // layout or an earlier call set.
        mImageLoader.displayImage(UserInfo.getUserInfo().getIconUrl(),
                userCIV, noFlashImageOptions);
        nameTV.setText(UserInfo.getUserInfo().getNickname());
        if (!TextUtils.isEmpty(UserInfo.getUserInfo().getGroupName())) {
            titleTV.setText(UserInfo.getUserInfo().getGroupName());
        }
    }

    /**
     * 初始化提醒对话框
     */
    private void initDialog() {

        // The dialog is inflated once and reused; it is shown each time a booking query reports no
        // booking yet.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_dufault, null);
        TextView contentTV = (TextView) view.findViewById(R.id.content_tv);
        TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
        cancelTV.setText("取消");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportDialog.dismiss();
            }
        });
        TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
        confirmTV.setText("确认");
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is boxed into the map at put time, so resetting the field to 0
                // afterwards does not change this request; it only makes the next appointDinner
                // call a status query again.
                isAppointment = 1;
                params.clear();
                params.put("userId", UserInfo.getUserInfo().getUserId());
                params.put("appointmentName", UserInfo.getUserInfo().getNickname());
                params.put("appointmentPhone", UserInfo.getUserInfo().getUserPhone());
                params.put("isAppointment", isAppointment);
                isAppointment = 0;
                // The reply goes through the same EXPECIAL_APPOINT branch, so hasAppointmented in
                // it decides whether the detail screen opens or the dialog appears again.
                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_ONE_CLICK_APPOINT_SPECIAL, params, new JsonResponseListener(EXPECIAL_APPOINT));
                Netroid.addRequest(request);
                supportDialog.dismiss();
            }
        });
        contentTV.setText("确认预定今日晚餐吗?");
        // Cancelable, so Back or an outside tap closes it without booking, the same as the cancel
        // text.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);

        supportDialog = builder.create();
    }

    /**
     * 一键预定接口调用
     */
    private void appointDinner() {
        // Shares the params map and endpoint with the confirm button; only the isAppointment value
        // differs between the status query and the real booking.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("appointmentName", UserInfo.getUserInfo().getNickname());
        params.put("appointmentPhone", UserInfo.getUserInfo().getUserPhone());
        params.put("isAppointment", isAppointment);
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_ONE_CLICK_APPOINT_SPECIAL, params, new JsonResponseListener(EXPECIAL_APPOINT));
        Netroid.addRequest(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the activity never finishes through the default Back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Two-press exit. A press at t=0 shows the toast and arms isExit; a second press at t=1.5
        // s kills the process, but one at t=2.5 s finds the flag cleared by the posted runnable
        // and only shows the toast again.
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
            // Resetting the cached address to the default makes the next doLocation run a fresh
            // location instead of showing a stale address.
            AppPreference.putString("address", "福州市");
            ((ICApp) getApplicationContext()).exitApp();
            System.gc();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * One listener class for the three POST calls on this screen; the type given to the
     * constructor picks both the UI feedback and the parsing branch.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        private int type;

        public JsonResponseListener(int type) {
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only the booking call blocks the screen with the loading dialog; the two refresh
            // calls rely on the swipe spinner.
            if (type == EXPECIAL_APPOINT) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            try {
                // A reply with success false is dropped without a message; onFinish still stops
                // the spinner or dialog.
                if (response.getBoolean("success")) {
                    if (type == USER_INFO) {
                        UserInfo.saveUserInfo(JsonUtil.toBean(response.getJSONObject("data"), UserInfo.class));
                        setUserData();
                    } else if (type == EXPECIAL_APPOINT) {
                        expecialAppoint = JsonUtil.toBean(response.getJSONObject("data"), ExpecialAppoint.class);
                        // 0 means not yet booked and opens the confirm dialog, and 1 opens the
                        // detail screen with the booking fields. Any other value does nothing.
                        if (expecialAppoint.getHasAppointmented() == 0) {
                            supportDialog.show();
                        } else if (expecialAppoint.getHasAppointmented() == 1) {
                            turnDetail.putExtra("storeName", expecialAppoint.getStoreName());
                            turnDetail.putExtra("count", expecialAppoint.getCount());
                            turnDetail.putExtra("appointmentTime", expecialAppoint.getAppointmentTime());
                            turnDetail.putExtra("appointmentName", expecialAppoint.getAppointmentName());
                            turnDetail.putExtra("appointmentPhone", expecialAppoint.getAppointmentPhone());
                            turnDetail.putExtra("remark", expecialAppoint.getRemark());
                            startActivity(turnDetail);
                        }
                    } else if (type == CONTROL_INFO) {
                        // Replaces the switches used by onClick; it is only assigned on a
                        // successful reply, so a failed refresh keeps the previous switches.
                        controlInfo = JsonUtil.toBean(response.getJSONObject("data"), ControlInfo.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Stops the spinner for every request type, booking included, and picks the network
            // warning only for timeout or no-connection errors.
            swipeRefreshLayout.setRefreshing(false);
            if (error instanceof TimeoutError
                    || error instanceof NoConnectionError) {
                ToastUtil.toast(ExpecialActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(ExpecialActivity.this, R.string.warn_request_fail);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (type == EXPECIAL_APPOINT) {
                loadingDialog.dismiss();
            }
            // Either refresh reply stops the spinner, whichever finishes first.
            if (type == USER_INFO || type == CONTROL_INFO){
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 初始化百度定位
     */
    private void initLocation() {

        // Configures high-accuracy, GPS-enabled fixes in bd09ll coordinates with address details.
        // The 1000 ms scan span would repeat fixes, but the callback stops the client after its
        // first result, so each start yields one callback.
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setPriority(2);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//设置返回值的坐标类型。
        option.setScanSpan(1000);//定位请求间隔 1000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息。
        option.setWifiCacheTimeOut(5 * 60 * 1000);//wifi缓存超时时间

        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each failure case toasts a reason, marks the location view as tap-to-retry and
                // replaces the fix with the cached coordinates. If nothing is cached, the defaults
                // "26.00" and "119.00" apply. locationTV must already be set by doLocation,
                // because these branches write to it.
                int errorCode = bdLocation.getLocType();
                switch (errorCode) {
                    case NO_INFORMATION_ERROR:
                        ToastUtil.toast(getApplicationContext(), "当前位置无法获得定位信息!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_FOUR:
                        ToastUtil.toast(getApplicationContext(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_ONE:
                        ToastUtil.toast(getApplicationContext(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_TWO:
                        ToastUtil.toast(getApplicationContext(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case OFFLINE_ERROR_THREE:
                        ToastUtil.toast(getApplicationContext(), "请检查网络后重新定位!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case REQUEST_ERROR:
                        ToastUtil.toast(getApplicationContext(), "定位请求错误!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case CACULATE_ERROR:
                        ToastUtil.toast(getApplicationContext(), "当前位置无法定位!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    case KEY_UNLEGAL:
                        ToastUtil.toast(getApplicationContext(), "密钥错误!");
                        locationTV.setText("定位失败,点击重试");
                        bdLocation.setLatitude(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")));
                        bdLocation.setLongitude(Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
                        break;
                    default:
                        break;
                }

                // Coordinates are saved as strings so doLocation and the failure branches can read
                // them back with Double.valueOf; a failed fix saves the fallback coordinates
                // again.
                AppPreference.putString(CUR_LATITUDE, bdLocation.getLatitude() + "");
                AppPreference.putString(CUR_LONGITUDE, bdLocation.getLongitude() + "");
                lat = bdLocation.getLatitude();
                lon = bdLocation.getLongitude();

                try {
                    // getAddress() returning null throws here; the catch leaves baseAddress at its
                    // previous value, which is null before any full fix.
                    baseAddress = bdLocation.getCity() + bdLocation.getAddress().district;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Stopping after one result turns the periodic scan into a single fix per start.
                mLocationClient.stop();

                LatLng point = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // The listener gets the raw coordinates before the reverse geocode answers, so
                // callers can load location-based data while the address text is still pending.
                finishListener.onLocationFinish(point.latitude, point.longitude);
                // The same option object is reused; only its location changes before each
                // reverse-geocode call.
                reverseGeoCodeOption.location(point);
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
            }
        });

        // Results come back to onGetReverseGeoCodeResult on this activity.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        reverseGeoCodeOption = new ReverseGeoCodeOption();
        clickListener = new addressClickListener();
        // Retry used when requestLocation returns 1, 2 or 6; it calls requestLocation again
        // without checking the result, so there is one retry per attempt.
        delayRun = new Runnable() {
            @Override
            public void run() {
                mLocationClient.requestLocation();
            }
        };
    }

    /**
     * 定位时检查定位权限
     */
    private void checkLocationPermissions() {
        //从Android 6.0系统开始，危险权限需要动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            // Once the permission is granted the client is started if needed and a fix is
            // requested. For return codes 1, 2 or 6 delayRun retries after 2000 ms, and other
            // codes wait for the listener.
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                if (!mLocationClient.isStarted()) {
                    mLocationClient.start();
                }
                int retCode = mLocationClient.requestLocation();
                if (retCode == 1 || retCode == 2 || retCode == 6) {
                    delayRequester.postDelayed(delayRun, 2000);
                }
            } else {//没有权限时，请求权限
                // The reply arrives in onRequestPermissionsResult with code 16, which repeats the
                // start and request steps on grant.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
        } else {
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
            int retCode = mLocationClient.requestLocation();
            if (retCode == 1 || retCode == 2 || retCode == 6) {
                delayRequester.postDelayed(delayRun, 2000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // An empty result array, as when the request is interrupted, is treated as denied.
            int locationPermission = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                if (!mLocationClient.isStarted()) {
                    mLocationClient.start();
                }
                int retCode = mLocationClient.requestLocation();
                if (retCode == 1 || retCode == 2 || retCode == 6) {
                    delayRequester.postDelayed(delayRun, 2000);
                }
            } else {
                ToastUtil.toast(getApplicationContext(), "定位权限被拒绝，请手动开启!");
            }
        } else if (requestCode == 27) {
            // Request 27 comes from the version check. Both storage permissions must be granted.
            // The dialog uses the version field saved by FetchLastAppInfoResponseListener.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mVersionUpdateDialog = new VersionUpdateDialog(this, version);
                mVersionUpdateDialog.setVersionInfo(version);
                mVersionUpdateDialog.show();
            } else {
                ToastUtil.toast(this, "权限已拒绝，无法进行更新!");
            }
        }
    }

    /**
     * Attached to the location view only while locating; a tap stops any running client and calls
     * doLocation again on the same view.
     */
    private class addressClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mLocationClient.stop();
            doLocation((TextView) v);
        }
    }

    /**
     * 供其他类调用的定位方法
     *
     * @param address 需要显示地址的view
     */
    public void doLocation(TextView address) {
        // If the cached address is still the default "福州市", this locates afresh and shows the
        // locating text. Otherwise it shows the cached address at once and reports the cached
        // coordinates. For example, after a successful reverse geocode has stored a new address, a
        // later call does not locate until onDestroy or exit resets it.
        // setOnLocationFinishListener must be called first, because both branches call
        // finishListener.
        this.locationTV = address;
        if (TextUtils.equals(AppPreference.getString(CUR_ADDRESS, "福州市"), "福州市")) {
            this.locationTV.setOnClickListener(null);
            this.locationTV.setOnClickListener(clickListener);
            this.locationTV.setText("正在定位...");
            checkLocationPermissions();
        } else {
            this.locationTV.setText(AppPreference.getString(CUR_ADDRESS, "福州市"));
            // Falls back to "26.00" and "119.00" when no coordinates are cached.
            finishListener.onLocationFinish(Double.valueOf(AppPreference.getString(CUR_LATITUDE, "26.00")),
                    Double.valueOf(AppPreference.getString(CUR_LONGITUDE, "119.00")));
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // With no result or no POI list the view keeps its locating or failure text and nothing is
        // cached.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getPoiList() == null) {
            return;
        }

        // The first POI whose name appears in the semantic description wins. Its address is joined
        // with the description minus the POI name, then baseAddress is cut out. For example,
        // address "A Rd 1", description "Inside X" and name "X" give "A Rd 1Inside ". If no POI
        // matches, nothing is stored or shown.
        for (PoiInfo info : reverseGeoCodeResult.getPoiList()) {
            if (reverseGeoCodeResult.getSematicDescription().contains(info.name)) {
                String address = info.address + reverseGeoCodeResult.getSematicDescription().replace(info.name, "");
                if (baseAddress != null && address.contains(baseAddress)) {
                    address = address.replace(baseAddress, "");
                }
                AppPreference.putString(CUR_CITY, info.city);
                // Storing any address other than the default makes later doLocation calls use this
                // cache instead of locating.
                AppPreference.putString(CUR_ADDRESS, address);
                locationTV.setText(address);
                return;
            }
        }

    }

    /**
     * 设置定位监听
     *
     * @param listener
     */
    public void setOnLocationFinishListener(onLocationFinishListener listener) {
        // Must be set before doLocation, and before any location callback, since both call it
        // without a null check.
        this.finishListener = listener;
    }

    /**
     * Callback that receives the coordinates once a fix, or its cached fallback, is known.
     */
    interface onLocationFinishListener {

        void onLocationFinish(double lat, double lon);
    }

    /**
     * Handles the update check; the dialog show and dismiss calls are skipped once the activity is
     * finishing.
     */
    private class FetchLastAppInfoResponseListener extends
            BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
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
                logger.debug(response);
                if (response.getBoolean("success")) {
                    // A successful reply without data ends the check silently, even after a manual
                    // tap.
                    if (!response.has("data")) {
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    version = JsonUtil.toBean(data, VersionInfo.class);
                    // The fetched version code is saved before hasNewVersion runs; that call
                    // receives no version argument.
                    VersionInfo.saveLastVersion(version.getVersionCode());

                    if (VersionInfo.hasNewVersion(ExpecialActivity.this)) {
                        // On Android 6.0 and above the update dialog needs both storage
                        // permissions. When either is missing, request 27 is sent, and
                        // onRequestPermissionsResult shows the dialog from the saved version
                        // field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int writePermission = ContextCompat.checkSelfPermission(ExpecialActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int readPermission = ContextCompat.checkSelfPermission(ExpecialActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                                mVersionUpdateDialog = new VersionUpdateDialog(ExpecialActivity.this, version);
                                mVersionUpdateDialog.setVersionInfo(version);
                                mVersionUpdateDialog.show();
                            } else {//没有权限时，请求权限
                                ActivityCompat.requestPermissions(ExpecialActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 27);
                            }
                        } else {
                            mVersionUpdateDialog = new VersionUpdateDialog(ExpecialActivity.this, version);
                            mVersionUpdateDialog.setVersionInfo(version);
                            mVersionUpdateDialog.show();
                        }
                    } else {
                        // Only a manual check shows the up-to-date toast; the startup check stays
                        // quiet.
                        if (isToast) {
                            ToastUtil.toast(ExpecialActivity.this, "当前已经是最新版本");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Network errors are reported for the startup check too, not only for a manual one.
            if (error instanceof TimeoutError
                    || error instanceof NoConnectionError) {
                ToastUtil.toast(ExpecialActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(ExpecialActivity.this, R.string.warn_request_fail);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Location is stopped and the geocoder released here. The cached address is reset to the
        // default so the next screen that calls doLocation locates again.
        super.onDestroy();
        //停止定位服务
        mLocationClient.stop();
        //释放内存
        geoCoder.destroy();
        AppPreference.putString(CUR_ADDRESS, "福州市");
    }
}
