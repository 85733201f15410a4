/*
 * Shows the about screen with a fixed title, adding itself to the application's allAct list like
 * the other screens.
 */
package com.sydanix.icommunity.ui.mine;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

public class AboutActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);	
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle("关于我们");

	}

}
