/*
 * Lists delivery time slots in a ListView as a time radio button and a fee radio button. Clicking
 * a row's layout posts that row's event on the default EventBus after recording its position on
 * it. The buttons' checked state comes only from each DeliveryTimeEvent's isChecked flag, which
 * the adapter never changes. A selection therefore shows only after the flags are updated and the
 * list is redrawn.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.DeliveryTimeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row pairs a delivery time with a fee label, and each bind sets the checked state of both
 * buttons from the event.
 */
public class DeliveryTimeAdapter extends BaseAdapter {
    private List<DeliveryTimeEvent> timeList = new ArrayList<DeliveryTimeEvent>();
    private Context mContext;

    public DeliveryTimeAdapter(Context context, List<DeliveryTimeEvent> datas) {
        this.timeList = datas;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        return timeList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_delivert_time, parent, false);
            mHolder = new ViewHolder();
            mHolder.timeRB = (RadioButton) convertView.findViewById(R.id.rb_dlivery_time);
            mHolder.feeRB = (RadioButton) convertView.findViewById(R.id.rb_dlivery_fee);
            mHolder.timeRL = (RelativeLayout) convertView.findViewById(R.id.rl_deliverty_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.timeRB.setText(timeList.get(position).getDeliveryTime());
        // The fee label is the same fixed text for every row.
        mHolder.feeRB.setText("3元配送费");
        // The listener is replaced on every bind, so a recycled row posts the event for its
        // current position. The object posted is whatever setPosition returns.
        mHolder.timeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(timeList.get(position).setPosition(position));
            }
        });

        // Both buttons are set on every bind, so a recycled row never keeps the checked state it
        // had at its previous position.
        if (timeList.get(position).isChecked()) {
            mHolder.feeRB.setChecked(true);
            mHolder.timeRB.setChecked(true);
        } else {
            mHolder.feeRB.setChecked(false);
            mHolder.timeRB.setChecked(false);
        }
        return convertView;
    }

    private class ViewHolder {
        private RadioButton timeRB, feeRB;
        private RelativeLayout timeRL;
    }
}
