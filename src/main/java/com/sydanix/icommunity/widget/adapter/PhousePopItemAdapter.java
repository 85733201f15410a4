/*
 * Fills a popup's list with strings, one item_phouse_pop row each, reusing recycled rows and
 * setting tv_phouse_pop_item to the string at the position.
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
 * The choices of a household-info popup, one text row each.
 */
public class PhousePopItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list;

    /**
     * Note the argument order, list first and context second; the list is held by reference.
     */
    public PhousePopItemAdapter(List<String> list, Context context) {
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
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the inflate is skipped for a recycled row; its text is always rewritten below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_phouse_pop, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_phouse_pop_item)).setText(list.get(position));
        return convertView;
    }
}
