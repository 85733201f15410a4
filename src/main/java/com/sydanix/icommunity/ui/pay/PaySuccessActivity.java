package com.sydanix.icommunity.ui.pay;

import android.os.Bundle;
import android.view.View;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.R;

/**
 * Shown after a paid order. It always answers RESULT_OK, so the pay screen that started it for a
 * result closes too.
 */
public class PaySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		setTitle(R.string.module_pay);
		setResult(RESULT_OK);
		findViewById(R.id.btn_pay_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
