/*
 * Shows UserCardRecord entries in item_use_card_record rows of a ListView. The caller supplies the
 * ImageLoader and DisplayImageOptions, so how icons load and cache is set outside this class.
 * getView creates a row and a ViewHolder for its five views only when no recycled row is offered,
 * and keeps the holder as the row's tag. On each call it then loads the icon and rewrites the text
 * fields.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserCardRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Card use records: card icon and name, the store, how much was used and when.
 */
public class UseCardRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserCardRecord> list;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    /**
     * The loader and options are used as given and are not configured here.
     */
    public UseCardRecordAdapter(Context context, List<UserCardRecord> list, ImageLoader imageLoader,
                                DisplayImageOptions imageOptions) {
        this.mContext = context;
        this.list = list;
        this.mImageLoader = imageLoader;
        this.mImageOptions = imageOptions;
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
        UserCardRecord record = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_use_card_record, parent, false);
            holder = new ViewHolder();
            holder.cardIV = (ImageView) convertView.findViewById(R.id.iv_use_card);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_use_card_name);
            holder.storeTV = (TextView) convertView.findViewById(R.id.tv_use_card_store);
            holder.numTV = (TextView) convertView.findViewById(R.id.tv_use_card_num);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_use_card_time);
            // Storing the holder as the tag lets later calls skip the five findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon is requested on every bind, so a recycled row does not keep the previous
        // record's image source.
        mImageLoader.displayImage(record.getIconUrl(), holder.cardIV, mImageOptions);
        holder.nameTV.setText(record.getName());
        holder.storeTV.setText(record.getStoreName());
        // For example, 2 of a card counted in 次 shows "-2次".
        holder.numTV.setText("-" + record.getQuantity() + record.getUnit());
        // The creation time is shown as the record supplies it, with no formatting here.
        holder.timeTV.setText(record.getCreateTime());
        return convertView;
    }

    private class ViewHolder {
        private ImageView cardIV;
        private TextView nameTV, storeTV, numTV, timeTV;
    }
}
