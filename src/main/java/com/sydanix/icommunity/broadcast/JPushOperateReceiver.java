package com.sydanix.icommunity.broadcast;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.sydanix.icommunity.widget.jpush.TagAliasOperatorHelper;

public class JPushOperateReceiver extends JPushMessageReceiver {
    /**
     * The base receiver runs first, then the result goes to the shared helper singleton, which
     * owns the tag callbacks.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
    }
}
