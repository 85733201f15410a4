package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory. The API it makes talks to a phone without WeChat: it reports WeChat
 * not installed, keeps the app id it is given (registration fails: false) and the requests it is sent, and answers
 * each request as not sent (false).
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    private static class StandInWXAPI implements IWXAPI {

        private String appId;
        private final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            sentRequests.add(req);
            return false;
        }
    }
}
