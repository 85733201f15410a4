package com.sydanix.icommunity.util;

import android.content.Context;

/**
 * WeChat payment of a card purchase.
 */
public class CardWeChatPayUtil extends WeChatPayUtil {

    public CardWeChatPayUtil(Context context, String money, String orderId) {
        super(context, money, orderId, "card");
    }
}
