/*
 * Applies the same login gate as LoggedActivity, with a second request code for an authentication
 * result. The final onCreate calls onLoggedAuthedCreate only when the UserInfo nickname is
 * non-empty; otherwise it saves the state, starts LoginActivity for a result and finishes.
 * onActivityResult treats REQUEST_CODE_AUTH like REQUEST_CODE_LOGIN: it finishes on failure, and
 * on success it finishes or builds the UI according to checkBack. The nickname is the only check
 * onCreate makes.
 */
package com.sydanix.icommunity.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.login.LoginActivity;

/**
 * 登录和认证验证拦截的Activity基类
 * onLoggedAuthedCreate() == onCreate()
 */
public abstract class LoggedAuthedActivity extends BaseActivity {

    public static final int REQUEST_CODE_LOGIN = 10000;
    /**
     * Handled in onActivityResult alongside REQUEST_CODE_LOGIN. Nothing in this class starts a
     * request with this code.
     */
    public static final int REQUEST_CODE_AUTH = 20000;

    /**
     * Kept so that a deferred onLoggedAuthedCreate receives the original bundle.
     */
    private Bundle mSavedInstanceState;
    private UserInfo mUserInfo;
    private LayoutInflater mLayoutInflater;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
        logger.debug("登录和认证验证拦截");
        mUserInfo = UserInfo.getUserInfo();
        // An empty nickname counts as not logged in; the authentication state is not checked here.
        if (TextUtils.isEmpty(mUserInfo.getNickname())) {
            logger.debug("用户未登录");
            mSavedInstanceState = savedInstanceState;
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
            finish();
        } else {
            logger.debug("用户已登录和认证");
            onLoggedAuthedCreate(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                logger.debug("登录成功");
                if (checkBack()) {
                    finish();
                } else {
                    onLoggedAuthedCreate(mSavedInstanceState);
                }
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_AUTH) {
            // A successful authentication gets the same handling as a successful login.
            if (resultCode == RESULT_OK) {
                logger.debug("申请认证成功");
                if (checkBack()) {
                    finish();
                } else {
                    onLoggedAuthedCreate(mSavedInstanceState);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * 登录或认证成功后是否直接finish
     *
     * @return true 直接finish; false 不finish
     */
    protected boolean checkBack() {
        // Shared by both result paths: true finishes after a successful login or authentication
        // instead of building the UI.
        return false;
    }

    /**
     * Subclasses put their setup here, since onCreate is final.
     */
    protected abstract void onLoggedAuthedCreate(Bundle savedInstanceState);
}
