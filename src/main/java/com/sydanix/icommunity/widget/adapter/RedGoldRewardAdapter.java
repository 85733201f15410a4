/*
 * Shows RedGoldReward entries in the wallet-detail row layout, reusing rows through a ViewHolder
 * stored in the view tag. The info text becomes the row content. The category decides the status
 * colour and the sign placed before the price flag and the amount formatted by MoneyUtil.
 * Categories 0 and 3 are shown as gains with an unchecked box; any other category is shown as a
 * deduction with the box checked.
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
import com.sydanix.icommunity.data.RedGoldReward;

import java.util.ArrayList;
import java.util.List;

public class RedGoldRewardAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list; changes to that list need
     * notifyDataSetChanged before they appear.
     */
    private List<RedGoldReward> items = new ArrayList<>();

    public RedGoldRewardAdapter(List<RedGoldReward> items, Context context) {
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
        RedGoldReward item = items.get(position);
        // Starts null and is assigned on both branches below, either from a new holder or from the
        // recycled row's tag.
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
        holder.contentTV.setText(item.getInfo());
        holder.timeTV.setText(item.getCreateTime());
        holder.statusTV.setText(item.getCategoryText());
        // Example: category 0 gives "+", the price flag and the formatted amount in color_theme,
        // while category 2 gives "-" in color_f34560. Each branch resets the checkbox, colour and
        // text so a reused row shows only the current item.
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
     * One holder per inflated row, attached as that row's tag.
     */
    private class ViewHolder {
        private TextView timeTV;
        private TextView contentTV;
        private CheckBox resultCB;
        private TextView statusTV;
    }
}
