/*
 * Draws a thin reached segment from the left padding, then the percentage text, then the unreached
 * segment up to the right padding, all centred vertically. The text moves right as progress grows.
 * The track width leaves out the text width and two gaps, so at 100 the text ends one gap before
 * the right padding. setProgress ignores values outside 0 to 100, redraws and notifies the
 * listener.
 */
package com.sydanix.icommunity.widget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar (0 to 100) with the percentage written where the reached part ends.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;
    private int progress;
    private OnProgressBarListener listener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 2 dp thick; the gap on each side of the text is 3 dp.
        barHeight = 2 * density;
        textOffset = 3 * density;
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        if (progress < 0 || progress > MAX) {
            // Out-of-range values are dropped, not clamped: the bar keeps its old value and the
            // listener is not called.
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            // The listener is called on every accepted value, including a repeat of the current
            // one.
            listener.onProgressChange(progress, MAX);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The larger of the bar and text heights, rounded up, plus vertical padding; for example,
        // 14.2 px of text gives 15.
        int height = (int) Math.ceil(Math.max(barHeight, textPaint.descent() - textPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most height from the parent override the wanted height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The text width changes with the digit count ("5%" against "100%"), so the track length
        // shifts slightly between values.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textOffset;
        float centerY = getHeight() / 2f;
        // For example, a track of 300 px at progress 40 ends the reached part at left + 120.
        float reachedEnd = left + width * progress / MAX;
        // At 0 no reached segment is drawn, and the text starts one gap after the left padding.
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100, unreachedStart equals the right edge, so no unreached segment is drawn.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, getWidth() - getPaddingRight(),
                    centerY + barHeight / 2, unreachedPaint);
        }
    }
}
