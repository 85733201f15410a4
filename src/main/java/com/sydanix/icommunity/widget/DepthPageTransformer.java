/*
 * A ViewPager transform in which the page moving off to the left slides normally while shrinking.
 * The page on the right is held in place against the slide and fades and shrinks as it is
 * uncovered. Pages more than one width away are hidden.
 */
package com.sydanix.icommunity.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 
 * @ClassName: DepthPageTransformer
 * @Description: ViewPager翻页缩放渐变效果
 *
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    /**
     * This is the smallest scale a page reaches, at a full page width off centre.
     */
    private static final float MIN_SCALE = 0.65f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            // 不显示
            view.setAlpha(0);
        } else if (position <= 0) {
            // Scale falls linearly from 1 at the centre to MIN_SCALE at a full page width away,
            // e.g. position -0.5 gives 0.65 + 0.35 × 0.5 = 0.825.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));

            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= 1) {
            // Fade the page out.
            view.setAlpha(1 - position);
            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);
            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0);
        }
    }
}
