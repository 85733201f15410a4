package com.sydanix.icommunity.util;

import android.content.Context;
import android.content.Intent;

import com.sydanix.icommunity.ui.pay.BasePayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Sends WeChat the payment of a shopping order. The order id is the prepay id and the kind of order
 * goes in extData. WeChat reports the result itself; when the request can't be made (WeChat not
 * installed, or not sent) the result is broadcast here as WeChat would: action
 * "WX_Pay_result_BroadcastReceiver", paycode -1 and the reason in payresult.
 */
public class WeChatPayUtil {

    // The action and extras BasePayActivity's receiver reads
    private static final String ACTION_PAY_RESULT = "WX_Pay_result_BroadcastReceiver";
    private static final String PAYCODE = "paycode";
    private static final String PAYRESULT = "payresult";

    // 微信开放平台应用、商户号和API密钥
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
    private static final String API_KEY = "YOUR_WECHAT_API_KEY";

    public WeChatPayUtil(Context context, String money, String orderId) {
        this(context, money, orderId, "order");
    }

    protected WeChatPayUtil(Context context, String money, String orderId, String kind) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            report(context, "未安装微信，请选择其他支付方式");
            return;
        }
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = orderId;
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.extData = kind;
        Map<String, String> signed = new TreeMap<String, String>();
        signed.put("appid", req.appId);
        signed.put("noncestr", req.nonceStr);
        signed.put("package", req.packageValue);
        signed.put("partnerid", req.partnerId);
        signed.put("prepayid", req.prepayId);
        signed.put("timestamp", req.timeStamp);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        req.sign = Encrypt.md5(text.append("key=").append(API_KEY).toString()).toUpperCase();
        if (!api.sendReq(req)) {
            report(context, "微信支付请求未能发出，金额" + money + "元未支付");
        }
    }

    private static void report(Context context, String reason) {
        Intent intent = new Intent(ACTION_PAY_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PAYCODE, -1);
        intent.putExtra(PAYRESULT, reason);
        context.sendBroadcast(intent);
    }
}
