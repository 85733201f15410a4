/*
 * Tells whether the user allows this app's notifications, through the support library's
 * NotificationManagerCompat.
 */
package com.sydanix.corelib.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知权限检查.
 */
public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
