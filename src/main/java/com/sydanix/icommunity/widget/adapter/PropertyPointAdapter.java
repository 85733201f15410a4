/*
 * Shows a list of PropertyPoint entries in the same wallet-detail row layout as the amount
 * adapters, reusing rows through a ViewHolder stored in the view tag. Each row gets content, time
 * and type text, and the category decides the sign, checkbox state and status colour. Points are
 * printed after the sign as they are, with no price flag and no MoneyUtil formatting.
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
import com.sydanix.icommunity.data.PropertyPoint;

import java.util.ArrayList;
import java.util.List;

public class PropertyPointAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The constructor swaps in the caller's list and holds it by reference; null input fails on
     * the first getCount.
     */
    private List<PropertyPoint> items = new ArrayList<>();

    public PropertyPointAdapter(List<PropertyPoint> items, Context context) {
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
        // Ids equal positions and carry no identity across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropertyPoint item = items.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .item_wallet_detail, parent, false);
            holder = new ViewHolder();

            holder.contentTV = (TextView) convertView.findViewById(R.id
                    .tv_wallet_detail_content);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_wallet_detail_time);
            holder.resultCB = (CheckBox) convertView.findViewById(R.id.cb_wallet_detail);
            holder.statusTV = (TextView) convertView.findViewById(R.id.tv_wallet_detail_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.contentTV.setText(item.getContent());
        holder.timeTV.setText(item.getCreateTime());
        // The status label comes from the type text, but the sign below comes from the category,
        // so the two fields are read independently.
        holder.statusTV.setText(item.getTypeText());
        // Categories 0, 1 and 2 add points and any other category subtracts. For example, category
        // 5 with 30 points shows "-30", checked, in the color_f34560 colour.
        if (item.getCategory() == 0 || item.getCategory() == 1 || item.getCategory() == 2) {
            holder.resultCB.setChecked(false);
            holder.statusTV.setTextColor(mContext.getResources().getColor(R.color
                    .color_theme));
            holder.resultCB.setText("+"+item.getPoint());
        } else {
            holder.resultCB.setChecked(true);
            holder.statusTV.setTextColor(mContext.getResources().getColor(R.color.color_f34560));
            holder.resultCB.setText("-"+item.getPoint());
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView timeTV;
        private TextView contentTV;
        private CheckBox resultCB;
        private TextView statusTV;
    }
}
