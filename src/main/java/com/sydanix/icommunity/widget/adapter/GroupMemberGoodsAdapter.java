/*
 * Lists GroupGoods records in a ListView using item_group_member_goods rows. getView creates a row
 * and a ViewHolder for its three TextViews only when no recycled row is given, and keeps the
 * holder in the row's tag. On every call it then writes the name, price and quantity of the goods
 * at that position.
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
import com.sydanix.icommunity.data.GroupGoods;

import java.util.List;

/**
 * The goods one group member bought: name, price and quantity.
 */
public class GroupMemberGoodsAdapter extends BaseAdapter {
    private List<GroupGoods> items;
    private Context mContext;

    /**
     * The list comes before the context here, and it is held by reference, so changes need
     * notifyDataSetChanged.
     */
    public GroupMemberGoodsAdapter(List<GroupGoods> items, Context context) {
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
        GroupGoods goods = items.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_member_goods, parent, false);
            vh = new ViewHolder();
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_member_goods_name);
            vh.priceTV = (TextView) convertView.findViewById(R.id.tv_member_goods_price);
            vh.numTV = (TextView) convertView.findViewById(R.id.tv_member_goods_num);
            // Storing the holder as the tag lets later calls for a recycled row skip the three
            // lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameTV.setText(goods.getGoodsName());
        // The price goes through MoneyUtil.format2Decimal and is prefixed with "¥"; no other
        // conversion is done here.
        vh.priceTV.setText("¥" + MoneyUtil.format2Decimal(goods.getGoodsPrice()));
        // A quantity of 3 shows as "X3".
        vh.numTV.setText("X" + goods.getQuantity());
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV, priceTV, numTV;
    }
}
