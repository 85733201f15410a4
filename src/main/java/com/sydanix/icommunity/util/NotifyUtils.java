/*
 * Fetches the user's unread counts for the current community with one POST request. On a reply
 * flagged success, it broadcasts them as four int extras under the EXTRA_ keys. The params map
 * belongs to the instance and is cleared on each call, so a request carries only the current user
 * and community. A reply with success false or unreadable JSON sends no broadcast.
 */
package com.sydanix.icommunity.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.broadcast.Broadcast;
import com.sydanix.icommunity.data.UnRead;
import com.sydanix.icommunity.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the unread counts after a push: asks the server for the user's counts in the current
 * community and broadcasts Broadcast.Data.Message.REFRESH_UNDER_COUNT with them as extras.
 */
public class NotifyUtils {

    /**
     * These are the broadcast's extra keys; each value is an int, 0 when the server left that
     * count out.
     */
    public static final String EXTRA_UNREAD_AMOUNT = "unreadAmount";
    public static final String EXTRA_ADVICE_COUNT = "adviceCount";
    public static final String EXTRA_REPAIR_COUNT = "repairCount";
    public static final String EXTRA_REPORT_COUNT = "reportCount";

    private final Log logger = LogFactory.getLog(NotifyUtils.class);
    /**
     * The map is shared by all calls on one instance and cleared at the start of each.
     */
    private final ArrayMap<String, Object> params = new ArrayMap<String, Object>();

    public void getUnreadCount(final Context context) {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URL_MAIN_UNREAD, params,
                new BasicResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Only a reply flagged success is broadcast; any other reply is
                            // dropped.
                            if (response.getBoolean("success")) {
                                UnRead unRead = JsonUtil.toBean(response.getJSONObject("data"), UnRead.class);
                                Intent intent = new Intent(Broadcast.Data.Message.REFRESH_UNDER_COUNT);
                                intent.putExtra(EXTRA_UNREAD_AMOUNT, count(unRead.getUnreadAmount()));
                                intent.putExtra(EXTRA_ADVICE_COUNT, count(unRead.getAdviceCount()));
                                intent.putExtra(EXTRA_REPAIR_COUNT, count(unRead.getRepairCount()));
                                intent.putExtra(EXTRA_REPORT_COUNT, count(unRead.getReportCount()));
                                // The broadcast uses the context passed to getUnreadCount, which
                                // the listener holds until the reply arrives.
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            // The whole reply is logged when success or data is missing from it.
                            logger.error(response);
                        }
                    }
                }));
    }

    /**
     * Unboxes a count with null as 0; for example, a missing reportCount is sent as 0 instead of
     * throwing on unboxing.
     */
    private static int count(Integer value) {
        return value == null ? 0 : value;
    }
}
