package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask: payment that is never made. Every order is answered unpaid, as when the user
 * cancels: resultStatus 6001.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result format: resultStatus={6001};result={};memo={...}. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
