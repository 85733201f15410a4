/*
 * Shows RepairItem entries as a single-choice list of radio buttons in a ListView. selPosition
 * records the checked row, so recycled rows restore their state by position. Checking a button
 * unchecks every button recorded in rbList, checks the tapped one and posts an OnItemSelEvent with
 * the item's id on the default EventBus.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.OnItemSelEvent;
import com.sydanix.icommunity.data.RepairItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PcategoryItemAdapter extends BaseAdapter {
    private List<RepairItem> list = new ArrayList<RepairItem>();
    private Context mContext;
    private List<RadioButton> rbList = new ArrayList<RadioButton>();
    /**
     * -1 means nothing is selected, so no row starts checked.
     */
    private int selPosition = -1;

    public PcategoryItemAdapter(List<RepairItem> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        rbList.clear();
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
        final RepairItem data = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_property_repair_category,
                            parent, false);
            holder = new ViewHolder();
            holder.itemRB = (RadioButton) convertView.findViewById(R.id.rb_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemRB.setText(data.getName());
        holder.itemRB.setTag(R.id.data, data);
        // The old listener is detached before the checked state is restored. Otherwise setChecked
        // on a recycled button would run the previous row's listener and post a selection.
        holder.itemRB.setOnCheckedChangeListener(null);
        holder.itemRB.setChecked(position == selPosition);
        holder.itemRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // buttonView is also in rbList, so the loop unchecks it and it is checked
                    // again afterwards. The posted id comes from the button's tag, which bind set
                    // to this row's item.
                    selPosition = position;
                    for (RadioButton radio : rbList) {
                        radio.setChecked(false);
                    }
                    buttonView.setChecked(true);
                    EventBus.getDefault().post(
                            new OnItemSelEvent().setItemId(((RepairItem) buttonView
                                    .getTag(R.id.data)).getItemId()));
                }
            }

        });
        // Each bind appends the button, so recycled buttons can repeat in rbList. A repeat only
        // means an extra uncheck.
        rbList.add(holder.itemRB);
        return convertView;
    }

    private class ViewHolder {
        private RadioButton itemRB;
    }

}
