/*
 * Shows a full-screen splash, gets READ_PHONE_STATE on API 23 and up, runs app startup in a
 * background task, then asks the server for splash ads. If ads come back, the first image is
 * downloaded to a cache folder and its path is stored under CUR_SHOW_IMG_URL. Otherwise a
 * previously cached image may be shown in a popup. Every path ends in doTurn, which waits out the
 * rest of a two-second minimum from startTime and then routes to the guide, login, special,
 * property or main screen, or sends an auto-login request whose listener does the routing. The
 * params map is shared by getShowBit and clearCache, and each clears it before filling it.
 */
package com.sydanix.icommunity.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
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
import com.sydanix.icommunity.data.Ads;
import com.sydanix.icommunity.data.ClearCache;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.setting.NewFeatureActivity;
import com.sydanix.icommunity.ui.expecial.ExpecialActivity;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.util.ClearMessageUtil;
import com.sydanix.icommunity.util.Encrypt;
import com.sydanix.icommunity.util.OpenPermissionUtil;
import com.sydanix.icommunity.widget.InitShowPopupWindow;
import com.sydanix.icommunity.widget.jpush.TagAliasBean;
import com.sydanix.icommunity.widget.jpush.TagAliasOperatorHelper;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAppActivity extends Activity {

    private static final Log logger = LogFactory.getLog(InitAppActivity.class);

    /**
     * Loaded into webView by initView, alongside the splash.
     */
    private String url = "http://web.host.example/icommunity/#/storeMain";
    /**
     * Loaded into companyWeb by initView.
     */
    private String companyUrl = "http://web.host.example/company";
    private WebView webView;
    private WebView companyWeb;

    /**
     * Preference key for the absolute path of the last downloaded splash image. downLoader writes
     * it, and the listeners read it back when the ad request fails, so the previous image can
     * still be shown.
     */
    public static final String CUR_SHOW_IMG_URL = "cur_show_url";
    // 初始化启动页图片
    private ImageView initIV;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 22;
    /**
     * Passed through InitAppTask unchanged; doInBackground returns it and onPostExecute does not
     * use it.
     */
    private Bundle instanceState;
    /**
     * Minimum splash time in milliseconds; doTurn delays navigation until this much time has
     * passed since startTime.
     */
    public static final long WAITING_TIME_2SECOND = 2000;

    /**
     * Set in InitAppTask.onPreExecute, so the two-second minimum counts from the start of
     * initialization, not from onCreate.
     */
    private long startTime;
    /**
     * Reset to WAITING_TIME_2SECOND each time an InitAppTask is constructed.
     */
    private long waitTime;
    private LoadingDialog loadingDialog;
    private View parent;
    private InitShowPopupWindow initShowPopupWindow;
    private ClearCache clearCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_init);
        ((ICApp) this.getApplicationContext()).allAct.add(InitAppActivity.this);
        // Fades the splash image from half to full opacity over one second.
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(1000);
        parent = findViewById(R.id.ll_parent);
        initIV = (ImageView) findViewById(R.id.iv_init);
        initIV.startAnimation(aa);
        instanceState = savedInstanceState;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText("初始化中，请稍等...");
        // Starts the startup chain, either now or after the permission answer. initView runs
        // either way, so both web views begin loading even while the permission dialog is open.
        checkPermissions();
        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.init_web);
        companyWeb = (WebView) findViewById(R.id.init_company_web);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Both overloads return false, so links tapped in the page load inside this WebView. The
        // String overload serves older API levels, and the WebResourceRequest one serves API 24
        // and up.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


                return false;
            }
        });
        webView.loadUrl(url);

        companyWeb.getSettings().setJavaScriptEnabled(true);
        companyWeb.getSettings().setSupportZoom(true);
        companyWeb.getSettings().setBuiltInZoomControls(true);
        companyWeb.getSettings().setUseWideViewPort(true);
        companyWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        companyWeb.getSettings().setLoadWithOverviewMode(true);
        // Same settings and in-view link handling as webView.
        companyWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


                return false;
            }
        });
        companyWeb.loadUrl(companyUrl);
    }

    private void checkPermissions() {
        // Runtime permissions exist only from API 23 (M). Below that they are granted at install
        // time, so the task starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(InitAppActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // 之前已经授权
                new InitAppTask().execute(instanceState);
            } else {
                // The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION; the
                // task starts there only if permission is granted.
                ActivityCompat.requestPermissions(InitAppActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
            }
        } else {
            // 小于23,不用检测权限,直接执行
            new InitAppTask().execute(instanceState);
        }
    }

    /**
     * Runs startup work off the main thread, then triggers the ad request. Because onPreExecute
     * runs on the UI thread before the background work, startTime is set before any work begins.
     */
    private class InitAppTask extends AsyncTask<Bundle, Void, Bundle> {
        public InitAppTask() {
            waitTime = WAITING_TIME_2SECOND;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Bundle doInBackground(final Bundle... params) {
            // The map SDK initialization is posted to the main thread rather than run on the
            // worker. It is not awaited, so notifyAppInit can begin before it has run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 初始化百度地图
                    SDKInitializer.initialize(getApplicationContext());
                }
            });
            ((ICApp) getApplication()).notifyAppInit();
            // params[0] is instanceState, which is null on a fresh launch.
            return params[0];
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // The ad request is sent only after startup work is done, so every later route starts
            // from here.
            getShowBit();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new InitAppTask().execute(instanceState);
            } else {
                // 权限被用户拒绝了
                ToastUtil.toast(this, "已拒绝权限，请手动开启!");
                // Opens the permission settings screen and finishes, so the splash does not stay
                // behind it; the user must relaunch after granting.
                OpenPermissionUtil.startPermissionActivity(this);
                this.finish();
            }
        }
    }

    private void doTurn() {
        // Example: if startup and the ad request took 700 ms, remainTime is 2000 − 700 = 1300. At
        // 2500 ms it is clamped to 0. The upper clamp only applies when lostTime is negative, for
        // example if the clock moved backwards.
        long lostTime = System.currentTimeMillis() - startTime;
        logger.debug("启动耗时：" + lostTime);
        long remainTime = waitTime - lostTime;
        if (remainTime < 0) {
            remainTime = 0;
        } else if (remainTime > waitTime) {
            remainTime = waitTime;
        }
        logger.debug("延时启动时间：" + remainTime);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The flag is flipped before navigating, so the guide screen appears on the first
                // launch only.
                if (AppPreference.getBoolean("app_first_install", true)) {
                    // 第一次安装，跳转到引导页
                    AppPreference.putBoolean("app_first_install", false);
                    intent.setClass(InitAppActivity.this, NewFeatureActivity.class);
                } else {
                    if (AppPreference.getBoolean("user_has_logined", false)) {
                        // Auto-login needs both a stored user password and current_pwd. This
                        // branch sets no target on intent, because JsonResponseListener does the
                        // routing when the login reply comes back.
                        if (!TextUtils.isEmpty(UserInfo.getUserInfo().getPassword()) &&
                                !TextUtils.isEmpty(AppPreference.getString("current_pwd", ""))) {
                            // 自动登录
                            String userPhone = AppPreference.getString("current_phone", "");
                            String password = AppPreference.getString("current_pwd", "");
                            Map<String, Object> params = new HashMap<>();
                            params.put("userPhone", userPhone);
                            params.put("password", password);
                            params.put("category", "2");
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN, params, new JsonResponseListener()));
                        } else {
                            // A stored special flag of 1 leads to the special screen, and 0 leads
                            // to the property or main tabs depending on user category.
                            if (AppPreference.getInt("user_is_special", 0) == 1) {
                                intent.setClass(InitAppActivity.this, ExpecialActivity.class);
                            } else if (AppPreference.getInt("user_is_special", 0) == 0) {
                                if (UserInfo.getUserInfo().getUserCategory() == 2) {
                                    // Category 2 users also fire a cache-clear request. Navigation
                                    // does not wait for its reply.
                                    clearCache();
                                    intent.setClass(InitAppActivity.this, PropertyTabActivity.class);
                                } else {
                                    intent.setClass(InitAppActivity.this, MainTabActivity.class);
                                }
                            }
                        }
                    } else {
                        intent.setClass(InitAppActivity.this, LoginActivity.class);
                    }
                }
                // finish follows startActivity so the splash leaves the back stack. If
                // startActivity throws, the error is only printed and the splash is not finished.
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, remainTime);
    }

    /**
     * Created during field initialization on the main thread, so runnables posted by doTurn run on
     * the main thread.
     */
    private Handler mHandler = new Handler();

    private ArrayMap<String, Object> params = new ArrayMap<>();

    /**
     * Replaced by the server's list; only the first entry's image is ever downloaded.
     */
    private List<Ads> showPics = new ArrayList<>();

    /**
     * 获取广告
     */
    private void getShowBit() {
        params.clear();
        params.put("category", 4);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PIC, params,
                new NetResponseListener()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null also makes the delayed show in initShowPop skip the popup if
        // it has not fired yet.
        if (initShowPopupWindow != null) {
            initShowPopupWindow.dismiss();
            initShowPopupWindow = null;
        }
    }

    /**
     * Main-looper handler used only to delay showing the popup.
     */
    private Handler delayShow = new Handler(Looper.getMainLooper());

    /**
     * Handles the auto-login reply. The loading dialog stays up for the whole request.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            // The text is replaced only when the dialog is not already visible, so a dialog opened
            // by downLoader keeps its own text.
            if (!loadingDialog.isShowing()) {
                loadingDialog.setLoadingText(getString(R.string.loading_processing));
            }
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject obj) {
            try {
                boolean success = obj.getBoolean("success");
                if (success) {
                    // The user and login preferences are saved before navigating, so later screens
                    // and later launches see the logged-in state.
                    UserInfo userInfo = JsonUtil.toBean(obj.getJSONObject("data"), UserInfo.class);
                    AppPreference.putInt("user_is_special", userInfo.getIsSpecial());
                    AppPreference.putBoolean("user_has_logined", true);
                    UserInfo.saveUserInfo(userInfo);

                    Intent intent = new Intent();
                    // Tells any receivers of this action that a user has logged in.
                    intent.setAction("BROADCAST.DATA.USER.LOG");
                    sendBroadcast(intent);

                    if (userInfo.getIsSpecial() == 1) {
                        Intent intent1 = new Intent(InitAppActivity.this, ExpecialActivity.class);
                        startActivity(intent1);
                    } else {
                        // Reads the category back through UserInfo.getUserInfo() after
                        // saveUserInfo, rather than from the local userInfo.
                        if (UserInfo.getUserInfo().getUserCategory() == 2) {
                            Intent intent1 = new Intent(InitAppActivity.this, PropertyTabActivity.class);
                            startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(InitAppActivity.this, MainTabActivity.class);
                            startActivity(intent1);
                        }
                    }
                    finish();
                } else {
                    // 不可用，跳转到登录页
                    ToastUtil.toast(InitAppActivity.this, "密码已变更，请重新登录！");
                    // The stored credentials were rejected. The code clears the saved user, badge
                    // count, push alias and chat session before opening the login screen.
                    Intent intent = new Intent();
                    intent.setClass(InitAppActivity.this, LoginActivity.class);

                    UserInfo.clearUserInfo();
                    AppPreference.putBoolean("user_has_logined", false);
                    BadgeUtil.resetBadgeCount(InitAppActivity.this);
                    TagAliasBean tagAliasBean = new TagAliasBean();
                    tagAliasBean.setAction(TagAliasOperatorHelper.ACTION_CLEAN);
                    tagAliasBean.setAliasAction(false);
                    TagAliasOperatorHelper.getInstance().handleAction(InitAppActivity.this,
                            3, tagAliasBean);
                    // 退出环信账号
                    EMClient.getInstance().logout(true);
                    // 退出应用
                    ((ICApp) getApplicationContext()).exitApp();
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(InitAppActivity.this, getString(R.string.warn_request_fail));
            }

        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.debug(error);
            // Timeouts and missing connections get a network hint; every other error gets the
            // generic failure text.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(InitAppActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(InitAppActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(InitAppActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // The shared map is cleared first, so the category key left by getShowBit does not go
        // along with this request.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CLEAR_CACHE, params,
                new ResponseListener()));
    }

    /**
     * 清除缓存接口回调
     */
    private class ResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject result) {
            try {
                boolean success = result.getBoolean("success");
                if (success) {
                    JSONObject jsonData = result.getJSONObject("data");
                    clearCache = JsonUtil.toBean(jsonData, ClearCache.class);
                    // The server's flag is compared as the string "1". The total cache size is
                    // logged before and after clearing.
                    if (clearCache.getIsClearCache().equals("1")) {
                        logger.error("清缓存之前" + ClearMessageUtil.getTotalCacheSize(getApplicationContext()));
                        // 清除所有的缓存文件
                        ClearMessageUtil.clearAllCache(getApplicationContext());
                        logger.error("清空缓存后========" + ClearMessageUtil.getTotalCacheSize(getApplicationContext()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles the ad-list reply. The outcome is a download, a popup with the old cached image, or
     * doTurn directly.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * 监听接口请求结果
         */
        @Override
        public void onSuccess(JSONObject data) {
            logger.info("success");
            try {
                boolean success = data.getBoolean("success");
                if (success) {
                    showPics = JsonUtil.toBeanList(data.getJSONArray("data"), Ads.class);
                    // An empty list goes straight to doTurn without showing the popup, even if an
                    // older image is cached.
                    if (showPics.size() > 0) {
                        new downLoader().execute(showPics.get(0).getResUrl());
                    } else {
                        doTurn();
                    }
                } else {
                    // Server failure: falls back to the last cached image. It is shown to
                    // logged-out users and to logged-in non-special users, while special users
                    // skip straight to doTurn.
                    if (!TextUtils.isEmpty(AppPreference.getString(CUR_SHOW_IMG_URL, ""))) {
                        if (AppPreference.getBoolean("user_has_logined", false)) {
                            if (AppPreference.getInt("user_is_special", 0) == 0) {
                                initShowPop(AppPreference.getString(CUR_SHOW_IMG_URL, ""));
                            } else
                                doTurn();
                        } else {
                            initShowPop(AppPreference.getString(CUR_SHOW_IMG_URL, ""));
                        }
                    } else {
                        doTurn();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable replies skip the popup entirely.
                doTurn();
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.info("error");
            // Network errors use the same cached-image fallback as a server failure.
            if (!TextUtils.isEmpty(AppPreference.getString(CUR_SHOW_IMG_URL, ""))) {
                if (AppPreference.getBoolean("user_has_logined", false)) {
                    if (AppPreference.getInt("user_is_special", 0) == 0)
                        initShowPop(AppPreference.getString(CUR_SHOW_IMG_URL, ""));
                    else
                        doTurn();
                } else {
                    initShowPop(AppPreference.getString(CUR_SHOW_IMG_URL, ""));
                }
            } else {
                doTurn();
            }
        }
    }

    private void initShowPop(String fileName) {
        // The popup's finish callback calls doTurn, so navigation waits until the popup is done.
        // By then remainTime is usually already clamped to 0.
        initShowPopupWindow = new InitShowPopupWindow(InitAppActivity.this, parent, fileName);
        initShowPopupWindow.setOnFinishListener(new InitShowPopupWindow.onShowFinishListener() {
            @Override
            public void onShowFinish() {
                doTurn();
            }
        });
        // show is posted 1000 ms later. If onDestroy runs first, the field is null and nothing is
        // shown.
        delayShow.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (initShowPopupWindow != null) {
                    initShowPopupWindow.show();
                }
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including Back, so the user cannot leave the splash with a key
        // press.
        return true;
    }

    /**
     * Downloads one ad image and stores it as a PNG in a cache folder. It returns the local path,
     * or "" on any failure.
     */
    public class downLoader extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only on a first launch, and only while the activity is not
            // finishing.
            if(!isFinishing()){
                if (AppPreference.getBoolean("app_first_install", true)) {
                    loadingDialog.show();
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Naming the file by the MD5 of the URL maps the same URL to the same file, so
                // later launches reuse it without downloading.
                String fileName = Encrypt.md5(params[0]);
                File path;
                // Uses the external cache directory when storage is mounted, and the internal
                // cache otherwise.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    path = new File(getExternalCacheDir() + File.separator + "showCache" + File.separator);
                } else
                    path = new File(getCacheDir() + File.separator + "showCache" + File.separator);
                if (!path.exists()) {
                    path.mkdirs();
                }
                String localPath = path.getAbsolutePath() + File.separator + fileName + ".png";
                File localFile = new File(localPath);
                // An existing non-empty file counts as cached and returns early, without updating
                // CUR_SHOW_IMG_URL. Otherwise an empty file is created and then overwritten below.
                if (localFile.exists() && localFile.length() > 0) {
                    return localFile.getAbsolutePath();
                } else {
                    localFile.createNewFile();
                }
                URL picUrl = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // Connect and read timeouts of 20 seconds each.
                    conn.setConnectTimeout(20 * 1000);
                    conn.setReadTimeout(20 * 1000);
                    in = conn.getInputStream();
                    Bitmap bit = BitmapFactory.decodeStream(in);
                    out = new FileOutputStream(localFile);
                    // The image is re-encoded as PNG, which is lossless, so the quality value 50
                    // has no effect. The stream is flushed only if compression succeeds.
                    if (bit.compress(Bitmap.CompressFormat.PNG, 50, out)) {
                        out.flush();
                    }
                } finally {
                    // Streams are closed and the connection dropped whether decoding succeeded or
                    // failed; close errors are ignored.
                    if (out != null) {
                        try { out.close(); } catch (IOException ignored) { }
                    }
                    if (in != null) {
                        try { in.close(); } catch (IOException ignored) { }
                    }
                    conn.disconnect();
                }
                // The preference changes only after a fresh download, so a failed download leaves
                // the older path in place.
                AppPreference.putString(InitAppActivity.CUR_SHOW_IMG_URL, localFile.getAbsolutePath());
                return localFile.getAbsolutePath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On first launch no popup is shown at all. The dialog is dismissed and doTurn opens
            // the guide screen.
            if (AppPreference.getBoolean("app_first_install", true)) {
                if (!isFinishing()){
                    loadingDialog.dismiss();
                }
                doTurn();
            } else {
                // Prefers the freshly returned path. If it is empty, the older cached path is
                // used, with the same logged-in and special rules as NetResponseListener.
                if (!TextUtils.isEmpty(result)) {
                    if (AppPreference.getBoolean("user_has_logined", false)) {
                        if (AppPreference.getInt("user_is_special", 0) == 0) {
                            initShowPop(result);
                        } else
                            doTurn();
                    } else {
                        initShowPop(result);
                    }
                } else {
                    if (!TextUtils.isEmpty(AppPreference.getString(CUR_SHOW_IMG_URL, ""))) {
                        if (AppPreference.getBoolean("user_has_logined", false)) {
                            if (AppPreference.getInt("user_is_special", 0) == 0) {
                                initShowPop(AppPreference.getString(CUR_SHOW_IMG_URL, ""));
                            } else
                                doTurn();
                        } else {
                            initShowPop(AppPreference.getString(CUR_SHOW_IMG_URL, ""));
                        }
                    } else {
                        doTurn();
                    }
                }
            }
        }
    }

}
