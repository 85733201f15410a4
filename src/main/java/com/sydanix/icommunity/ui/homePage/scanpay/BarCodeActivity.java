/*
 * Shows a payment code as a linear barcode and a QR image, fetched from the server for the chosen
 * pay channel and fetched again every 60 seconds by a timer that posts to the main-thread handler.
 * The same handler receives socket messages, decrypts them with DES3 and parses each into an order
 * status. That status either starts a WeChat payment, opens the result screen, or shows the cancel
 * dialog, whose button posts a close-order request. The chosen channel is kept in preferences and
 * is changed through an EventBus event, which requests a new code. Leaving by the back arrow, the
 * back key or destroy stops the timer, frees the bitmaps, drops the socket and sets the window
 * brightness back to the system value read at start.
 */
package com.sydanix.icommunity.ui.homePage.scanpay;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.StatusBarCompat;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.OnChangePayTypeEvent;
import com.sydanix.icommunity.data.ScanCheckOrder;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.pay.BasePayActivity;
import com.sydanix.icommunity.util.CodeBitmapUtil;
import com.sydanix.icommunity.widget.BarPayTypePopupWindow;
import com.sydanix.icommunity.widget.socket.SocketClient;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款码.
 */

public class BarCodeActivity extends BasePayActivity {

    private LayoutInflater mLayoutInflater;
    private TextView backTV, typeTV, codeTV, showTV;
    private ImageView QRCodeIV, BarCodeIV;

    /**
     * Preference key for the chosen channel; the shown code stores 0 (welfare), 1 (WeChat) or 4
     * (smart), matching the labels set on typeTV.
     */
    protected final String PAY_TYPE = "share_pay_type";
    /**
     * Sent as payChannel in getCode, so the code the server returns belongs to this channel.
     */
    private int payType;
    private BarPayTypePopupWindow payTypePW;

    private Bitmap barBitMap, qrBitMap;
    /**
     * These two values serve both as Handler message what codes and as the request code that tells
     * NetResponseListener which response it is handling.
     */
    private final int REQUEST_REFRESH_CODE = 3;
    private final int REQUEST_CANCEL_ORDER = 2;
    /**
     * 60,000 ms is used as both the first delay and the period of the refresh timer.
     */
    private final int PER_REFRESH_MILLISECONDS = 1000 * 60; //每隔60秒刷新付款码

    private AlertDialog cancelDialog;
    private View dialogView;

    private LoadingDialog loadingDialog;

    /**
     * Each map is reused for every request and cleared before it is filled again.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>(), cancelParams = new ArrayMap<>();
    private Timer timer;
    private TimerTask refreshTask;
    /**
     * The last code returned by the server; refreshCodeBit draws it and the showTV tap reveals it
     * in full.
     */
    private String curCode;
    /**
     * Set from each decoded socket message; doCancel takes the order id to close from here.
     */
    private ScanCheckOrder orderStatus;

    private SocketClient mSocketClient;
    /**
     * Key used by DES3.decode on every socket payload in refresher.
     */
    protected final String DECODE_KEY = "DES3_KEY_PLACEHOLDER";

    private StatusBarCompat statusBarCompat = new StatusBarCompat();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on, full screen and in portrait while the code is displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_bar_code);
        statusBarCompat.compat(this,getResources().getColor(R.color.color_theme));

        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);

        // When the system brightness (0 to 255) is below 200, this window is raised to 200, which
        // is 200 / 255 ≈ 0.78. The call also stores systemBrightness so cancelAll can set it back.
        if(getSystemBrightness() < 200){
            changeAppBrightness(200);
        }

        // Delivers OnChangePayTypeEvent to onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        initCancelDialog();
        // First code request; when it succeeds, refreshCode starts the 60 s cycle.
        getCode();
    }

    private void initView(){
        // The socket client hands its messages to refresher; onResume connects it and cancelAll
        // disconnects it.
        mSocketClient = new SocketClient(UserInfo.getUserInfo().getUserId(), refresher);
        loadingDialog = new LoadingDialog(this);

        // Special users are forced onto channel 0 each time the screen opens, overwriting any
        // stored choice.
        if(UserInfo.getUserInfo().getIsSpecial() == 1){
            AppPreference.putInt(PAY_TYPE, 0);
        }

        // Falls back to 1 (WeChat) when nothing is stored.
        payType = AppPreference.getInt(PAY_TYPE, 1);

        codeTV = (TextView) findViewById(R.id.tv_code_number);

        BarCodeIV = (ImageView) findViewById(R.id.iv_bar_code);

        typeTV = (TextView) findViewById(R.id.tv_pay_type);

        // Any other stored value leaves the label as the layout sets it.
        if(payType == 0){
            typeTV.setText("福利支付");
        }else if(payType == 1){
            typeTV.setText("微信支付");
        }else if(payType == 4){

            typeTV.setText("智能支付");
        }

        typeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap either dismisses a popup that is showing or builds a new one from the
                // current payType, so the popup always reflects the latest choice.
                if (payTypePW == null) {
                    payTypePW = new BarPayTypePopupWindow(BarCodeActivity.this, typeTV, payType);
                } else if (payTypePW.isShowing()) {
                    payTypePW.dismiss();
                } else {
                    payTypePW = null;
                    payTypePW = new BarPayTypePopupWindow(BarCodeActivity.this, typeTV, payType);
                }
            }
        });

        QRCodeIV = (ImageView) findViewById(R.id.iv_qr_code);
        backTV = (TextView) findViewById(R.id.tv_back);
        showTV = (TextView) findViewById(R.id.tv_show_number);
        showTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the masked text with the full code and hides the button; the next
                // refreshCodeBit masks the code again and shows the button.
                codeTV.setText(curCode);
                v.setVisibility(View.GONE);
            }
        });
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAll();
                finish();
            }
        });
    }

    /**
     * Bound to the main looper so socket messages, timer ticks and cancel requests all run on the
     * UI thread, one at a time.
     */
    private Handler refresher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SocketClient.HANDLE_SUCCESS:
                    try {
                        // Decodes the string's default-charset bytes as UTF-8 before running DES3
                        // on it.
                        String content = new String(((String) msg.obj).getBytes(), "utf-8");
                        content = DES3.decode(content, DECODE_KEY);
                        logger.debug(content);
                        // Any failure in decrypting or parsing is caught and printed, and the
                        // message is dropped.
                        deCodeMessage(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_REFRESH_CODE:
                    getCode();
                    break;
                case REQUEST_CANCEL_ORDER:
                    doCancel();
                    break;
            }
        }
    };

    private void deCodeMessage(String content){
        try {
            logger.debug(content);
            JSONObject jsonObject = new JSONObject(content);
            // Dispatches on payChannel, then on status: 0 is pending, 2 is failed and 7 is paid.
            // For channel 1 with status 0, WeChat is charged realAmount; for channel 4 with status
            // 0, WeChat is charged only thirdpartAmount.
            orderStatus = JsonUtil.toBean(jsonObject, ScanCheckOrder.class);

            if (orderStatus.getPayChannel() == 1) { //微信支付
                if (orderStatus.getStatus() == 0) { //待支付
                    useWeChatPay(BarCodeActivity.this, orderStatus.getRealAmount() + "", orderStatus.getOrderId(), 4);
                }
            } else if (orderStatus.getPayChannel() == 0) { //福利支付
                if (orderStatus.getStatus() == 7) { // 支付成功
                    // Passes success and the order id to the result intent, then finishes this
                    // screen so it leaves the back stack.
                    turnToResult.putExtra("pay_result", true);
                    turnToResult.putExtra("order_id",orderStatus.getOrderId());
                    startActivity(turnToResult);
                    finish();
                } else if (orderStatus.getStatus() == 2) { // 支付失败
                    ((TextView) dialogView.findViewById(R.id.content_tv)).setText(orderStatus.getCloseReason());
                    // The dialog shows the close reason; because it cannot be cancelled, it stays
                    // open until a close request succeeds and onSuccess dismisses it.
                    cancelDialog.show();
                }
            } else if (orderStatus.getPayChannel() == 4) { //智能支付
                if (orderStatus.getStatus() == 0) { //待支付
                    useWeChatPay(BarCodeActivity.this, orderStatus.getThirdpartAmount() + "", orderStatus.getOrderId(), 4);
                }else if( orderStatus.getStatus() == 2){//支付失败
                    ((TextView) dialogView.findViewById(R.id.content_tv)).setText(orderStatus.getCloseReason());
                    cancelDialog.show();
                }else if( orderStatus.getStatus() == 7 ){//支付成功
                    turnToResult.putExtra("pay_result", true);
                    turnToResult.putExtra("order_id", orderStatus.getOrderId());
                    startActivity(turnToResult);
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //关闭订单
    private void doCancel() {
        // Clearing first means each post carries just the current order id.
        cancelParams.clear();
        cancelParams.put("orderId", orderStatus.getOrderId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CANCEL_SCANORDER, cancelParams, new NetResponseListener(REQUEST_CANCEL_ORDER)));
    }

    //刷新付款码
    private void refreshCodeBit() {
        // A null or empty code leaves the old images and text in place.
        if (!TextUtils.isEmpty(curCode)) {
            // Keeps the first four characters and appends ten asterisks whatever the length; for
            // example, "1234567890123456" becomes "1234**********".
            codeTV.setText(curCode.substring(0, 4) + "**********");
            showTV.setVisibility(View.VISIBLE);

            // The measured width is 0 before layout, so the code falls back to a fixed 600×140
            // barcode and a 340-pixel QR code.
            if (BarCodeIV.getMeasuredWidth() > 0) {
                barBitMap = CodeBitmapUtil.createLinearBarcode(curCode, BarCodeIV.getMeasuredWidth(), BarCodeIV.getMeasuredHeight(), false);
            } else {
                barBitMap = CodeBitmapUtil.createLinearBarcode(curCode, 600, 140, false);
            }
            BarCodeIV.setImageBitmap(barBitMap);

            if (QRCodeIV.getMeasuredWidth() > 0) {
                qrBitMap = CodeBitmapUtil.createMatrixQRBarCode(curCode, QRCodeIV.getMeasuredWidth());
            } else {
                qrBitMap = CodeBitmapUtil.createMatrixQRBarCode(curCode, 340);
            }
            QRCodeIV.setImageBitmap(qrBitMap);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs the cleanup even when the activity is destroyed without going through the back
        // paths.
        cancelAll();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects on every resume if the socket is down; disconnecting happens in cancelAll,
        // not in onPause.
        if (!mSocketClient.isConnected()) {
            mSocketClient.connect();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the back key runs the same cleanup and finish as the back arrow.
        cancelAll();
        finish();
    }

    //获取扫码付款码
    private void getCode() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        // Because the channel is part of the request, switching channel in onEventMainThread calls
        // this again to get a matching code.
        params.put("payChannel", payType);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SCANNER_CREATE_CODE, params, new NetResponseListener(REQUEST_REFRESH_CODE)));
    }

    /**
     * A new listener is made for each request; request_code picks which branch handles the
     * response.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private int request_code;

        public NetResponseListener(int code) {
            request_code = code;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Code requests show the loading dialog and close requests run without it; the
            // isFinishing check skips dialog calls on a closing window.
            if (!isFinishing()) {
                if (request_code == REQUEST_REFRESH_CODE) {
                    loadingDialog.show();
                }
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                logger.info(response);

                if (request_code == REQUEST_REFRESH_CODE) {
                    // When success is false, the old code and the timer are left as they are.
                    if (response.getBoolean("success")) {
                        curCode = response.getString("data");
                        refreshCodeBit();
                        // After the first success starts the timer, later successes return at
                        // once, so timers never stack.
                        refreshCode();//每隔重新获取付款码
                    }
                } else if (request_code == REQUEST_CANCEL_ORDER) {//取消扫码订单
                    if (response.getBoolean("success")) {
                        cancelDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()) {
                if (request_code == REQUEST_REFRESH_CODE) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and no-connection errors show a network warning, and any other error shows
            // a generic failure; a running timer keeps retrying the code request.
            if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                ToastUtil.toast(BarCodeActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(BarCodeActivity.this, R.string.warn_request_fail);
            }
        }
    }

    private void refreshCode() {
        if (timer != null) return;
        logger.debug("create timer");
        // true makes the timer a daemon thread, so it does not keep the process alive.
        timer = new Timer(true);
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so it posts a message instead of
                // calling getCode directly.
                refresher.obtainMessage(REQUEST_REFRESH_CODE).sendToTarget();
            }
        };
        // First tick after 60 s, then one every 60 s.
        timer.schedule(refreshTask, PER_REFRESH_MILLISECONDS, PER_REFRESH_MILLISECONDS);
    }

    private void initCancelDialog(){
        mLayoutInflater = LayoutInflater.from(BarCodeActivity.this);
        // Inflated once and reused; deCodeMessage writes the close reason into content_tv of this
        // view.
        dialogView = mLayoutInflater.inflate(R.layout.dialog_unpay, null);
        TextView okTV = (TextView) dialogView.findViewById(R.id.confirm_tv);
        okTV.setText("取消支付");
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(BarCodeActivity.this);
        // Back presses and outside touches cannot close the dialog; only a successful close
        // request dismisses it.
        builder.setCancelable(false);
        builder.setView(dialogView);
        cancelDialog = builder.create();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OnChangePayTypeEvent event) {
        switch (event.getPayType()) {
            case 0:
                payType = 0;
                AppPreference.putInt(PAY_TYPE, payType);
                typeTV.setText("福利支付");
                getCode();
                break;
            case 1:
                payType = 1;
                AppPreference.putInt(PAY_TYPE, payType);
                typeTV.setText("微信支付");
                getCode();
                break;
            case 2:
                ToastUtil.toast(BarCodeActivity.this, "支付宝通道尚未开通!");
                break;
            case 4:
                payType = 4;
                AppPreference.putInt(PAY_TYPE, payType);
                typeTV.setText("智能支付");
                getCode();
                break;
        }

    }

    private void cancelAll() {
        // Both bitmaps must exist. The views are cleared before recycling so they never draw a
        // recycled bitmap.
        if (qrBitMap != null && barBitMap != null) {
            QRCodeIV.setImageBitmap(null);
            BarCodeIV.setImageBitmap(null);
            qrBitMap.recycle();
            barBitMap.recycle();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        mSocketClient.disconnect();

        // Sets the window override to the value read in onCreate, for example 120 gives 120 / 255
        // ≈ 0.47.
        changeAppBrightness(systemBrightness);
    }

    private int systemBrightness;

    /**
     * If the setting is missing, the exception is printed and the field keeps its previous value,
     * which is 0 on the first call.
     */
    private int getSystemBrightness(){
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * -1 removes the override. Values of 0 or below are raised to 1 so the window is not fully
     * dark, and everything else is scaled from 0–255 to a fraction, for example 200 → 0.784.
     */
    public void changeAppBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }else{
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255.0F;
        }
        window.setAttributes(lp);
    }

}
