/*
 * Clears the app icon's badge by broadcasting a count of 0 for the app's launcher activity.
 * Launchers that don't handle this broadcast ignore it.
 */
package com.sydanix.corelib.widget.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面角标. Uses the launcher broadcast that badge-showing launchers listen for.
 */
public class BadgeUtil {

    public static void resetBadgeCount(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no component to name, so nothing is sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
