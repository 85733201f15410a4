/*
 * Fills list rows with group-buy entries, reusing each row's views through a ViewHolder stored in
 * the row's tag. Each row shows the store icon, the name, and a line holding the begin and end
 * times and the number of people needed to form the group.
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
import com.sydanix.icommunity.data.GroupBuy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    private Context mContext;
    private List<GroupBuy> groups = new ArrayList<>();

    public GroupAdapter(Context context, List<GroupBuy> groups, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        this.mContext = context;
        this.groups = groups;
        this.imageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;

    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the item id, so ids are stable only while the list keeps its
        // order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        GroupBuy groupBuy = groups.get(i);

        // A new row is inflated and its child views looked up only when no recycled view is given.
        // Otherwise the views are taken from the saved holder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_today, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.infoTV = (TextView) view.findViewById(R.id.tv_group_info);
            viewHolder.nameTV = (TextView) view.findViewById(R.id.tv_store_name);
            viewHolder.groupIV = (ImageView) view.findViewById(R.id.iv_group_store);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The icon is loaded on every call, because a reused row may still show the previous
        // entry's image.
        imageLoader.displayImage(groupBuy.getIconUrl(), viewHolder.groupIV, displayImageOptions);
        viewHolder.nameTV.setText(groupBuy.getName());
        // Joins the begin and end times with a dash, then appends the numberLimit value followed
        // by "人成团".
        viewHolder.infoTV.setText("拼团时间:\b\b" + groupBuy.getBeginTime() + "-" + groupBuy.getEndTime() + "\b\b\b\b" + groupBuy.getNumberLimit() + "人成团");

        return view;
    }

    private class ViewHolder {
        private ImageView groupIV;
        private TextView infoTV;
        private TextView nameTV;
    }
}
