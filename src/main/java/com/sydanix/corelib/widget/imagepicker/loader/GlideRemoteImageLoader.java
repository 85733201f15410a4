/*
 * Passes the path string straight to Glide to load as a URL, with the default picker image as
 * placeholder and error image and all disk caching enabled.
 */
package com.sydanix.corelib.widget.imagepicker.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydanix.corelib.R;

/**
 * 用 Glide 显示网络图片, path 为图片地址.
 */
public class GlideRemoteImageLoader implements ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
		Glide.with(context).load(path)
				.placeholder(R.drawable.imagepicker_default_image)
				.error(R.drawable.imagepicker_default_image)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}
}
