/*
 * Shows the recharge layout titled 充值 and adds itself to the application's allAct list; it does
 * nothing more.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

public class WalletReChargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_re_charge);
		((ICApp)getApplicationContext()).allAct.add(this);
		setTitle("充值");
	}
}
