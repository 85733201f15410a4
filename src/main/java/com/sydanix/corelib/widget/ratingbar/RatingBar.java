package com.sydanix.corelib.widget.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydanix.corelib.R;

/**
 * A row of stars. setStar shows a rating (rounded to whole stars); when clickable, a tap on star n
 * sets the rating to n and reports it to the OnRatingChangeListener.
 * Attributes: starCount (5), starEmpty, starFill, starImageSize (wrap).
 */
public class RatingBar extends LinearLayout {
    private boolean mClickable = true;
    private int mStarCount;
    private Drawable mStarEmpty;
    private Drawable mStarFill;
    private OnRatingChangeListener mOnRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        mStarCount = a.getInt(R.styleable.RatingBar_starCount, 5);
        mStarEmpty = a.getDrawable(R.styleable.RatingBar_starEmpty);
        mStarFill = a.getDrawable(R.styleable.RatingBar_starFill);
        int size = a.getDimensionPixelSize(R.styleable.RatingBar_starImageSize, LayoutParams.WRAP_CONTENT);
        a.recycle();
        if (mStarEmpty == null) {
            mStarEmpty = getResources().getDrawable(R.drawable.corelib_star_empty);
        }
        if (mStarFill == null) {
            mStarFill = getResources().getDrawable(R.drawable.corelib_star_fill);
        }
        for (int i = 0; i < mStarCount; i++) {
            ImageView star = new ImageView(context);
            star.setLayoutParams(new LayoutParams(size, size));
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final int rating = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        setStar(rating);
                        if (mOnRatingChangeListener != null) {
                            mOnRatingChangeListener.onRatingChange(rating);
                        }
                    }
                }
            });
            addView(star);
        }
        setStar(0);
    }

    public void setStar(float rating) {
        int filled = Math.round(rating);
        for (int i = 0; i < mStarCount; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(
                    (i < filled ? mStarFill : mStarEmpty).getConstantState().newDrawable());
        }
    }

    public void setmClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.mOnRatingChangeListener = onRatingChangeListener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(int RatingCount);
    }
}
