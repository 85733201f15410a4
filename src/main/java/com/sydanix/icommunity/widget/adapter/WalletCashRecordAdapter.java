/*
 * Shows CashRecord entries in item_cash_record rows of a ListView. getView creates a row and
 * caches its three TextViews in a ViewHolder tag only when no recycled row is given. On each call
 * it then writes the name, creation time and a signed amount built from the record.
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
import com.sydanix.icommunity.data.CashRecord;

import java.util.List;

/**
 * Cash coupon records of the wallet: what moved the balance, when, and by how much.
 */
public class WalletCashRecordAdapter extends BaseAdapter {
    private List<CashRecord> items;
    private Context mContext;

    /**
     * The list is held by reference, and the context is also used to read string resources in
     * getView.
     */
    public WalletCashRecordAdapter(List<CashRecord> items, Context context) {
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
        CashRecord item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash_record, parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_cash_record_name);
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_cash_record_time);
            holder.amountTV = (TextView) convertView.findViewById(R.id.tv_cash_record_amount);
            // The tag lets a recycled row hand back its holder instead of repeating the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each call, so a recycled row keeps nothing from its earlier
        // record; for the amount, zero is not below zero and so gets "+".
        holder.nameTV.setText(item.getName());
        holder.timeTV.setText(item.getCreateTime());
        // The amount is in cents and carries its own sign: -500 shows "-¥5.00", 500 "+¥5.00".
        holder.amountTV.setText((item.getAmount() < 0 ? "-" : "+")
                + mContext.getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(Math.abs(item.getAmount())));
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV, timeTV, amountTV;
    }
}
