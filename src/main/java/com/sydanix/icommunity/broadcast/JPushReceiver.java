/*
 * Handles JPush deliveries of both custom messages and notifications the same way. It first
 * broadcasts the community switch action to the app's own receivers, then asks NotifyUtils to
 * fetch the unread count. Any other action falls through the switch and nothing happens.
 */
package com.sydanix.icommunity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.sydanix.icommunity.util.NotifyUtils;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh NotifyUtils is made for every broadcast, so no state carries over from one push
        // to the next.
        NotifyUtils notifyUtils = new NotifyUtils();
        Bundle bundle = null;
        // This is a switch on a String, so a null action would throw NullPointerException before
        // any case is matched.
        switch (intent.getAction()) {
            case JPushInterface.ACTION_MESSAGE_RECEIVED://自定义消息接收
                bundle = intent.getExtras();
                String customTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
                String customContentMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String customS = bundle.getString(JPushInterface.EXTRA_EXTRA);//用户自定义键值对
                // Sent before the unread-count fetch. Receivers matching this action,
                // SwitchCommunityReceiver and SwitchPropertyCommunityReceiver, then refresh their
                // fragments on every push.
                context.sendBroadcast(new Intent(Broadcast.Data.Community.SWITCH));
                notifyUtils.getUnreadCount(context);
                break;
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED://预通知
                bundle = intent.getExtras();
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String contentMsg = bundle.getString(JPushInterface.EXTRA_ALERT);
                String s = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Same two steps in the same order as the custom-message branch.
                context.sendBroadcast(new Intent(Broadcast.Data.Community.SWITCH));
                notifyUtils.getUnreadCount(context);
                break;
        }
    }
}
