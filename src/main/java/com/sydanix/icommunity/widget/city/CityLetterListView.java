/*
 * Draws thirty labels (four header rows, then A to Z) in equal-height rows that fill the view, and
 * maps a touch's y position to one of those rows. While the finger is down or moving, each move
 * onto a new valid row is stored in chosen, reported to the listener and redrawn in the highlight
 * colour. Lifting or cancelling clears the highlight.
 */
package com.sydanix.icommunity.widget.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside the city list: the four header rows and A to Z, one under another. Touching or dragging
 * over it reports the letter under the finger.
 */
public class CityLetterListView extends View {
    private static final String[] LETTERS = {"定位", "最近", "热门", "全部", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no row is highlighted; it never equals a valid index, so the first touch always
     * reports.
     */
    private int chosen = -1;

    public CityLetterListView(Context context) {
        this(context, null);
    }

    public CityLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp is converted with scaledDensity, so the labels follow the user's font-size
        // setting.
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 600 px gives 20 px rows.
        float rowHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            // ascent is negative, so subtracting half of ascent plus descent puts the text's
            // vertical middle on the row's centre line.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * i + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, y = 310 on a 600 px view gives 310 / 600 * 30 = 15.5, which truncates to
        // 15, "L". A small negative y such as -10 gives -0.5, which truncates toward zero and
        // still maps to row 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of row is reported, so dragging within one row fires once; rows
                // past the bottom are dropped.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                invalidate();
                break;
        }
        // Returning true for every action keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
