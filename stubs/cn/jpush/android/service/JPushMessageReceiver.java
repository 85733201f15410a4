package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Stand-in for JPush's JPushMessageReceiver: the app's subclass, registered in its manifest for the action
 * JPushInterface.ACTION_RECEIVE_MESSAGE, gets the answers of JPushInterface's tag operations through its callback.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        ArrayList<String> tags = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
        JPushMessage message = new JPushMessage(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0),
                tags == null ? null : new LinkedHashSet<String>(tags));
        onTagOperatorResult(context, message);
    }

    /** A tag operation's answer; subclasses override it. */
    public void onTagOperatorResult(Context context, JPushMessage message) {
    }
}
