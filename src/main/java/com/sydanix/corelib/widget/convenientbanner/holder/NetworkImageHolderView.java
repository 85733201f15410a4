/*
 * Makes one centre-cropped ImageView per banner page and has Universal Image Loader's shared
 * instance load the page's URL string into it.
 */
package com.sydanix.corelib.widget.convenientbanner.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A banner page showing the image at a URL.
 */
public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // Stored so UpdateUI, called after createView, has a view to fill.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        ImageLoader.getInstance().displayImage(data, imageView);
    }
}
