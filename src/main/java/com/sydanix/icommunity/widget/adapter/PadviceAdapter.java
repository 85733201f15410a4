/*
 * Feeds a list of Padvice entries to a ListView, one row per entry with the submitter's circular
 * icon, a category label, a title and a creation time. Rows are recycled through a ViewHolder, and
 * the icon is loaded by Universal Image Loader using one set of display options built in the
 * constructor.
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
import com.sydanix.icommunity.data.Padvice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PadviceAdapter extends BaseAdapter {
    private List<Padvice> items = new ArrayList<Padvice>();

    private Context mContext;

    /**
     * The shared ImageLoader singleton, which must be initialized before displayImage is called.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public PadviceAdapter(List<Padvice> items, Context context) {
        this.items = items;
        this.mContext = context;
        mImageLoader = ImageLoader.getInstance();
        // Built once and reused for every row. An empty or failed URL shows ic_empty_contact, and
        // images are decoded as RGB_565 with an integer sample size. Results are cached in memory
        // and on disk.
        mImageOptions =
                new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_contact)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .showImageOnFail(R.mipmap.ic_empty_contact)
                        .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                        .cacheOnDisk(true).build();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the entry by position, so the position must be within the items list.
        Padvice item = items.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_property_advice, parent,
                            false);
            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.tv_padvice_title);
            holder.creatorCIV = (CircleImageView) convertView.findViewById(R.id.civ_user);
            holder.categoryTV = (TextView) convertView.findViewById(R.id.tv_padvice_category);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_padvice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called on every bind so a recycled row's icon is pointed at this entry's URL instead of
        // keeping the previous picture.
        mImageLoader.displayImage(item.getIconUrl(), holder.creatorCIV, mImageOptions);
        // Submit type 1 replaces both the category and the title with fixed labels. Any other type
        // shows the entry's own category text and content.
        if (item.getSubmitType() == 1) {
            holder.categoryTV.setText("语音");
        } else {
            holder.categoryTV.setText(item.getCategoryText());
        }
        holder.titleTV.setText(item.getSubmitType() == 1 ? "语音内容" : item.getContent());
        holder.timeTV.setText(item.getCreateTime());
        return convertView;
    }

    private class ViewHolder {
        private TextView titleTV;
        private TextView categoryTV;
        private TextView timeTV;
        private CircleImageView creatorCIV;
    }
}
