package com.alibaba.sdk.android.feedback.impl;

/**
 * Stand-in for Alibaba's feedback SDK FeedbackAPI, a service: records the back icon and contact it is given and how
 * often the feedback screen was asked for (the stand-in has no feedback screen).
 */
public class FeedbackAPI {

    private static int backIcon;
    private static String userContactInfo;
    private static int openCount;

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
        userContactInfo = contactInfo;
    }

    public static void openFeedbackActivity() {
        openCount++;
    }
}
