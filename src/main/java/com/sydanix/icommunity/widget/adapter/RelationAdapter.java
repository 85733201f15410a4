/*
 * Lists Relation contacts with a circular avatar, a display name and a masked phone number,
 * reusing rows through a ViewHolder kept in the view tag. The name is the remark when one is set
 * and the user nickname otherwise. Avatars load asynchronously through the ImageLoader and options
 * supplied by the caller. The item list can be swapped through setItems.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Relation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RelationAdapter extends BaseAdapter{

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private Context mContext;

    private List<Relation> items = new ArrayList<>();

    public RelationAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, List<Relation> list) {
        this.items = list;
        this.mContext = context;
        this.mImageLoader = imageLoader;
        this.mImageOptions = options;
    }

    public List<Relation> getItems() {
        return items;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards so the view re-reads
     * getCount and its rows.
     */
    public void setItems(List<Relation> items) {
        this.items = items;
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
        // Ids are positions and change whenever the list is swapped or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Relation relation = items.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .item_relation, parent, false);
            holder = new ViewHolder();

            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_item_relation_name);
            holder.phoneTV = (TextView) convertView.findViewById(R.id.tv_item_relation_phone);
            holder.relationCIV = (CircleImageView)
                    convertView.findViewById(R.id.icv_item_relation);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // TextUtils.isEmpty treats both null and "" as no remark, so either case falls back to the
        // nickname.
        if (!TextUtils.isEmpty(relation.getRemark())) {
            holder.nameTV.setText(relation.getRemark());
        } else {
            holder.nameTV.setText(relation.getUserNickname());
        }
        // Shows seven asterisks and characters 7 to 10 of the trimmed phone, so an 11-digit number
        // reveals its last four digits. The phone must be non-null and at least 11 characters long
        // after trimming, or substring throws StringIndexOutOfBoundsException.
        holder.phoneTV.setText("*******" + relation.getUserPhone().trim().substring(7, 11));
        // Runs on every bind, so a recycled row's avatar is pointed at the current user's URL.
        mImageLoader.displayImage(relation.getUserIconUrl(), holder.relationCIV,
                mImageOptions);

        return convertView;
    }

    private class ViewHolder {
        private CircleImageView relationCIV;
        private TextView nameTV;
        private TextView phoneTV;
    }
}
