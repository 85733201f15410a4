/*
 * Builds the key="value" order text for Alipay's mobile.securitypay.pay service and an RSA
 * signature of any text with the merchant key; getSignType gives the matching sign_type pair.
 */
package com.sydanix.icommunity.util;

import android.util.Base64;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Order text and RSA signature for an Alipay payment (mobile secure-pay order format).
 */
public class AliPayUtil {

    private static final Log logger = LogFactory.getLog(AliPayUtil.class);

    // 支付宝服务提供商、密钥和商户号
    private static final String PARTNER = "1234567";
    private static final String SELLER = "1234567";
    private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    public static String getOrderInfo(String orderId, String subject, String body, String price) {
        // Fields are joined with & and each value sits in double quotes. Values are inserted as
        // given with no escaping, so a value holding a quote would end its field early.
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    /**
     * Base64 SHA1withRSA signature of content with the merchant's PKCS#8 key; empty when the key
     * can't sign.
     */
    public static String sign(String content) {
        try {
            // RSA_PRIVATE is read as Base64 of a PKCS#8 key; any decode, key or signing error
            // lands in the catch and yields the empty string.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            logger.error("sign: " + e);
            return "";
        }
    }

    public static String getSignType() {
        // This names RSA, matching the SHA1WithRSA algorithm that sign uses.
        return "sign_type=\"RSA\"";
    }
}
