/*
 * Shows shopping coupons in a ListView, with a check mark for the selected coupon, the validity
 * period, the spending threshold and the amount subtracted. An expired coupon greys its amount.
 * When its row is inflated, each holder records the amount's original ColorStateList so a recycled
 * row can get it back.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Coupons;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:封装优惠券的控件
 */
public class CouponsAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor clears only this initial empty list before pointing the field at the
     * caller's list, which is then read by position.
     */
    private List<Coupons> list = new ArrayList<>();

    public CouponsAdapter(Context context, List<Coupons> couponsList) {
        this.list.clear();
        this.list = couponsList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Coupons coupons = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupons, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.moneyTV = (TextView) convertView.findViewById(R.id.tv_coupons_money);
            // The full ColorStateList is kept, not a single color, so restoring it also brings
            // back the colors the layout sets for each view state.
            viewHolder.moneyColors = viewHolder.moneyTV.getTextColors();
            viewHolder.fullTV = (TextView) convertView.findViewById(R.id.tv_coupons_full);
            viewHolder.dateTV = (TextView) convertView.findViewById(R.id.tv_coupons_date);
            viewHolder.checkedTV = (TextView) convertView.findViewById(R.id.tv_coupons_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the coupon is
        // selected.
        if (coupons.isChecked()) {
            viewHolder.checkedTV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkedTV.setVisibility(View.INVISIBLE);
        }
        //优惠券有效期
        viewHolder.dateTV.setText("有效期:" + coupons.getBeginDate() + "至" + coupons.getEndDate());
        // The threshold comes from getAmount and the shown amount from getSubtract, each passed
        // through format2Decimal.
        viewHolder.fullTV.setText("满" + MoneyUtil.format2Decimal(coupons.getAmount()) + "元可用");
        viewHolder.moneyTV.setText(context.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(coupons.getSubtract()));
        // Only an isExpire value of 1 greys the amount. Other values restore the layout's text
        // color.
        if (coupons.getIsExpire() == 1) {//优惠券已过期
            viewHolder.moneyTV.setTextColor(context.getResources().getColor(R.color.font_color_a8a8a8));
        } else {
            viewHolder.moneyTV.setTextColor(viewHolder.moneyColors);
        }
        return convertView;
    }

    /**
     * Also holds the amount's original colors, captured once when the row is inflated.
     */
    private class ViewHolder {
        private TextView moneyTV, fullTV, dateTV, checkedTV;
        private ColorStateList moneyColors;
    }


}
