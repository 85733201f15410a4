/*
 * Shows RepairItem records in a ListView, one item_repair_item row each, writing each item's name
 * into tv_repair_item_name.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RepairItem;

import java.util.List;

/**
 * Repair categories by name. RepairCategoryActivity reads the picked name back from
 * tv_repair_item_name.
 */
public class RepairItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<RepairItem> list;

    public RepairItemAdapter(List<RepairItem> list, Context context) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // getCount and getItem read the list held by reference, so updates to it need
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are kept, but the name is rewritten on every call, so text read back
            // from a row matches the item now shown in it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_repair_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_repair_item_name)).setText(list.get(position).getName());
        return convertView;
    }
}
