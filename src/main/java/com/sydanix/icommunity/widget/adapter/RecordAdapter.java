/*
 * Shows TradeRecord entries in the shared wallet-detail row, reusing rows through a ViewHolder in
 * the view tag. Each row gets name, time and status text. Only status 4 is treated as a credit;
 * every other status is drawn as a debit with a minus sign, a checked box and the color_f34560
 * status colour. Amounts carry the price flag string and go through MoneyUtil.format2Decimal.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TradeRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The constructor overwrites this with the caller's list and holds it by reference.
     */
    private List<TradeRecord> items = new ArrayList<>();

    public RecordAdapter(List<TradeRecord> items, Context context) {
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
        // Ids equal positions, so they carry no identity across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeRecord item = items.get(position);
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
        holder.contentTV.setText(item.getName());
        holder.timeTV.setText(item.getCreateTime());
        holder.statusTV.setText(item.getStatusText());
        // Example: status 4 shows "+" with the price flag and amount, unchecked, in color_theme,
        // while status 0 or 3 falls to the minus branch. Both branches set all three properties,
        // so recycled rows carry no stale state.
        if (item.getStatus() == 4) {
            holder.resultCB.setChecked(false);
            holder.statusTV.setTextColor(mContext.getResources().getColor(R.color
                    .color_theme));
            holder.resultCB.setText("+"+mContext.getResources().getString(R.string.price_flag)
                    +MoneyUtil.format2Decimal(item.getAmount()));
        } else {
            holder.resultCB.setChecked(true);
            holder.statusTV.setTextColor(mContext.getResources().getColor(R.color.color_f34560));
            holder.resultCB.setText("-"+mContext.getResources().getString(R.string.price_flag)
                    +MoneyUtil.format2Decimal(item.getAmount()));
        }

        return convertView;
    }

    /**
     * Holds the row's four child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView timeTV;
        private TextView contentTV;
        private CheckBox resultCB;
        private TextView statusTV;
    }
}
