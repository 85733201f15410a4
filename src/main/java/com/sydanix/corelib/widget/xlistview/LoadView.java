package com.sydanix.corelib.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydanix.corelib.R;

/**
 * 加载中提示: 转圈加一行"正在加载...".
 */
public class LoadView extends LinearLayout {

	public LoadView(Context context) {
		this(context, null);
	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView loadingTV = new TextView(context);
		loadingTV.setText(R.string.xlistview_footer_hint_loading);
		loadingTV.setPadding(10, 0, 0, 0);
		addView(loadingTV);
	}
}
