/*
 * Loads the path as a local file with Picasso, resized to fit within the requested width and
 * height without cropping, showing the default picker image while loading and on failure.
 */
package com.sydanix.corelib.widget.imagepicker.loader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.sydanix.corelib.R;

import java.io.File;

/**
 * 用 Picasso 显示本地图片, 按给定尺寸缩小.
 */
public class PicassoImageLoader implements ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
		Picasso.with(context).load(new File(path))
				.placeholder(R.drawable.imagepicker_default_image)
				.error(R.drawable.imagepicker_default_image)
				.resize(width, height)
				.centerInside()
				.into(imageView);
	}
}
