/*
 * Gates a subclass behind login. The final onCreate calls onLoggedCreate only when UserInfo has a
 * non-empty nickname; otherwise it keeps the saved state, starts LoginActivity for a result and
 * finishes. onActivityResult then finishes, or runs onLoggedCreate with the kept bundle, depending
 * on the result and checkBack.
 */
package com.sydanix.icommunity.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.login.LoginActivity;

/**
 * 用于所有必须登录后才能访问的Activity
 * onLoggedCreate() == onCreate()
 */
public abstract class LoggedActivity extends BaseActivity {

    public static final int REQUEST_CODE_LOGIN = 10000;

    /**
     * Kept so that onLoggedCreate after a login receives the original bundle.
     */
    private Bundle mSavedInstanceState;
    private UserInfo mUserInfo;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("登录验证拦截");
        mUserInfo = UserInfo.getUserInfo();
        // An empty nickname is the only test for "not logged in".
        if (TextUtils.isEmpty(mUserInfo.getNickname())) {
            logger.debug("用户未登录");
            mSavedInstanceState = savedInstanceState;
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
            finish();
        } else {
            logger.debug("用户已登录");
            onLoggedCreate(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            // A failed or cancelled login finishes the activity.
            if (resultCode == RESULT_OK) {
                logger.debug("登录成功");
                if (checkBack()) {
                    finish();
                } else {
                    onLoggedCreate(mSavedInstanceState);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * 登录成功后是否直接finish
     *
     * @return true 直接finish; false 不finish
     */
    protected boolean checkBack() {
        // By default the activity stays open and builds its UI after a login.
        return false;
    }

    /**
     * Subclasses put their setup here, since onCreate is final.
     */
    protected abstract void onLoggedCreate(Bundle savedInstanceState);
}
