/*
 * Shows a list of Device entries as check boxes in a ListView and remembers which are checked. The
 * checked set lives in the adapter, not in the rows, so getView restores each box from it when a
 * row is reused for another device. A user toggle updates the set and then posts a DeviceSelEvent
 * on the default EventBus.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Device;
import com.sydanix.icommunity.data.DeviceSelEvent;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Door devices a visitor may be let through, one check box each. Checking a box posts a
 * DeviceSelEvent with msg 0 (add), unchecking one with msg 1 (remove).
 */
public class VisitorDeviceAdapter extends BaseAdapter {
    private List<Device> list;
    private Context mContext;
    /**
     * Membership uses Device's equals and hashCode; the set starts empty, so every box starts
     * unchecked.
     */
    private Set<Device> checkedDevices = new HashSet<Device>();

    public VisitorDeviceAdapter(List<Device> list, Context context) {
        this.list = list;
        this.mContext = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final Device device = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_device, parent, false);
        }
        CheckBox deviceCB = (CheckBox) convertView.findViewById(R.id.cb_visitor_device);
        deviceCB.setText(device.getName());
        // Clearing the listener first stops setChecked below from firing the previous device's
        // handler, which would change the set and post an event for the wrong device.
        deviceCB.setOnCheckedChangeListener(null);
        deviceCB.setChecked(checkedDevices.contains(device));
        // Replaced on every bind, so a recycled box reports the device it shows now.
        deviceCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedDevices.add(device);
                } else {
                    checkedDevices.remove(device);
                }
                // The set is updated before the event is posted, so subscribers run after the
                // adapter's own state has changed.
                EventBus.getDefault().post(new DeviceSelEvent().setDevice(device).setMsg(isChecked ? 0 : 1));
            }
        });
        return convertView;
    }
}
