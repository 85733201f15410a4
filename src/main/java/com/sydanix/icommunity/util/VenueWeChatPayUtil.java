package com.sydanix.icommunity.util;

import android.content.Context;

/**
 * WeChat payment of a venue booking.
 */
public class VenueWeChatPayUtil extends WeChatPayUtil {

    public VenueWeChatPayUtil(Context context, String money, String orderId) {
        super(context, money, orderId, "venue");
    }
}
