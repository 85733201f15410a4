/*
 * Lists group organisations in a ListView, each row showing a circular badge with the first
 * character of the name, next to the full name. Row views are cached in a ViewHolder kept as the
 * convert view's tag. The row's radio button is hidden on every bind, so the list only displays
 * names.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupOrg;
import com.sydanix.icommunity.widget.CircleTextView;

import java.util.ArrayList;
import java.util.List;

public class GroupOrgListAdapter extends BaseAdapter {
    private List<GroupOrg> groupOrgs = new ArrayList<>();
    private Context mContext;

    public GroupOrgListAdapter(Context mContext, List<GroupOrg> groupOrgs) {
        this.mContext = mContext;
        this.groupOrgs = groupOrgs;
    }

    @Override
    public int getCount() {
        return groupOrgs.size();
    }

    @Override
    public Object getItem(int position) {
        return groupOrgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        GroupOrg item = groupOrgs.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_org, parent, false);
            vh = new ViewHolder();
            vh.groupCTV = (CircleTextView) convertView.findViewById(R.id.ct_org);
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_org_name);
            vh.statusRB = (RadioButton) convertView.findViewById(R.id.rb_org_status);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Every badge uses the same blue; the colour does not depend on the item.
        vh.groupCTV.setBackgroundColor(mContext.getResources().getColor(R.color.btn_bg_blue_default));
        // The badge text is the first character of the name, so the name must be non-null and
        // non-empty, or this line throws.
        vh.groupCTV.setText(item.getName().substring(0, 1));
        vh.nameTV.setText(item.getName());
        // Hidden on every bind, so a recycled row never shows the button.
        vh.statusRB.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHolder {
        private CircleTextView groupCTV;
        private TextView nameTV;
        private RadioButton statusRB;
    }
}
