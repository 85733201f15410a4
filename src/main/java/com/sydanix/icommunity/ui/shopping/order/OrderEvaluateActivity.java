/*
 * Collects a star rating and comment text for an order. Picking stars updates a score label,
 * typing updates a character count, and the header confirm button returns RESULT_OK to the caller,
 * shows a success toast and closes the page.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;

/**
 * 订单评价页面
 */
public class OrderEvaluateActivity extends BaseActivity implements TextWatcher {

	private RatingBar order_rating;
	private EditText eva_et;
	private TextView eva_num_tv, starcontentTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
		((ICApp) getApplicationContext()).allAct.add(this);// 想退出APP时把该Activity压入
		setTitle("订单评价");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		order_rating = (RatingBar) findViewById(R.id.rating_order_eva);
		eva_et = (EditText) findViewById(R.id.et_order_eva);
		eva_et.addTextChangedListener(this);
		eva_num_tv = (TextView) findViewById(R.id.tv_order_eva_num);
		starcontentTV = (TextView) findViewById(R.id.tv_order_star_content);

		setOnHeaderRightTextClickListener(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish so that the caller receives RESULT_OK.
				setResult(RESULT_OK);
				ToastUtil.toast(v.getContext(), "评价成功");
				finish();
			}
		});

		order_rating.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int RatingCount) {
				// Each star is worth two points; for example, 3 stars shows "得6分". A count outside
				// 1 to 5 leaves the label unchanged.
				switch (RatingCount) {
				case 1:
					starcontentTV.setText("得2分,非常差");
					break;
				case 2:
					starcontentTV.setText("得4分,不怎么样");
					break;
				case 3:
					starcontentTV.setText("得6分,一般般");
					break;
				case 4:
					starcontentTV.setText("得8分,挺好的");
					break;
				case 5:
					starcontentTV.setText("得10分,很好！");
					break;
				}
			}
		});
	}

	/**
	 * Left empty: the counter needs only afterTextChanged, but TextWatcher requires this method
	 * and onTextChanged as well.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts the text after trimming, so "  ab " shows 2 and spaces at either end are not
		// counted.
		eva_num_tv.setText("" + s.toString().trim().length());
	}
}
