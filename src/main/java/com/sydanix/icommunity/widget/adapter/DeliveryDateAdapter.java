package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sydanix.icommunity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each date title becomes the label of one radio button. This adapter keeps each button's checked state per position.
 */
public class DeliveryDateAdapter extends BaseAdapter {
    private List<String> tittleList = new ArrayList<String>();
    private Context mContext;
    private RadioButton radioButton;
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public DeliveryDateAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.tittleList = datas;
    }

    @Override
    public int getCount() {
        return tittleList.size();
    }

    @Override
    public Object getItem(int position) {
        return tittleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_delivery_date, parent, false);
            mHolder = new ViewHolder();
            mHolder.nameRB = (RadioButton) convertView.findViewById(R.id.rb_date_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The label and the checked state recorded for this position are both rebound, so a
        // recycled row does not keep the checked state its button already had.
        mHolder.nameRB.setText(tittleList.get(position));
        final int checkedPosition = position;
        mHolder.nameRB.setOnCheckedChangeListener(null);
        mHolder.nameRB.setChecked(checkedStates.get(position));
        mHolder.nameRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(checkedPosition, isChecked);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        RadioButton nameRB;
    }
}
