package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the Hyphenate IM SDK's EMClient: sign-in to an IM service. login keeps the user signed in and answers
 * success, or answers an error (101 for an empty user name, 102 for an empty password) and signs no one in; logout
 * signs out.
 */
public class EMClient {

    private static final int INVALID_USER_NAME = 101;
    private static final int INVALID_PASSWORD = 102;

    private static final EMClient instance = new EMClient();

    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onError(INVALID_USER_NAME, "user name is empty");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            callback.onError(INVALID_PASSWORD, "password is empty");
            return;
        }
        synchronized (this) {
            currentUser = userName;
        }
        callback.onSuccess();
    }

    /** Signs out; unbindToken (whether to stop offline pushes) has nothing to unbind here. Answers 0, success. */
    public synchronized int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }
}
