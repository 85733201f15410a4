/*
 * Backs a ListView with a list of Browse records, showing each record's time in an item_browsing
 * row.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Browse;

import java.util.List;

/**
 * Browsing history, one row per browsed day.
 */
public class BrowSingListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Browse> list;

    /**
     * The list is kept by reference, not copied, so after changing it the caller needs
     * notifyDataSetChanged to refresh the rows.
     */
    public BrowSingListAdapter(Context context, List<Browse> list) {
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
        // The id is just the position, so it shifts when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its time text is rewritten on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_browsing, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_browse_time)).setText(list.get(position).getTime());
        return convertView;
    }
}
