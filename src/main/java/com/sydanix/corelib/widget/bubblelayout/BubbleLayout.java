/*
 * Paints the bubble itself in onDraw and pads its top so children start below the arrow. The dp
 * sizes are turned into pixels once, in the constructor.
 */
package com.sydanix.corelib.widget.bubblelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn as a white rounded bubble with an arrow on its top edge, near the left,
 * pointing at the view a popup drops down from.
 */
public class BubbleLayout extends LinearLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mArrowHeight;
    private final float mArrowWidth;
    private final float mArrowLeft;
    private final float mRadius;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mArrowHeight = 8 * density;
        mArrowWidth = 16 * density;
        mArrowLeft = 24 * density;
        mRadius = 4 * density;
        mPaint.setColor(Color.WHITE);
        // ViewGroups skip onDraw by default, so without this the bubble would not be painted.
        setWillNotDraw(false);
        // The arrow height is added to any padding set in XML, so the arrow strip stays free of
        // children: at density 2 the top padding grows by 16 px.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) mArrowHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // The body starts below the arrow strip; the triangle spans x 48 to 80 px at density 2 and
        // peaks at y 0, and one path fills both in white.
        mPath.addRoundRect(new RectF(0, mArrowHeight, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        mPath.moveTo(mArrowLeft, mArrowHeight);
        mPath.lineTo(mArrowLeft + mArrowWidth / 2, 0);
        mPath.lineTo(mArrowLeft + mArrowWidth, mArrowHeight);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
