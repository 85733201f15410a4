/*
 * Authentication screen: adds itself to the application's allAct collection, then sets its layout
 * and its title from a string resource.
 */
package com.sydanix.icommunity.ui.homePage.community;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

/**
 * 认证
 */

public class AuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ICApp)getApplicationContext()).allAct.add(this);
        setContentView(R.layout.activity_auth);
        setTitle(R.string.module_auth);
    }
}
