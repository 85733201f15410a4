/*
 * Displays the binding result layout and registers itself in the application's activity list; it
 * reads no intent data and adds no listeners.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

public class BindingResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_result);
        ((ICApp) getApplicationContext()).allAct.add(this);

    }

}
