/*
 * Draws a vertical timeline beside a list that does not respond to touch. Each visible row gets a
 * dot centred in the row, a line from the row top down to the dot except on the first item, and a
 * line from the dot to the row bottom except on the last item. Rows are measured at full height
 * and touches are swallowed, so the list shows every row and does not scroll on its own. The
 * colours and the left offset come from styled attributes.
 */
package com.sydanix.icommunity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sydanix.corelib.R;

@SuppressLint({ "Recycle", "DrawAllocation" })
public class FollowListView extends ListView {
	private int circleColor, lineColor, height, radius, halfHeight;
	private Paint mCirclePaint, mLinePaint;
	private int leftPadding;
	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	public FollowListView(Context context) {
		super(context);
		mCirclePaint = new Paint();
		mLinePaint = new Paint();
		init(context, null);
	}

	public FollowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCirclePaint = new Paint();
		mLinePaint = new Paint();
		init(context, attrs);
	}

	public FollowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCirclePaint = new Paint();
		mLinePaint = new Paint();
		init(context, attrs);
	}

	// 消费所有触摸事件，不向子项分发
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 keeps the size within a MeasureSpec's size bits. AT_MOST with it
		// lets the list grow as tall as all its rows.
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(pfd);
		for (int i = 0; i < this.getCount(); i++) {
			// Maps the adapter position to a child index. Rows not currently laid out return null
			// and are skipped.
			View child = this.getChildAt(i - getFirstVisiblePosition());
			if (child != null) {
				height = child.getMeasuredHeight();
				radius = height >> 3;
				halfHeight = height >> 1;
				if (i != 0) {
					// 圆点之上的线
					canvas.drawLine(child.getX() + this.leftPadding + radius, child.getY(),
							child.getX() + this.leftPadding + radius, child.getY() + halfHeight - radius, mLinePaint);
				}
				// 绘制小圆
				canvas.drawCircle(child.getX() + this.leftPadding + radius, child.getY() + halfHeight, radius,
						mCirclePaint);
				if (i != this.getCount() - 1 && this.getCount() > 1) {
					// 圆点之下的线
					canvas.drawLine(child.getX() + this.leftPadding + radius, child.getY() + halfHeight + radius,
							child.getX() + this.leftPadding + radius, child.getY() + height, mLinePaint);
				} 
			}
		}
	}

	private void init(Context context, AttributeSet attrs) {
		mCirclePaint.setAntiAlias(true);
		mLinePaint.setAntiAlias(true);

		this.circleColor = Color.TRANSPARENT;
		this.lineColor = Color.TRANSPARENT;
		this.leftPadding = 0;

		if (attrs != null) {
			TypedArray at = context.obtainStyledAttributes(attrs, R.styleable.FollowListView);

			leftPadding = at.getDimensionPixelOffset(R.styleable.FollowListView_leftPadding, leftPadding);
			// Without attributes both colours stay transparent, so nothing visible is drawn. With
			// attributes, a colour that is not set defaults to black.
			circleColor = at.getColor(R.styleable.FollowListView_circleColor, Color.BLACK);
			lineColor = at.getColor(R.styleable.FollowListView_lineColor, Color.BLACK);

			at.recycle();
		}

		mCirclePaint.setColor(this.circleColor);
		mLinePaint.setColor(this.lineColor);
	}

}
