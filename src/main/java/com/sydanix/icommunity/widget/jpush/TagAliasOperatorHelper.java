/*
 * Keeps one process-wide instance that records each tag request in a table keyed by sequence
 * before handing it to JPush. The entry is dropped when the matching result arrives, or at once
 * when the request is refused locally. A result whose sequence is not in the table is still
 * logged, with a null bean. Both paths lock the table while they read or change it.
 */
package com.sydanix.icommunity.widget.jpush;

import android.content.Context;
import android.util.SparseArray;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Sends the app's push tag requests to JPush, each under its sequence number, and takes back their results
 * (from JPushOperateReceiver).
 */
public class TagAliasOperatorHelper {
    private static final Log logger = LogFactory.getLog(TagAliasOperatorHelper.class);
    /** Adds the bean's tags to the device's tags. */
    public static final int ACTION_ADD = 1;
    /** Removes all the device's tags. */
    public static final int ACTION_CLEAN = 4;

    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();
    /**
     * Maps each sequence to its request; a repeated sequence replaces the earlier bean.
     */
    private final SparseArray<TagAliasBean> pending = new SparseArray<>();

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean == null) {
            return;
        }
        synchronized (pending) {
            // Stored before the JPush call, so a result that arrives quickly still finds its bean.
            pending.put(sequence, bean);
        }
        switch (bean.getAction()) {
            case ACTION_ADD:
                if (bean.getTags() == null || bean.getTags().isEmpty()) {
                    logger.warn("no tags to add: " + bean);
                    // A refused request leaves no entry behind.
                    remove(sequence);
                    return;
                }
                // A copy, as callers clear and refill their tag set after asking.
                JPushInterface.addTags(context.getApplicationContext(), sequence, new HashSet<>(bean.getTags()));
                break;
            case ACTION_CLEAN:
                // Cleaning takes no tag set; any tags in the bean are ignored.
                JPushInterface.cleanTags(context.getApplicationContext(), sequence);
                break;
            default:
                logger.warn("unsupported tag action: " + bean);
                // Unknown actions are logged and their entry is removed, so nothing waits for a
                // result.
                remove(sequence);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // remove returns null for an unknown sequence, and the log then shows "null" for the bean.
        TagAliasBean bean = remove(jPushMessage.getSequence());
        // An error code of 0 is treated as success; any other value is logged as a failure.
        if (jPushMessage.getErrorCode() == 0) {
            logger.debug("tag action done, sequence=" + jPushMessage.getSequence() + ", tags=" + jPushMessage.getTags()
                    + ", " + bean);
        } else {
            logger.error("tag action failed, sequence=" + jPushMessage.getSequence() + ", errorCode="
                    + jPushMessage.getErrorCode() + ", " + bean);
        }
    }

    private TagAliasBean remove(int sequence) {
        synchronized (pending) {
            // SparseArray.get returns null when the key is absent.
            TagAliasBean bean = pending.get(sequence);
            pending.remove(sequence);
            return bean;
        }
    }
}
