/*
 * Adapts a list of image URLs to pages. Each holder is a bare ImageView built in code and cropped
 * to fill. Binding hands the URL at that position to the shared Universal Image Loader instance,
 * which loads and shows it.
 */
package com.sydanix.icommunity.widget.photoBanner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pages of a BannerLayout: one picture per URL, each page 70% of the banner's width.
 */
public class WebBannerAdapter extends RecyclerView.Adapter<WebBannerAdapter.ImageHolder> {
    private final Context context;
    private final List<String> urlList;

    public WebBannerAdapter(Context context, List<String> urlList) {
        this.context = context;
        this.urlList = urlList;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The width comes from the parent's width when the holder is created. For example, a 1000
        // px parent gives 700 px pages, and OverFlyingLayoutManager then spaces them 560 px apart.
        imageView.setLayoutParams(new RecyclerView.LayoutParams((int) (parent.getWidth() * 0.7f),
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Holders are reused, so each bind points the same ImageView at a new URL.
        ImageLoader.getInstance().displayImage(urlList.get(position), holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return urlList == null ? 0 : urlList.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
