/*
 * Turns the path into a local file URI and loads it with Glide, showing the default picker image
 * while loading and on failure, with every disk cache strategy enabled.
 */
package com.sydanix.corelib.widget.imagepicker.loader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydanix.corelib.R;

import java.io.File;

/**
 * 用 Glide 显示本地图片.
 */
public class GlideImageLoader implements ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
		Glide.with(context).load(Uri.fromFile(new File(path)))
				.placeholder(R.drawable.imagepicker_default_image)
				.error(R.drawable.imagepicker_default_image)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}
}
