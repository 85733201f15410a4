/*
 * Lists Repair requests in the item_property_repair row, reusing rows through a ViewHolder kept in
 * the view tag. Submissions of type 1 get fixed title and type labels in place of their own text,
 * and all others show their content and item name. Every row shows the creation time.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Repair;

import java.util.ArrayList;
import java.util.List;

public class PropertyRepairAdapter extends BaseAdapter{

    private Context context;
    private List<Repair> list = new ArrayList<>();

    public PropertyRepairAdapter(Context context, List<Repair> list) {
        // clear() runs on the field's own initial empty list before it is replaced, so the
        // caller's list is never emptied.
        this.list.clear();
        this.list = list;
        this.context = context;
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
        Repair repair = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .item_property_repair, parent, false);
            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.tv_repair_title);
            holder.styleTV = (TextView) convertView.findViewById(R.id.tv_repair_style);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_repair_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Submit type 1 gets fixed labels. Any other value, 0 included, shows the content and
        // "维修类型  " followed by the item name.
        if (repair.getSubmitType()==1) {
            holder.titleTV.setText("语音消息");
            holder.styleTV.setText("维修类型  语音");
        } else {
            holder.titleTV.setText(repair.getContent());
            holder.styleTV.setText("维修类型  "+repair.getItemName());
        }
        // The time is set outside the branch, so both kinds of row refresh it when reused.
        holder.timeTV.setText(repair.getCreateTime());

        return convertView;
    }

    private class ViewHolder {
        private TextView titleTV;
        private TextView styleTV;
        private TextView timeTV;
    }
}
