/*
 * Clips the picture to a rounded rectangle with 6 dp corners, rebuilt whenever the view's size
 * changes. It also lowers the view's opacity to pressAlpha while pressed and restores full opacity
 * on release.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose corners are rounded (goods, shop and user pictures).
 */
public class ManeImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;
    private float pressAlpha = 1;

    public ManeImageView(Context context) {
        this(context, null);
    }

    public ManeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels: on a density-3 screen the corner radius is 18 px.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset before adding, or the old rectangle would stay in the path and the clip would
        // cover both sizes.
        clipPath.reset();
        bounds.set(0, 0, w, h);
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore confine the clip to the image itself, so drawing done after onDraw is
        // not clipped too.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** The opacity (0 to 1) the image takes while pressed. */
    public void setPressAlpha(float pressAlpha) {
        this.pressAlpha = pressAlpha;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Releasing always goes back to 1, so a pressAlpha changed mid-press only shows on the
        // next press.
        setAlpha(pressed ? pressAlpha : 1);
    }
}
