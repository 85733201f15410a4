/*
 * Shows the payment result as a web page in a WebView with JavaScript, DOM storage and the app
 * cache turned on. After each page finishes loading, it calls the page's getAndroidInfo with the
 * order id from the intent, passed as a quoted JS string. The page can call turnBack through the
 * object registered as Turn to close the screen. tel: links open the dialer, other links load in
 * the same WebView, and SSL errors cancel the load.
 */
package com.sydanix.icommunity.ui.homePage.scanpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果h5页面.
 */

public class PayResultWebActivity extends BaseActivity {

    // the page's address, unless the icommunity.payResultPage property names another (tests and the start set it)
    private String url = System.getProperty("icommunity.payResultPage", "http://192.168.2.138:8081/#/paySuccess");

    private WebView webView;

    private String orderId;
    private LoadingDialog loadingDialog;

    /**
     * Read from the intent with false as the default, and used only in the logged JSON.
     */
    private Boolean payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result_web);


        initView();
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        // Null when the extra is absent; String.valueOf then passes the text "null" to the page.
        orderId = getIntent().getStringExtra("orderId");
        payResult = getIntent().getBooleanExtra("pay_result",false);
        loadingDialog = new LoadingDialog(this);

        // accumulate on a fresh object acts like put here; the object is only logged.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("orderId", orderId);
            json.accumulate("payResult" , payResult);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json===>", String.valueOf(json));
        webView = (WebView) findViewById(R.id.pay_reault_web);
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache is capped at 8 × 1024 × 1024 bytes, which is 8 MB.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多8M
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();//缓存路径
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);  // 支持缓存

        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.clearFormData();

        // Exposes this activity to page scripts as Turn; on API 17 and later, only methods marked
        // @JavascriptInterface, here turnBack, can be called.
        webView.addJavascriptInterface(this, "Turn");
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches "tel:" anywhere in the URL and takes the text after the last colon, so
                // "tel:123" dials 123.
                if (url.contains("tel:")) {
                    int index = url.lastIndexOf(":");
                    String tel = url.substring(index + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                    Log.i("url=======> ", url);
                }
                // Returning true stops the WebView from handling the URL itself; the else branch
                // has already loaded it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading dialog, and onPageFinished dismisses it.
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                loadingDialog.dismiss();
                // Posting runs the script after the finish callback returns. JSONObject.quote
                // escapes the id so it cannot break out of the JS string, and the script's return
                // value is ignored.
                webView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        // 订单号作为转义后的JS字符串传入
                        webView.evaluateJavascript("javascript:getAndroidInfo(" + JSONObject.quote(String.valueOf(orderId)) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {// 证书错误时取消加载
                // Cancels the load instead of proceeding past the certificate error.
                handler.cancel();
            }

        });
    }

    @JavascriptInterface
    public void turnBack() {
        finish();
    }

}
