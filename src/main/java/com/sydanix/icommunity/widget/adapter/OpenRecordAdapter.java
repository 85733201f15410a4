/*
 * Shows one row per Record with its device name, creation time and a message line about who the
 * record belongs to. The record's category chooses the message: 1 gives a visitor ("访客") name and
 * phone, 0 gives a resident ("住户") name and phone, and 2 gives a property staff ("物业") name and
 * phone. Rows reuse views through a tag-held ViewHolder.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Record;

import java.util.ArrayList;
import java.util.List;

public class OpenRecordAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's, so the adapter reads the caller's list
     * directly.
     */
    private List<Record> list = new ArrayList<>();
    private Context mContext;


    public OpenRecordAdapter(List<Record> list, Context context) {
        this.list = list;
        this.mContext = context;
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
        // The record is fetched before the view is set up, so position must be within the list.
        Record record = list.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, parent, false);

            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_record_time);
            holder.msgTV = (TextView) convertView.findViewById(R.id.tv_opener_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTV.setText(record.getDeviceName());
        holder.timeTV.setText(record.getCreateTime());
        // With category 2, for example, the line reads "物业:" then the property user's name, a
        // space and the phone. A category outside 0 to 2 leaves msgTV untouched, so a recycled row
        // keeps the text it showed before.
        if (record.getCategory() == 1)
            holder.msgTV.setText("访客:" + record.getVisitorName() + " " + record.getVisitorPhone());
        else if (record.getCategory() == 0)
            holder.msgTV.setText("住户:" + record.getHouseholdName() + " " + record.getHouseholdPhone());
        else if (record.getCategory() == 2)
            holder.msgTV.setText("物业:" + record.getPropertyUserName() + " " + record.getPropertyUserPhone());

        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV, timeTV, msgTV;
    }
}
