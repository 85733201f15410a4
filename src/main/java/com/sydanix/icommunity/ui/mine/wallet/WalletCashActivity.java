/*
 * Withdrawal screen: tapping the confirm text with an empty amount focuses the amount field and
 * shakes it, and otherwise it hides the soft keyboard and opens a CheckPwdPopupWindow built from
 * the entered amount text.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.widget.CheckPwdPopupWindow;

public class WalletCashActivity extends BaseActivity {
	
	/**
	 * Checked for null before use in the click handler.
	 */
	private InputMethodManager imm;
	private int cashType = 0;
	private CheckPwdPopupWindow CPPW;
	private TextView cashTV;
	private Animation shake;
	private EditText priceET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_cash);
		((ICApp)getApplicationContext()).allAct.add(this);
		setTitle("提现");
		initView();
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		cashTV = (TextView) findViewById(R.id.tv_confirm_cash);
		priceET = (EditText) findViewById(R.id.et_cash_price);
		cashTV.setOnClickListener(new View.OnClickListener() {
			//弹出密码确认窗口
			@Override
			public void onClick(View v) {
				// Because of trim, input made only of whitespace counts as empty.
				if(TextUtils.isEmpty(priceET.getText().toString().trim())) {
					priceET.requestFocus();
					priceET.startAnimation(shake);
				} else {
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					}
					// The popup is built on the first tap; later taps dismiss it if it is showing
					// and otherwise replace it with a new one carrying the current amount text, so
					// taps alternate between opening and closing it.
					if(CPPW == null) {
						CPPW = new CheckPwdPopupWindow(WalletCashActivity.this, v, priceET.getText().toString());
					} else {
						if(CPPW.isShowing()) {
							CPPW.dismiss();
						} else {
							CPPW = null;
							CPPW = new CheckPwdPopupWindow(WalletCashActivity.this, v, priceET.getText().toString());
						}
					}
				}
			}
		});
	}
}
