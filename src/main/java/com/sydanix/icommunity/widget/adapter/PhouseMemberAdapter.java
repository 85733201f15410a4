/*
 * Lists Pmember entries in a ListView, each row showing the member's name, phone and two check
 * boxes for authorization status. Rows are recycled through a ViewHolder, and the status text sets
 * the state of both boxes.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Pmember;

import java.util.ArrayList;
import java.util.List;

public class PhouseMemberAdapter extends BaseAdapter {
    private Context mContext;
    private List<Pmember> pmembers = new ArrayList<Pmember>();

    /**
     * Keeps the caller's list directly, replacing the empty list from the field initializer.
     */
    public PhouseMemberAdapter(Context mContext, List<Pmember> pmembers) {
        this.mContext = mContext;
        this.pmembers = pmembers;
    }

    @Override
    public int getCount() {
        return pmembers.size();
    }

    @Override
    public Object getItem(int position) {
        return pmembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pmember pmember = pmembers.get(position);
        ViewHolder holder = null;
        // Inflates and caches the four child views only when no recycled row is offered. Otherwise
        // they come back from the tag.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_phouse_member, parent,
                            false);
            holder = new ViewHolder();
            holder.statusCB = (CheckBox) convertView.findViewById(R.id.cb_member_status);
            holder.flagCB = (CheckBox) convertView.findViewById(R.id.cb_member_flag);
            holder.nameTV = (TextView) convertView.findViewById(R.id.cb_member_name);
            holder.phoneTV = (TextView) convertView.findViewById(R.id.cb_member_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTV.setText(pmember.getName());
        holder.phoneTV.setText(pmember.getUserPhone());
        // The status text is compared with two fixed labels. Only the first checks both boxes, and
        // the second or any other text leaves both unchecked. statusCB shows the text in every
        // case. getAuthStatusText must not be null, since equals is called on it.
        if (pmember.getAuthStatusText().equals("已认证")) {
            holder.statusCB.setChecked(true);
            holder.statusCB.setText(pmember.getAuthStatusText());
            holder.flagCB.setChecked(true);
        } else if (pmember.getAuthStatusText().equals("未认证")) {
            holder.statusCB.setChecked(false);
            holder.statusCB.setText(pmember.getAuthStatusText());
            holder.flagCB.setChecked(false);
        } else {
            holder.statusCB.setChecked(false);
            holder.statusCB.setText(pmember.getAuthStatusText());
            holder.flagCB.setChecked(false);
        }
        return convertView;
    }

    private class ViewHolder {
        private CheckBox statusCB;
        private CheckBox flagCB;
        private TextView nameTV;
        private TextView phoneTV;
    }
}
