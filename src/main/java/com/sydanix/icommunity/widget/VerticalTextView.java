/*
 * Shows the ads' category texts one at a time in a TextSwitcher. A Runnable on the main-thread
 * handler advances the index and sets the next text, then reposts itself every stillTime
 * milliseconds. The translate animations built by setAnimTime make each new text slide up from
 * below as the old one leaves upward. makeView creates the switcher's TextViews with the current
 * style and a click listener that reports currentIndex. The loop keeps running until
 * stopAutoScroll removes it.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sydanix.icommunity.data.ListStoreAds;

import java.util.ArrayList;

/**
 * A one-line ticker that scrolls the ads' texts upwards, one after another; a tap reports the shown ad's position.
 */
public class VerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<ListStoreAds> textList = new ArrayList<>();
    /**
     * -1 means nothing is shown yet, and the first tick makes it 0.
     */
    private int currentIndex = -1;
    private float textSize = 14;
    private int padding;
    private int textColor = Color.BLACK;
    /**
     * Milliseconds each text stays before the next tick; it is read on every repost, so a change
     * applies from the next tick.
     */
    private long stillTime = 3000;
    private OnItemClickListener itemClickListener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (textList.size() > 0) {
                // Wraps around: with 3 ads the index goes 0, 1, 2, 0.
                currentIndex = (currentIndex + 1) % textList.size();
                setText(textList.get(currentIndex).getCategoryText());
            }
            // Reposts even when the list is empty, so the ticker keeps checking and starts showing
            // texts once a list is set.
            handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // Restyles the TextViews that already exist; any made later get the new values in
        // makeView.
        for (int i = 0; i < getChildCount(); i++) {
            style((TextView) getChildAt(i));
        }
    }

    public void setAnimTime(long animDuration) {
        // The incoming text moves from one view height below to its place, and the outgoing one
        // from its place to one height above.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextStillTime(long time) {
        stillTime = time;
    }

    public void setTextList(ArrayList<ListStoreAds> titles) {
        // Keeps the caller's list itself, and resetting to -1 makes the next tick show item 0.
        textList = titles;
        currentIndex = -1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void startAutoScroll() {
        // Removing first means a second call restarts the loop instead of running two chains of
        // ticks.
        handler.removeCallbacks(next);
        handler.post(next);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(next);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        t.setMaxLines(1);
        style(t);
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before the first tick, including right after setTextList reset the
                // index to -1.
                if (itemClickListener != null && currentIndex >= 0 && currentIndex < textList.size()) {
                    itemClickListener.onItemClick(currentIndex);
                }
            }
        });
        return t;
    }

    private void style(TextView t) {
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(textColor);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
