/*
 * Lists order status entries in a ListView, each row showing the status title and its creation
 * time. The caller's list is held by reference and must not be null, since getCount reads its
 * size.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.OrderStatus;

import java.util.List;

public class FollowListAdapter extends BaseAdapter {
    private List<OrderStatus> statusList;
    private Context mContext;

    public FollowListAdapter(Context context, List<OrderStatus> statusList) {
        this.mContext = context;
        this.statusList = statusList;
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public Object getItem(int position) {
        return statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderStatus remark = statusList.get(position);
        ViewHolder viewHolder;
        // Inflation and view lookups happen once per row view; recycled views return their holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_follow, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.detailTV = (TextView) convertView.findViewById(R.id.tv_follow_detail);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.tv_follow_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every bind so a recycled row never keeps the previous entry's
        // text.
        viewHolder.detailTV.setText(remark.getTitle());
        viewHolder.timeTV.setText(remark.getCreateTime());

        return convertView;
    }

    private class ViewHolder {
        private TextView detailTV, timeTV;
    }
}
