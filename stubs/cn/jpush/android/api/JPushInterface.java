package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface, a push service that sends no pushes: it keeps the device's tags and
 * answers each tag operation with success (error code 0), by a broadcast of ACTION_RECEIVE_MESSAGE to the
 * app's own package, which its JPushMessageReceiver subclass (registered in the manifest for that action) turns into
 * a callback on the main looper. Push runs from init until stopPush and again after resumePush; the stopped state is
 * kept in the app's preferences across restarts.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /** The action of the answers to tag operations, and the extras they carry. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_STOPPED = "stopped";

    private static final Set<String> tags = new LinkedHashSet<String>();
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isPushStopped(Context context) {
        return !initialized || prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static void addTags(Context context, int sequence, Set<String> newTags) {
        synchronized (tags) {
            tags.addAll(newTags);
        }
        answer(context, sequence, newTags);
    }

    public static void cleanTags(Context context, int sequence) {
        synchronized (tags) {
            tags.clear();
        }
        answer(context, sequence, null);
    }

    private static void answer(Context context, int sequence, Set<String> answerTags) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        if (answerTags != null) {
            intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(answerTags));
        }
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
