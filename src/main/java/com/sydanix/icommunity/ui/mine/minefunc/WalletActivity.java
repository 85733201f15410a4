/*
 * Builds the wallet screen in onLoggedCreate and makes this activity the click listener for its
 * two text buttons. Both buttons answer with the same not-yet-available toast, and no other action
 * is taken.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.base.LoggedActivity;

public class WalletActivity extends LoggedActivity implements View.OnClickListener {

	private TextView chongTV, tiTV;
	
	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.layout_wallet);
		 ((ICApp) this.getApplicationContext()).allAct.add(this);

	        setTitle("我的钱包");

	        initView();
	}

	private void initView(){
		chongTV = (TextView) findViewById(R.id.tv_wallet_chong);
		tiTV = (TextView) findViewById(R.id.tv_wallet_ti);
		chongTV.setOnClickListener(this);
		tiTV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Any other view id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.tv_wallet_chong:
			ToastUtil.toast(this, "暂未开放~");
			break;
		case R.id.tv_wallet_ti:
			ToastUtil.toast(this, "暂未开放~");
			break;
		default:
			break;
		}
	}

}
