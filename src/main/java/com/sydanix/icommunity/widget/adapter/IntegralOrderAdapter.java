/*
 * Binds exchange records to list rows showing goods name, points spent, order number, result, time
 * and status text, each value after a fixed label. Rows are recycled through a holder kept in the
 * view's tag, so only newly inflated rows look up their six text views.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ChangeRecord;

import java.util.ArrayList;
import java.util.List;

public class IntegralOrderAdapter extends BaseAdapter {
    private List<ChangeRecord> list = new ArrayList<ChangeRecord>();
    private Context mContext;
    /**
     * Keeps the caller's list object itself, so changes to it appear once the adapter is told its
     * data changed.
     */
    public IntegralOrderAdapter(List<ChangeRecord> list, Context mContext){
        this.list = list;
        this.mContext = mContext;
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
        // The position doubles as the row id, so ids do not follow records if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChangeRecord record = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.my_integral_detail_item,
                    parent, false);
            holder = new ViewHolder();
            holder.nameTV = ((TextView) convertView
                    .findViewById(R.id.tv_change_name));
            holder.integralTV = ((TextView) convertView
                    .findViewById(R.id.tv_need_integral));
            holder.statusTV = ((TextView) convertView
                    .findViewById(R.id.tv_order_status));
            holder.resonTV = ((TextView) convertView
                    .findViewById(R.id.tv_order_reson));
            holder.timeTV = ((TextView) convertView
                    .findViewById(R.id.tv_change_time));
            holder.noTV= ((TextView) convertView
                    .findViewById(R.id.tv_change_no));
            // The holder rides on the view's tag so the else branch can reuse the looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, so a recycled row never keeps a value from the record
        // it showed before.
        holder.nameTV.setText(record.getGoodsName());
        holder.integralTV.setText(record.getPointAmount()+"分");
        holder.noTV.setText("兑换编号:" + record.getOrderNum());
        holder.resonTV.setText("订单结果:"+record.getResult());
        holder.timeTV.setText("兑换时间:"+record.getCreateTime());
        holder.statusTV.setText("订单状态:"+record.getStatusText());
        return convertView;
    }

    private class ViewHolder{
        TextView nameTV;
        TextView integralTV;
        TextView statusTV;
        TextView resonTV;
        TextView timeTV;
        TextView noTV;
    }
}
