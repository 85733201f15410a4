/*
 * Turns a list of PropertyAmount entries into rows of the shared wallet-detail layout for an
 * AdapterView such as a ListView. getView reuses a recycled row through a ViewHolder kept in the
 * view tag, fills in content, time and category text, then uses the category to pick the sign,
 * checkbox state and status colour. Categories 0 and 3 are shown as income and every other
 * category as expense. The list is held by reference, so changes the caller makes appear once the
 * adapter is notified.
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
import com.sydanix.icommunity.data.PropertyAmount;

import java.util.ArrayList;
import java.util.List;

public class PropertyAmountAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list; a null list makes getCount and getView
     * throw NullPointerException.
     */
    private List<PropertyAmount> items = new ArrayList<>();

    public PropertyAmountAdapter(List<PropertyAmount> items, Context context) {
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
        // Row ids are positions, so they shift when items are reordered or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropertyAmount item = items.get(position);
        ViewHolder holder = null;
        // Child views are looked up only after a fresh inflate; a recycled row gets its holder
        // back from the tag set below.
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
        holder.statusTV.setText(item.getCategoryText());
        // Example: category 3 takes the plus branch and shows "+", the price flag string and the
        // amount from MoneyUtil.format2Decimal, while category 1 or 2 takes the minus branch. Both
        // branches set checked state, colour and text, so a recycled row never keeps the previous
        // item's look.
        if (item.getCategory()==0||item.getCategory()==3) {
            holder.resultCB.setChecked(false);
            holder.statusTV.setTextColor(mContext.getResources().getColor(R.color.color_theme));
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
     * Caches the four child views of one row so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private TextView timeTV;
        private TextView contentTV;
        private CheckBox resultCB;
        private TextView statusTV;
    }
}
