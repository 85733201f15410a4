/*
 * Collects a six-digit payment password from an on-screen keypad, filling six display boxes from
 * left to right. A shared cursor, inputIndex, is moved forward by the digit keys and back by the
 * backspace key. When the sixth box receives a digit, its text watcher joins the six boxes into
 * one string and starts SetPayPasswordAgainActivity with it for confirmation. onResume clears the
 * boxes and the cursor each time the screen comes back into view. An OK result from the
 * confirmation screen is passed on to this screen's caller before this screen closes.
 */
package com.sydanix.icommunity.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

public class SetPayPasswordActivity extends BaseActivity {

	private TextView input1TV;				// 输入框1
	private TextView input2TV;				// 输入框2
	private TextView input3TV;				// 输入框3
	private TextView input4TV;				// 输入框4
	private TextView input5TV;				// 输入框5
	private TextView input6TV;				// 输入框6
	private TextView zeroTV;				// 0
	private TextView oneTV;					// 1
	private TextView twoTV;					// 2
	private TextView threeTV;				// 3
	private TextView fourTV;				// 4
	private TextView fiveTV;				// 5
	private TextView sixTV;					// 6
	private TextView sevenTV;				// 7
	private TextView eightTV;				// 8
	private TextView nightTV;				// 9
	private LinearLayout backspaceLL;		// 退格
	
	/**
	 * Count of filled boxes, from 0 to 6. It is also the index of the next box to fill, so a digit
	 * key writes box inputIndex+1 and backspace clears box inputIndex.
	 */
	private int inputIndex = 0;
	/**
	 * Only a result carrying this code is acted on in onActivityResult.
	 */
	private static final int REQUEST_COED_FINISH = 1;		// 请求码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_password);
		((ICApp) getApplicationContext()).allAct.add(this);
		
		setTitle(R.string.module_set_pay_password);
		
		initView();
	}
	
	/**
	 * 初始化页面元素
	 */
	private void initView() {
		input1TV = (TextView) findViewById(R.id.input_1_tv);
		input2TV = (TextView) findViewById(R.id.input_2_tv);
		input3TV = (TextView) findViewById(R.id.input_3_tv);
		input4TV = (TextView) findViewById(R.id.input_4_tv);
		input5TV = (TextView) findViewById(R.id.input_5_tv);
		input6TV = (TextView) findViewById(R.id.input_6_tv);
		zeroTV = (TextView) findViewById(R.id.zero_tv);
		oneTV = (TextView) findViewById(R.id.one_tv);
		twoTV = (TextView) findViewById(R.id.two_tv);
		threeTV = (TextView) findViewById(R.id.three_tv);
		fourTV = (TextView) findViewById(R.id.four_tv);
		fiveTV = (TextView) findViewById(R.id.five_tv);
		sixTV = (TextView) findViewById(R.id.six_tv);
		sevenTV = (TextView) findViewById(R.id.seven_tv);
		eightTV = (TextView) findViewById(R.id.eight_tv);
		nightTV = (TextView) findViewById(R.id.nigh_tv);
		backspaceLL = (LinearLayout) findViewById(R.id.backspace_ll);
		
		// Each key gets its own listener instance, but all of them share the outer inputIndex, so
		// the keys differ only by the label text read in onClick.
		zeroTV.setOnClickListener(new NumberClickListeners());
		oneTV.setOnClickListener(new NumberClickListeners());
		twoTV.setOnClickListener(new NumberClickListeners());
		threeTV.setOnClickListener(new NumberClickListeners());
		fourTV.setOnClickListener(new NumberClickListeners());
		fiveTV.setOnClickListener(new NumberClickListeners());
		sixTV.setOnClickListener(new NumberClickListeners());
		sevenTV.setOnClickListener(new NumberClickListeners());
		eightTV.setOnClickListener(new NumberClickListeners());
		nightTV.setOnClickListener(new NumberClickListeners());
		
		// This screen has no confirm button: filling the last box is what moves the user on.
		input6TV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Backspace clearing box 6 also fires this callback, with empty text, so this
				// check stops a deletion from launching the confirmation screen.
				if (!TextUtils.isEmpty(s)) {
					// Example: pressing keys 1, 2, 3, 4, 5, 6 fills the boxes with "1" to "6",
					// which joins to "123456".
					StringBuffer password = new StringBuffer()
						.append(input1TV.getText().toString())
						.append(input2TV.getText().toString())
						.append(input3TV.getText().toString())
						.append(input4TV.getText().toString())
						.append(input5TV.getText().toString())
						.append(input6TV.getText().toString());
					Intent intent = new Intent(SetPayPasswordActivity.this, SetPayPasswordAgainActivity.class);
					intent.putExtra(SetPayPasswordAgainActivity.PAY_PASSWORD, password.toString());
					// Started for a result so that a successful confirmation can close this screen
					// as well.
					startActivityForResult(intent, REQUEST_COED_FINISH);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		backspaceLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Keeps the cursor from going below 0 when every box is already empty.
				if (inputIndex > 0) {
					// Example: after three digits inputIndex is 3, so box 3 is cleared and the
					// cursor drops to 2, which is where the next digit will go.
					switch (inputIndex) {
					case 1:
						input1TV.setText(null);
						break;
					case 2:
						input2TV.setText(null);
						break;
					case 3:
						input3TV.setText(null);
						break;
					case 4:
						input4TV.setText(null);
						break;
					case 5:
						input5TV.setText(null);
						break;
					case 6:
						input6TV.setText(null);
						break;
					}
					inputIndex --;
				}
			}
		});
	}
	
	/**
	 * 数字监听事件
	 */
	private class NumberClickListeners implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The digit comes from the key's own label, so the layout text decides what gets
			// entered.
			String value = ((TextView) v).getText().toString();
			// Presses after the sixth digit are ignored, which keeps inputIndex at 6 or below.
			if (inputIndex < 6) {
				switch (inputIndex) {
				case 0:
					input1TV.setText(value);
					break;
				case 1:
					input2TV.setText(value);
					break;
				case 2:
					input3TV.setText(value);
					break;
				case 3:
					input4TV.setText(value);
					break;
				case 4:
					input5TV.setText(value);
					break;
				case 5:
					input6TV.setText(value);
					break;
				}
				inputIndex ++ ;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the confirmation screen without success starts a fresh entry. Clearing
		// box 6 here fires its watcher with empty text, which does nothing.
		inputIndex = 0;
		input1TV.setText(null);
		input2TV.setText(null);
		input3TV.setText(null);
		input4TV.setText(null);
		input5TV.setText(null);
		input6TV.setText(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out, leaves this screen open, and onResume
		// has already emptied it.
		if (requestCode == REQUEST_COED_FINISH && RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
