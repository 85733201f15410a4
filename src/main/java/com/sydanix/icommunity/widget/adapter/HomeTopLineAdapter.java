/*
 * Shows a list of HomeFunc entries as item_home_func_top_health_age rows with a cover, a title, an
 * overview and a creation time. The time is written only when the adapter was built with showTime.
 * Rows are recycled through a ViewHolder kept in each view's tag. Each getView call reloads the
 * cover through the shared ImageLoader and sets the texts for its position.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.HomeFunc;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HomeTopLineAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeFunc> items = new ArrayList<>();
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Fixed at construction and checked on every getView call.
     */
    private boolean showTime = false;

    public HomeTopLineAdapter(List<HomeFunc> items, Context context, boolean showTime) {
        this.items = items;
        mContext = context;
        this.showTime = showTime;

        mImageLoader = ImageLoader.getInstance();
        // Covers are down-sampled by whole-number factors, decoded as RGB_565 and cached in memory
        // and on disk. An empty or failed URI shows ic_empty_img.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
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
        HomeFunc func = items.get(position);
        ViewHolder vh = null;

        // The four child views are looked up once per new row; recycled rows take them back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_home_func_top_health_age, parent, false);
            vh = new ViewHolder();
            vh.dataMIV = (ManeImageView) convertView
                    .findViewById(R.id.miv_data_icon);
            vh.titleTV = (TextView) convertView
                    .findViewById(R.id.tv_data_title);
            vh.timeTV = (TextView) convertView.findViewById(R.id.tv_data_time);
            vh.infoTV = (TextView) convertView
                    .findViewById(R.id.tv_data_content);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        mImageLoader.displayImage(func.getCover(), vh.dataMIV, mImageOptions);
        vh.titleTV.setText(func.getTitle());
        vh.infoTV.setText(func.getOverview());
        // Only the time depends on the flag; the cover, title and overview are written on every
        // call.
        if (showTime)
            vh.timeTV.setText(func.getCreateTime());

        return convertView;
    }

    private class ViewHolder {
        private ManeImageView dataMIV;
        private TextView titleTV;
        private TextView timeTV;
        private TextView infoTV;
    }
}
