/*
 * Shows discount rules in a ListView, one row per CashRule with its fee range and discount rate
 * text. Recycled rows reuse their views through a holder kept in the row's tag.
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
import com.sydanix.icommunity.data.CashRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:代金券规则列表适配器
 */
public class CashRuleListAdapter extends BaseAdapter{
    /**
     * Replaced in the constructor by the caller's list object, which the adapter then reads by
     * position.
     */
    private List<CashRule> rules = new ArrayList<CashRule>();
    private Context mContext;

    public CashRuleListAdapter(Context context, List<CashRule> datas) {
        this.mContext = context;
        this.rules = datas;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashRule cashRule = rules.get(position);
        ViewHolder mHolder;
        if (convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash_rule,parent,false);
            mHolder = new ViewHolder();
            mHolder.ruleTV = (TextView) convertView.findViewById(R.id.tv_cash_rule);
            mHolder.discountTV = (TextView) convertView.findViewById(R.id.tv_cash_rule_discount);
            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        String rangeL = MoneyUtil.format2Decimal(cashRule.getBeginFee());
        String rangeR = MoneyUtil.format2Decimal(cashRule.getEndFee());
        // Each formatted fee is cut at its last dot, keeping only the part before it. For example,
        // fees formatted as 12.50 and 100.00 would read 12-100. A fee with no dot in its formatted
        // text would make substring throw.
        mHolder.ruleTV.setText(rangeL.substring(0,rangeL.lastIndexOf(".")) + "-" + rangeR.substring(0,rangeR.lastIndexOf(".")));
        // The discount text is shown as the model supplies it, with no formatting here.
        mHolder.discountTV.setText(cashRule.getDiscountRateText());
        return convertView;
    }

    private class ViewHolder{
        private TextView ruleTV,discountTV;
    }
}
