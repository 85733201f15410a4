/*
 * Shows cash coupons in a ListView, with a check mark for the selected coupon, the level name, the
 * spending threshold and the discount amount. An unavailable coupon greys its amount and shows the
 * reason in the date field. Each holder records the amount's original color and the date text when
 * its row is inflated, so a recycled row can get them back when it next shows an available coupon.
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
import com.sydanix.icommunity.data.CashCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:封装代金券的控件
 */
public class CashCouponsAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor clears only this initial empty list before replacing it, so the caller's
     * list is left untouched.
     */
    private List<CashCoupon> list = new ArrayList<>();

    public CashCouponsAdapter(Context context, List<CashCoupon> couponsList) {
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
        CashCoupon cashCoupons = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupons, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.moneyTV = (TextView) convertView.findViewById(R.id.tv_coupons_money);
            viewHolder.fullTV = (TextView) convertView.findViewById(R.id.tv_coupons_full);
            viewHolder.dateTV = (TextView) convertView.findViewById(R.id.tv_coupons_date);
            viewHolder.checkedTV = (TextView) convertView.findViewById(R.id.tv_coupons_checked);
            viewHolder.levelTV = (TextView) convertView.findViewById(R.id.tv_coupons_level);
            // Read once, right after inflation and before any bind changes the view, so they keep
            // the layout's own color and date text.
            viewHolder.moneyColor = viewHolder.moneyTV.getCurrentTextColor();
            viewHolder.dateText = viewHolder.dateTV.getText();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (cashCoupons.isChecked()) {
            viewHolder.checkedTV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space, so rows keep the same layout whether or not
            // they are selected.
            viewHolder.checkedTV.setVisibility(View.INVISIBLE);
        }
        //显示代金券等级名
        viewHolder.levelTV.setText(cashCoupons.getName());
        // The threshold comes from getPer and the amount from getDiscount, each passed through
        // format2Decimal.
        viewHolder.fullTV.setText("满" + MoneyUtil.format2Decimal(cashCoupons.getPer()) + "元可用");
        viewHolder.moneyTV.setText(context.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(cashCoupons.getDiscount()));
        // Only an available value of 0 greys the amount and puts the reason in the date field. Any
        // other value restores the row's original color and date text.
        if (cashCoupons.getAvailable() == 0) {//代金券不可用
            viewHolder.moneyTV.setTextColor(context.getResources().getColor(R.color.font_color_a8a8a8));
            viewHolder.dateTV.setText("不可用原因:"+cashCoupons.getUnavailableReason());
        } else {
            viewHolder.moneyTV.setTextColor(viewHolder.moneyColor);
            viewHolder.dateTV.setText(viewHolder.dateText);
        }
        return convertView;
    }

    /**
     * Also holds the layout's original amount color and date text, used to restore rows for
     * available coupons.
     */
    private class ViewHolder {
        private TextView moneyTV, fullTV, dateTV,levelTV, checkedTV;
        private int moneyColor;
        private CharSequence dateText;
    }


}
