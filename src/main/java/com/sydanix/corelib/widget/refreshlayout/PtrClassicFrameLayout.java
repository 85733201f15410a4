package com.sydanix.corelib.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sydanix.corelib.R;

/**
 * 带文字提示头部的下拉刷新容器.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	private TextView mHeaderTV;

	public PtrClassicFrameLayout(Context context) {
		super(context);
		initViews();
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		mHeaderTV = new TextView(getContext());
		mHeaderTV.setGravity(Gravity.CENTER);
		int padding = (int) (20 * getResources().getDisplayMetrics().density);
		mHeaderTV.setPadding(0, padding, 0, padding);
		mHeaderTV.setText(R.string.xlistview_header_hint_normal);
		setHeaderView(mHeaderTV);
	}

	@Override
	protected void onUIStateChange(int state) {
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			mHeaderTV.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderTV.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderTV.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}
}
