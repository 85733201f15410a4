/*
 * Lists submitted reports, each showing the creator's round avatar, a category, a title line and
 * the creation time. The avatar is loaded through the shared ImageLoader, and ic_empty_contact
 * appears when the URL is empty or loading fails. A submit type of 1 replaces both the category
 * and the title with fixed labels. Any other submit type shows the report's category text and
 * content. Views are recycled through a tag-stored ViewHolder.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Preport;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PreportAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    private List<Preport> items = new ArrayList<>();

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    
    public PreportAdapter(List<Preport> items, Context context){
        this.items = items;
        this.mContext = context;

        mImageLoader = ImageLoader.getInstance();
        // Empty or failed avatar URLs fall back to ic_empty_contact, and loaded bitmaps use two
        // bytes per pixel.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;

        // Read before the view is inflated or reused; an out-of-range position throws here.
        Preport item = items.get(position);
        if(contentView == null){
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_property_advice, parent, false);
            holder = new ViewHolder();
            holder.titleTV = (TextView) contentView.findViewById(R.id.tv_padvice_title);
            holder.creatorCIV = (CircleImageView) contentView.findViewById(R.id.civ_user);
            holder.categoryTV = (TextView) contentView.findViewById(R.id.tv_padvice_category);
            holder.timeTV = (TextView) contentView.findViewById(R.id.tv_padvice_time);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        mImageLoader.displayImage(item.getIconUrl(), holder.creatorCIV, mImageOptions);
        // Submit type 1 gets a fixed category label instead of the report's category text; every
        // other value uses getCategoryText.
        if (item.getSubmitType() == 1) {
            holder.categoryTV.setText("语音");
        } else {
            holder.categoryTV.setText(item.getCategoryText());
        }
        // The same submit-type check picks a fixed title instead of the report's content.
        holder.titleTV.setText(item.getSubmitType() == 1 ? "语音内容" : item.getContent());
        holder.timeTV.setText(item.getCreateTime());

        return contentView;
    }

    /**
     * Holds the four views that getView fills, found once per inflated row.
     */
    private class ViewHolder{
        private TextView titleTV;
        private CircleImageView creatorCIV;
        private TextView categoryTV;
        private TextView timeTV;
    }
}
