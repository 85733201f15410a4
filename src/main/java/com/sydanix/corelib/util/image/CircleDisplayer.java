/*
 * Shows a bitmap from Universal Image Loader as a circle. It wraps the bitmap in a
 * RoundedBitmapDrawable set to circular, and the image-aware view displays that drawable in place
 * of the plain bitmap.
 */
package com.sydanix.corelib.util.image;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal Image Loader displayer that shows the image cut to a circle.
 */
public class CircleDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        View view = imageAware.getWrappedView();
        // getWrappedView can return null once the view is gone; the factory then gets null
        // resources instead of the call failing here.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                view == null ? null : view.getResources(), bitmap);
        drawable.setCircular(true);
        imageAware.setImageDrawable(drawable);
    }
}
