/*
 * Shows a list of strings in a ListView, one item_default row each, reusing any recycled row and
 * rewriting its tv_default_name text on each call.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;

import java.util.List;

/**
 * One plain text row per string.
 */
public class DefaultAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list;

    /**
     * The list is held by reference, not copied; call notifyDataSetChanged after changing it.
     */
    public DefaultAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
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
        // Row ids equal positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_default_name)).setText(list.get(position));
        return convertView;
    }
}
