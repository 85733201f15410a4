/*
 * GridView that measures with an AT_MOST height spec of Integer.MAX_VALUE >> 2, so it takes the
 * full height its cells need instead of scrolling.
 */
package com.sydanix.icommunity.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CityGridView extends GridView {

	public CityGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
