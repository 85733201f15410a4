/*
 * Shows the caller's Discovery list in a list view, one row per article, and reuses row views
 * through a ViewHolder kept in the tag. Covers load asynchronously through the shared ImageLoader
 * with one set of options built in the constructor. Title, overview and creation time are set as
 * plain text on each bind. The adapter reads the caller's list directly, so changes show only
 * after notifyDataSetChanged.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Discovery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Articles of a topic: cover, title, overview and time.
 */
public class ArticleAdapter extends BaseAdapter {
    private Context mContext;
    private List<Discovery> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public ArticleAdapter(Context context, List<Discovery> list) {
        this.mContext = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        // Options shared by every row: empty or failed URLs show the placeholder. Bitmaps are
        // scaled to the target size in RGB_565, which uses 2 bytes a pixel and has no alpha. They
        // are cached in memory and on disk, so scrolling back reuses them.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Discovery article = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_article, parent, false);
            holder = new ViewHolder();
            holder.coverIV = (ImageView) convertView.findViewById(R.id.iv_article_cover);
            holder.titleTV = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.overviewTV = (TextView) convertView.findViewById(R.id.tv_article_overview);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_article_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, including recycled rows; ImageLoader ties the request to the
        // ImageView, so a reused row ends up with its new cover rather than an older one.
        imageLoader.displayImage(article.getCover(), holder.coverIV, imageOptions);
        holder.titleTV.setText(article.getTitle());
        holder.overviewTV.setText(article.getOverview());
        holder.timeTV.setText(article.getCreateTime());
        return convertView;
    }

    private class ViewHolder {
        private ImageView coverIV;
        private TextView titleTV, overviewTV, timeTV;
    }
}
