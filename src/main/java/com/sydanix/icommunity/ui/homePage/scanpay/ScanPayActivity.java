/*
 * Decrypts a scanned merchant QR payload, looks up the store, lets the user type an amount on an
 * on-screen keyboard, and runs a two-step order flow against the server. The first request
 * (type_get_order) gets an order quote, which is shown in a ScanOrderPopupWindow. That popup's
 * onPayTake callback sends the second request (type_submit_order), and its reply starts WeChat or
 * coupon payment through BasePayActivity. The two response listeners fill storeId, storeUserId and
 * curOrder, and switchOrder reads them, so the store lookup must succeed before a confirm can
 * build an order. EventBus events from the popups toggle the pay-type popup or change the pay type
 * and request a new quote.
 */
package com.sydanix.icommunity.ui.homePage.scanpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ScanOrder;
import com.sydanix.icommunity.data.ShowPayOrderEvent;
import com.sydanix.icommunity.data.ShowPayTypeEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.pay.BasePayActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.widget.ScanOrderPopupWindow;
import com.sydanix.icommunity.widget.ScanPayTypePopupWindow;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the keyboard listener so key presses edit the amount text directly, and the order
 * popup's pay listener so confirming in the popup moves from quote to submission.
 */
public class ScanPayActivity extends BasePayActivity
        implements KeyboardView.OnKeyboardActionListener, ScanOrderPopupWindow.onTakePayListener {

    /**
     * Pay-type codes held on ScanOrder and in the last_pay_type preference; switchOrder maps fl to
     * payChannel 0, wx to 1 and zn to 4, and ali has no channel mapping there.
     */
    public static final String SCAN_PAY_TYPE_FL = "fl", SCAN_PAY_TYPE_ALI = "ali", SCAN_PAY_TYPE_WX = "wx", SCAN_PAY_TYPE_FW = "zn";

    /**
     * Key handed to DES3.decode together with the scanned payload in initView.
     */
    public static final String KEY = "QRCODE_DES3_KEY_PLACEHOLDER";
    /**
     * Request kinds passed to switchOrder and kept by NetResponseListener: 0 asks for an order
     * quote, 1 submits the quoted order for payment.
     */
    private final int type_get_order = 0, type_submit_order = 1;
    /**
     * Key codes from the keyboard layout; 58 is the decimal point key, which cast to char is ':',
     * and -6 is the confirm key.
     */
    public static final int KEY_EVENT_POINT = 58, KEY_EVENT_CONFIRM = -6;

    private LoadingDialog loadingDialog;
    private KeyboardView scanKV;
    private TextView nameTV, priceTV, backTV;
    private Keyboard keyboard;
    /**
     * Request body for the order requests; switchOrder clears and refills it on every call.
     */
    private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
    private ScanOrderPopupWindow scanOrderPW;

    private String order_url;

    private String storeId, storeUserId;

    /**
     * Order from the latest successful order reply; while it is null, switchOrder takes payChannel
     * from the user's defaults instead.
     */
    private ScanOrder curOrder;
    private ScanPayTypePopupWindow scanPayTypePW;

    private Dialog supportDialog;
    /**
     * Opens the order list from the unpaid advance-order dialog.
     */
    private Intent turnToOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay);

        // Registration lets both onEventMainThread methods receive popup events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);

        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);
        ((ICApp) getApplicationContext()).allAct.add(this);

        // initView also starts the store lookup request from the scanned payload.
        initView();

        initSupportDialog();
    }

    /**
     * Toggles the pay-type popup: builds one when none exists, dismisses it if it is showing, and
     * otherwise replaces the hidden instance with a new one built from curOrder's current pay type
     * and real amount. curOrder must already be set by a quote reply.
     */
    public void onEventMainThread(ShowPayTypeEvent event) {
        if (scanPayTypePW == null) {
            scanPayTypePW = new ScanPayTypePopupWindow(this, priceTV, curOrder.getPayType(), curOrder.getRealAmount(), event.getSupportWelfare());
        } else {
            if (scanPayTypePW.isShowing()) {
                scanPayTypePW.dismiss();
            } else {
                scanPayTypePW = null;
                scanPayTypePW = new ScanPayTypePopupWindow(this, priceTV, curOrder.getPayType(), curOrder.getRealAmount(), event.getSupportWelfare());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping references to hidden popups makes the next event or quote build fresh ones;
        // popups still showing are kept so onDestroy can dismiss them.
        if (scanPayTypePW != null && !scanPayTypePW.isShowing()) {
            scanPayTypePW = null;
        }
        if (scanOrderPW != null && !scanOrderPW.isShowing()) {
            scanOrderPW = null;
        }
    }

    /**
     * Applies the pay type chosen in the popup, then requests a new quote so the server gets the
     * matching payChannel.
     */
    public void onEventMainThread(ShowPayOrderEvent event) {
        curOrder.setPayType(event.getPayType());
        switchOrder(type_get_order);
    }

    private void initView() {

        turnToOrder = new Intent(this, MyorderActivity.class);
        loadingDialog = new LoadingDialog(this);

        nameTV = (TextView) findViewById(R.id.tv_store_name);

        backTV = (TextView) findViewById(R.id.tv_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scanKV = (KeyboardView) findViewById(R.id.scan_kv);
        keyboard = new Keyboard(this, R.xml.sacnner_keyboard);
        scanKV.setKeyboard(keyboard);

        scanKV.setOnKeyboardActionListener(this);

        priceTV = (TextView) findViewById(R.id.tv_price);

        final Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // The scanned text is DES3-encrypted; after decoding, every space is swapped for
                // the literal token jsonSpace before JSON parsing, and ResponseBackListener turns
                // that token back into spaces in the store name.
                String result = bundle.getString("result");
                result = DES3.decode(result, KEY);// 解码
                result = result.replace(" ", "jsonSpace");// 转换内置空格
                JSONObject object = new JSONObject(result);

                // SN is sent as id to look up the store. A missing key or an undecodable payload
                // throws, is printed, and leaves storeId empty, so switchOrder later asks for a
                // rescan.
                String sn = object.getString("SN");

                Map<String, Object> params = new HashMap<>();
                params.put("id", sn);

                Netroid.addRequest(
                        new JsonObjectPostRequest(AppConfig.NetWork.URI_SCANNER_ORDER_BACK, params, new ResponseBackListener()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the listener from any previous popup so it can no longer start a submission, then
     * builds a new popup for curOrder anchored to priceTV and listens for its pay action.
     */
    private void showOrder() {
        if (scanOrderPW != null) {
            scanOrderPW.setOnTakePayListener(null);
            scanOrderPW = null;
        }
        scanOrderPW = new ScanOrderPopupWindow(this, priceTV, curOrder);
        scanOrderPW.setOnTakePayListener(this);
    }

    /**
     * 转至订单详情
     */
    private void switchOrder(final int requestType) {
        // 点击确定后设置键盘不可用防止重复点击
        scanKV.setEnabled(false);
        //判断数据是否填写完整
        if (TextUtils.isEmpty(storeId)) {
            // An empty storeId means the store lookup failed or has not returned, so no order can
            // be built. Each early return re-enables the keyboard disabled above.
            ToastUtil.toast(this, "解析失败，请重新扫码!");
            scanKV.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(priceTV.getText().toString())) {
            ToastUtil.shakeAndToast(this, priceTV, "请输入支付金额!");
            scanKV.setEnabled(true);
            return;
        }
        // Zero or negative amounts, such as 0 or 0.00, are rejected here.
        if (Double.valueOf(priceTV.getText().toString()) <= 0) {
            ToastUtil.toast(this, "请输入正确的金额!");
            scanKV.setEnabled(true);
            return;
        }

        // Store and user identity go with every request. payChannel comes from curOrder once a
        // quote exists, otherwise from the user's defaults.
        params.clear();
        params.put("storeId", storeId);
        params.put("storeUserId", storeUserId);
        params.put("userId", UserInfo.getUserInfo().getUserId());

        if (curOrder != null) {
            // fl, wx and zn map to channels 0, 1 and 4; any other type, including ali, leaves
            // payChannel out of the request.
            if (curOrder.getPayType().equals(SCAN_PAY_TYPE_FL)) {
                params.put("payChannel", 0);
            } else if (curOrder.getPayType().equals(SCAN_PAY_TYPE_WX)) {
                params.put("payChannel", 1);
            } else if (curOrder.getPayType().equals(SCAN_PAY_TYPE_FW)) {
                params.put("payChannel", 4);
            }
        } else {
            String lastPayType;
            // Users with isSpecial 1 default to the coupon channel. Others reuse the stored last
            // pay type, which is wx (channel 1) when nothing is stored.
            if (UserInfo.getUserInfo().getIsSpecial() == 1) {
                lastPayType = SCAN_PAY_TYPE_FL;
            } else {
                lastPayType = AppPreference.getString("last_pay_type", SCAN_PAY_TYPE_WX);
            }

            if (lastPayType.equals(SCAN_PAY_TYPE_WX)) {
                params.put("payChannel", 1);
            } else if (lastPayType.equals(SCAN_PAY_TYPE_FL)) {
                params.put("payChannel", 0);
            } else if (lastPayType.equals(SCAN_PAY_TYPE_FW)) {
                params.put("payChannel", 4);
            }
        }

        try {
            // The entered value and 100.0 go through MoneyUtil.mul and the result is truncated to
            // int, so an entry of 12.5 is sent as 1250.
            params.put("amount", (int) MoneyUtil.mul(Double.valueOf(priceTV.getText().toString()), 100.0));
        } catch (NumberFormatException e) {
            ToastUtil.shakeAndToast(this, priceTV, "金额输入有误!");

            return;
        }

        // A quote posts to the commit URL and a submission to the confirm URL; the listener keeps
        // requestType so it knows how to treat the reply.
        if (requestType == type_get_order) {
            order_url = AppConfig.NetWork.URI_SCANNER_ORDER_COMMIT;
        } else {
            order_url = AppConfig.NetWork.URI_SCANNER_ORDER_CONFIRM;
        }

        Netroid.addRequest(
                new JsonObjectPostRequest(order_url, params, new NetResponseListener(requestType)));

    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    /**
     * Builds the amount in priceTV one key at a time; the confirm key asks for a quote.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case KEY_EVENT_CONFIRM:
                switchOrder(type_get_order);
                break;
            case Keyboard.KEYCODE_DELETE:
                // Removes the last character of the trimmed text; does nothing when the text is
                // empty.
                String amountText = priceTV.getText().toString().trim();
                if (amountText.length() > 0) {
                    priceTV.setText(amountText.substring(0, amountText.length() - 1));
                }
                break;
            default:
                // On empty text the first key replaces the text. The point key's code 58 becomes
                // ':', which the replace removes, so the text stays empty.
                if (!TextUtils.isEmpty(priceTV.getText().toString())) {
                    // A second point is ignored, so 12.5 stays 12.5 when point is pressed again.
                    if (primaryCode == KEY_EVENT_POINT) {
                        if (!priceTV.getText().toString().contains(".")) {
                            priceTV.setText(priceTV.getText().toString() + ".");
                        }
                    } else {
                        // Other key codes are appended as their character; code 55, for example,
                        // appends 7.
                        priceTV.setText(priceTV.getText().toString() + Character.toString((char) primaryCode));
                    }
                } else {
                    // 金额不能以小数点开头
                    priceTV.setText(Character.toString((char) (primaryCode)).replace(":", ""));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and dismisses any popups still referenced before the activity
        // goes away.
        EventBus.getDefault().unregister(this);
        if (scanOrderPW != null) {
            scanOrderPW.dismiss();
            scanOrderPW = null;
        }
        if (scanPayTypePW != null) {
            scanPayTypePW.dismiss();
            scanPayTypePW = null;
        }
    }

    @Override
    public void onPayTake(ScanOrder order) {
        switchOrder(type_submit_order);
    }

    /**
     * Handles both order requests; request_type decides whether a reply is shown as a quote or
     * starts payment.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        private int request_type;

        public NetResponseListener(int request_type) {
            this.request_type = request_type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing())
                loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                logger.error(response);
                // On success the reply's data replaces curOrder for either request type.
                if (response.getBoolean("success")) {
                    curOrder = JsonUtil.toBean(response.getJSONObject("data"), ScanOrder.class);
                    if (request_type == type_get_order) {
                        // For a quote, the pay type is set from the server's answer. Stores
                        // without welfare support force WeChat (channel 1) and special users get
                        // coupons (channel 0). Otherwise channels 4, 1 and 0 map to zn, wx and fl,
                        // and any other channel keeps the type from the reply.
                        if (curOrder.getIsSupportWelfare() == 0) {//不支持福利只能用微信方式
                            curOrder.setPayChannel(1);
                            curOrder.setPayType(SCAN_PAY_TYPE_WX);
                        } else if (UserInfo.getUserInfo().getIsSpecial() == 1) {//支持福利并且为特殊用户
                            curOrder.setPayChannel(0);
                            curOrder.setPayType(SCAN_PAY_TYPE_FL);
                        } else if (curOrder.getPayChannel() == 4) {
                            curOrder.setPayType(SCAN_PAY_TYPE_FW);
                        } else if (curOrder.getPayChannel() == 1) {
                            curOrder.setPayType(SCAN_PAY_TYPE_WX);
                        } else if (curOrder.getPayChannel() == 0) {
                            curOrder.setPayType(SCAN_PAY_TYPE_FL);
                        }

                        showOrder();
                    } else {
                        // 如果为微信支付,调用微信支付客户端接口
                        if (curOrder.getPayChannel() == 1) {
                            useWeChatPay(ScanPayActivity.this, curOrder.getRealAmount() + "", curOrder.getOrderId(), 3);
                            AppPreference.putString("last_pay_type", SCAN_PAY_TYPE_WX);
                        } else if (curOrder.getPayChannel() == 0) {// 福利券支付
                            useCouponPay(curOrder.getOrderId());
                            AppPreference.putString("last_pay_type", SCAN_PAY_TYPE_FL);
                        } else if (curOrder.getPayChannel() == 2) {// 阿里支付宝支付
                            AppPreference.putString("last_pay_type", SCAN_PAY_TYPE_ALI);
                            ToastUtil.toast(ScanPayActivity.this, "支付宝功能尚未开通!");
                        } else if (curOrder.getPayChannel() == 4) {//服务号支付

                            AppPreference.putString("last_pay_type", SCAN_PAY_TYPE_FW);

                            // Channel 4 pays the third-party part through WeChat when it is
                            // positive, and uses coupon payment for the order otherwise.
                            if (curOrder.getThirdpartAmount() > 0) {
                                // 如果为微信支付,调用微信支付客户端接口
                                useWeChatPay(ScanPayActivity.this, curOrder.getThirdpartAmount() + "", curOrder.getOrderId(), 3);
                            } else {// 福利券支付
                                useCouponPay(curOrder.getOrderId());
                            }
                        }
                    }
                } else {
                    // A rejected submission shows the unpaid advance-order dialog; a rejected
                    // quote shows nothing.
                    if (request_type == type_submit_order) {
                        supportDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Re-enables the keyboard disabled in switchOrder once the request ends, unless the
            // activity is closing.
            if (!isFinishing()) {
                loadingDialog.dismiss();
                scanKV.setEnabled(true);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and missing connections get a network warning; any other error gets a
            // generic failure message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(ScanPayActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(ScanPayActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Handles the store lookup started in initView and sets the storeId and storeUserId that
     * switchOrder needs.
     */
    private class ResponseBackListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                logger.error(response);
                if (response.getBoolean("success")) {
                    JSONObject data = response.getJSONObject("data");

                    // 商家名称 转换内置空格
                    storeId = data.getString("storeId");
                    // Turns the jsonSpace tokens in the store name back into spaces.
                    nameTV.setText(data.getString("storeName").replace("jsonSpace", " "));
                    storeUserId = data.getString("storeUserId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // A failed lookup leaves storeId unset, and the user is asked to scan again.
            super.onError(error);
            ToastUtil.toast(ScanPayActivity.this, "解析失败，请重新扫码!");
        }
    }

    /**
     * Builds the dialog once; only a rejected submission shows it, and its confirm button opens
     * the order list and closes this screen.
     */
    private void initSupportDialog() {
        //初始化垫付订单提示弹窗
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_dufault, null);
        TextView content_tv = (TextView) v.findViewById(R.id.content_tv);
        TextView cancel_tv = (TextView) v.findViewById(R.id.cancel_tv);
        cancel_tv.setText("取消");
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
            }
        });
        final TextView confirm_tv = (TextView) v.findViewById(R.id.confirm_tv);
        confirm_tv.setText("现在去");
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(turnToOrder);
                supportDialog.dismiss();
                // Closes the payment screen after the order list has been started.
                finish();
            }
        });
        content_tv.setText("您有一笔垫付订单尚未支付!");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(v);

        supportDialog = builder.create();
    }
}
