/*
 * Binds Pbulletin entries to list rows showing title, text content, category, edit time, view and
 * evaluation counts, and a stop marker. Rows are recycled through a ViewHolder stored as the
 * view's tag. Each bind rewrites every field, so nothing carries over from the row's previous
 * item.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Pbulletin;

import java.util.ArrayList;
import java.util.List;

public class PbulletinAdapter extends BaseAdapter {
    private List<Pbulletin> items = new ArrayList<Pbulletin>();

    private Context mContext;

    /**
     * Keeps the caller's list reference, so later changes to that list show once the adapter is
     * notified.
     */
    public PbulletinAdapter(List<Pbulletin> items, Context context) {
        this.items = items;
        this.mContext = context;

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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pbulletin item = items.get(position);
        ViewHolder holder = null;
        // Inflates a new row only when no recycled view is offered. The seven child views are
        // looked up once and kept in the holder.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_property_bulletin, parent,
                            false);
            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.tv_pbulletin_title);
            holder.contentTV = (TextView) convertView.findViewById(R.id.tv_pbulletin_content);
            holder.categoryTV = (TextView) convertView.findViewById(R.id.tv_bulletin_category);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_pbulletin_time);
            holder.seeTV = (TextView) convertView.findViewById(R.id.tv_pbulletin_see);
            holder.evaTV = (TextView) convertView.findViewById(R.id.tv_bulletin_eva);
            holder.stopTV = (TextView) convertView.findViewById(R.id.tv_stop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTV.setText(item.getTitle());
        holder.contentTV.setText(item.getTextContent());
        holder.categoryTV.setText(item.getCategoryText());
        holder.timeTV.setText(item.getEditTime());
        // The browse and evaluation counts can be null. Null shows "0", and any other value shows
        // its string form, so 12 becomes "12".
        holder.seeTV.setText(item.getBrowsed() == null ? "0" : item.getBrowsed() + "");
        holder.evaTV.setText(item.getEvaluated() == null ? "0" : item.getEvaluated() + "");
        // The stop marker is visible only when isStop is non-null and equals 1. The null check
        // comes first because comparing a null Integer with 1 would unbox it and throw.
        if (item.getIsStop() != null) {
            if (item.getIsStop() == 1) {
                holder.stopTV.setVisibility(View.VISIBLE);
            } else {
                holder.stopTV.setVisibility(View.GONE);
            }
        } else {
            holder.stopTV.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView titleTV;
        private TextView categoryTV;
        private TextView contentTV;
        private TextView timeTV;
        private TextView seeTV;
        private TextView evaTV;
        private TextView stopTV;
    }
}
