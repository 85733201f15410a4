/*
 * Shows the "more" screen, where tapping the integral entry opens IntegralMallActivity. The intent
 * is built once in initView and then reused for every tap.
 */
package com.sydanix.icommunity.ui.homePage.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.homePage.more.intergray.IntegralMallActivity;

/**
 * 更多界面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView integralTV;
	private Intent turnToIntegral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		
		setTitle("更多");
		
		initView();
	}
	
	private void initView(){

		turnToIntegral = new Intent(this, IntegralMallActivity.class);
		
		integralTV = (TextView) findViewById(R.id.tv_integral);
		
		integralTV.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Only the integral entry has this listener attached, so any other id falls through to the
		// default branch.
		switch (v.getId()) {
		case R.id.tv_integral:
			startActivity(turnToIntegral);
			break;
		default:
			break;
		}
	}

}
