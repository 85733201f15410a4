/*
 * Single hook the picker screens use to draw an image path into a view.
 */
package com.sydanix.corelib.widget.imagepicker.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片选择器显示图片所用的加载器.
 */
public interface ImageLoader {
	void displayImage(Context context, String path, ImageView imageView, int width, int height);
}
