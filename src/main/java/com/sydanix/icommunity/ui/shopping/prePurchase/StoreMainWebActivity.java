/*
 * Hosts a store's home page in a WebView and bridges it to native code. The activity itself is
 * exposed to the page as the JavaScript object "Turn": the page can start payment for an order or
 * close the screen. After each page load, a JSON object holding the store and user ids is passed
 * to the page's getAndroidInfo function. Links on the home page's host over http or https stay in
 * the WebView, and others go to the system. The back key walks the WebView history before
 * finishing.
 */
package com.sydanix.icommunity.ui.shopping.prePurchase;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.ui.pay.NewPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName StoreMainWebActivity
 * 店铺主页
 */
public class StoreMainWebActivity extends BaseActivity {
    private WebView webView = null;
    /**
     * Read from the "storeId" intent extra in initView.
     */
    private String storeId;
    // the page's address, unless the icommunity.storeMainPage property names another (tests and the start set it)
    private String url = System.getProperty("icommunity.storeMainPage", "http://shop.example/company");
    private LoadingDialog loadingDialog;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_store_main);
        initView();

    }

    /**
     * Called by page script with an order JSON string; the order's real amount, id and welfare
     * flag (any non-zero value becomes true) go to NewPayActivity with the goods pay category.
     * Malformed JSON is only logged and launches nothing.
     */
    @JavascriptInterface
    public void turnPay(String order) {
        try {
            JSONObject jsonObject = new JSONObject(order);
            Log.i("jsonObject", String.valueOf(jsonObject));
            Order jsonOrder = JsonUtil.toBean(jsonObject, Order.class);
            Intent payIntent = new Intent(StoreMainWebActivity.this, NewPayActivity.class);
            payIntent.putExtra("payAmount", jsonOrder.getRealAmount());
            payIntent.putExtra("payCategory", NewPayActivity.PAY_CATEGORY_GOODS);
            payIntent.putExtra("refEntityId", jsonOrder.getOrderId());
            payIntent.putExtra("isSupportWelfare", jsonOrder.getIsSupportWelfare() == 0 ? false : true);
            startActivity(payIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the page close this screen.
     */
    @JavascriptInterface
    public void closeActivity() {
        finish();
    }

    @SuppressLint("JavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        loadingDialog = new LoadingDialog(this);
        storeId = getIntent().getStringExtra("storeId");
        final Info info = new Info();
        info.setUserId(UserInfo.getUserInfo().getUserId());
        info.setStoreId(storeId);
        // accumulate on a new object stores each value once, like put; the object is later written
        // into the script text as a literal.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("storeId", storeId);
            jsonObject.accumulate("userId", UserInfo.getUserInfo().getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json===>", String.valueOf(jsonObject));
        webView = (WebView) findViewById(R.id.store_web);
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Allows 8 * 1024 * 1024 = 8,388,608 bytes of application cache in the app's cache
        // directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        // A fixed zoom of 100 keeps the page text from scaling with the system font size.
        webSettings.setTextZoom(100);

        webView.setHorizontalScrollBarEnabled(false);//水平方向去掉滚动条
        webView.setVerticalScrollBarEnabled(false);//垂直方向滚动条
        webView.clearFormData();
        // Registered before loadUrl so that the first page can already call Turn.turnPay and the
        // other bridge methods.
        webView.addJavascriptInterface(StoreMainWebActivity.this, "Turn");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host http or https links load in this WebView; returning true stops the
                // WebView from loading them a second time.
                if (isStoreUrl(url)) {
                    webView.loadUrl(url);
                    Log.i("url=======> ", url);
                    return true;
                }
                try {
                    // Any other link, such as a different host or a non-web scheme, is handed to
                    // the system; with no handler the error is logged and the link is still
                    // treated as handled.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingDialog.show();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                loadingDialog.dismiss();
                // 页面加载完成后把店铺和用户信息传给网页
                webView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        webView.evaluateJavascript("javascript:getAndroidInfo(" + jsonObject + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });

                    }
                });

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load instead of continuing.
                handler.cancel();
            }
        });
    }

    /**
     * Returns true only for a non-null target that uses http or https and whose host matches the
     * host of url, ignoring case; if url has no host, every target is rejected.
     */
    private boolean isStoreUrl(String target) {
        if (target == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        return base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Prefers cached pages, then calls the page's back() function; below KitKat it uses a
     * javascript: URL, since evaluateJavascript exists only from API 19.
     */
    private void webBack() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:back()");
        } else {
            webView.evaluateJavascript("back()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }

    }

    /**
     * Back walks the WebView history first and finishes the activity when there is none; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @JavascriptInterface
    public void turnExit() {

    }

    /**
     * Holds a user id and a store id for the store page.
     */
    class Info {
        String userId;
        String storeId;

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

}
