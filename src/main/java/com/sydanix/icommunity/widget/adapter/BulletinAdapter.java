/*
 * Shows a list of Bulletin records in a ListView, one item_manager_bulletin row each. getView
 * inflates a row only when no recycled row is offered, caches its three TextViews in a ViewHolder
 * stored as the row's tag, and on every call rewrites title, text and edit time from the bulletin
 * at that position.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Bulletin;

import java.util.List;

/**
 * Community bulletins: title, text and edit time.
 */
public class BulletinAdapter extends BaseAdapter {
    private Context mContext;
    private List<Bulletin> list;

    public BulletinAdapter(Context context, List<Bulletin> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bulletin item = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manager_bulletin, parent, false);
            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.tv_bulletin_title);
            holder.contentTV = (TextView) convertView.findViewById(R.id.tv_bulletin_content);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_bulletin_time);
            // The tag is how a recycled row hands back its holder below, so findViewById runs only
            // once per inflated row.
            convertView.setTag(holder);
        } else {
            // Assumes every row passed back was made here, so its tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set each time, so no text from the row's previous bulletin is left
        // behind.
        holder.titleTV.setText(item.getTitle());
        holder.contentTV.setText(item.getTextContent());
        holder.timeTV.setText(item.getEditTime());
        return convertView;
    }

    private class ViewHolder {
        private TextView titleTV, contentTV, timeTV;
    }
}
