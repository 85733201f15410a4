package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu statistics SDK's StatService, a service: records the page events it is told, in order, as
 * "start:NAME" and "end:NAME".
 */
public class StatService {

    private static final List<String> events = new ArrayList<String>();

    public static synchronized void onPageStart(Context context, String pageName) {
        events.add("start:" + pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        events.add("end:" + pageName);
    }

    /** The id this device reports under: its ANDROID_ID. */
    public static String getTestDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
