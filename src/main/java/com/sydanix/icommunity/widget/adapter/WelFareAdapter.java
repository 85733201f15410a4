/*
 * Shows TradeRecord entries in item_welfare rows of a ListView. getView inflates a row and caches
 * its four TextViews in a ViewHolder tag only when no recycled row is offered. On each call it
 * then writes the name, creation time, status text and amount.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TradeRecord;

import java.util.List;

/**
 * Welfare records: name, time, status text and amount.
 */
public class WelFareAdapter extends BaseAdapter {
    private List<TradeRecord> items;
    private Context mContext;

    /**
     * The context serves both inflation and reading the price_flag string.
     */
    public WelFareAdapter(List<TradeRecord> items, Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeRecord item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_welfare, parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_welfare_name);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_welfare_time);
            holder.statusTV = (TextView) convertView.findViewById(R.id.tv_welfare_status);
            holder.amountTV = (TextView) convertView.findViewById(R.id.tv_welfare_amount);
            // Kept as the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTV.setText(item.getName());
        holder.timeTV.setText(item.getCreateTime());
        holder.statusTV.setText(item.getStatusText());
        // The amount is the price_flag string followed by MoneyUtil.format2Decimal of the raw
        // amount; no sign is added here, so any sign comes only from the formatted value.
        holder.amountTV.setText(mContext.getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(item.getAmount()));
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV, timeTV, statusTV, amountTV;
    }
}
