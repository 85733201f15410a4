/*
 * Lists nearby BLE devices as rows with a radio button. Each row shows the name of the Device
 * whose code matches the hex form of the device's mac bytes. getView builds that hex key, looks it
 * up in serviceList, tags the radio button with the matched Device and BleDevContext, and checks
 * the button when the key equals checkedMac. checkedMac and rbList are shared by every row's click
 * handler: a tap records the row's key, unchecks each collected button, then checks the tapped
 * row's own.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.reformer.rfBleService.BleDevContext;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's lists rather than copies, so each getView call reads
     * their current contents.
     */
    private List<BleDevContext> list = new ArrayList<>();
    private List<Device> serviceList = new ArrayList<>();
    private Context context;
    /**
     * Every button bound in getView is appended here, and the row click handler walks the whole
     * list to clear checks.
     */
    private List<RadioButton> rbList = new ArrayList<>();
    /**
     * Uppercase hex key of the selected row; it is null until the first tap, so at first no row is
     * checked.
     */
    private String checkedMac;

    public DeviceAdapter(Context context, List<BleDevContext> list, List<Device> serviceList) {
        this.list.clear();
        this.serviceList.clear();
        this.list = list;
        this.serviceList = serviceList;
        this.context = context;
    }

    public List<RadioButton> getRbList() {
        return rbList;
    }

    public void setRbList(List<RadioButton> rbList) {
        this.rbList = rbList;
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
        ViewHolder viewHolder = null;
        BleDevContext device = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_open_door, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_device_name);
            viewHolder.selRB = (RadioButton) convertView.findViewById(R.id.rb_door_sel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Joins mac bytes 0 through 8 as two hex digits each, so mac must hold at least nine bytes
        // or the indexing throws.
        StringBuffer sb = new StringBuffer();
        byte[] macBytes = device.mac;
        sb.append(bytePadLeft(Integer.toHexString(macBytes[0]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[1]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[2]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[3]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[4]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[5]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[6]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[7]), 2));
        sb.append(bytePadLeft(Integer.toHexString(macBytes[8]), 2));
        final String mac = sb.toString().trim().toUpperCase();
        // Name and tags are cleared first because a recycled row still carries the previous
        // device's values; they stay empty when no Device code matches.
        viewHolder.nameTV.setText("");
        viewHolder.selRB.setTag(R.id.data, null);
        viewHolder.selRB.setTag(R.id.data02, null);
        // Every match is applied, so if two Devices share a code the last one in serviceList wins.
        for (Device od : serviceList) {
            if (od.getCode().equals(mac)) {
                viewHolder.nameTV.setText(od.getName());
                viewHolder.selRB.setTag(R.id.data, od);
                viewHolder.selRB.setTag(R.id.data02,device);
            }
        }


        // Set on every bind so a recycled row shows the selection state of its new position, not
        // its old one.
        viewHolder.selRB.setChecked(mac.equals(checkedMac));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the buttons change so that later binds of the same key stay
                // checked after scrolling.
                checkedMac = mac;
                for (RadioButton item : rbList) {
                    item.setChecked(false);
                }
                ((RadioButton) (v.findViewById(R.id.rb_door_sel))).setChecked(true);
            }
        });
        // A tap on the button itself selects the row as a tap on the row does.
        final View row = convertView;
        viewHolder.selRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                row.performClick();
            }
        });
        rbList.add(viewHolder.selRB);
        return convertView;
    }
    /**
     * Keeps the last two characters of data, then left-pads with zeros up to size when size is
     * longer and within 0 to 16. For example, Integer.toHexString of byte -1 gives "ffffffff",
     * which is cut to "ff", and toHexString(10) gives "a", which is padded to "0a".
     */
    public static String bytePadLeft(String data, int size) {
        String hex = data;
        if (hex.length() > 2)
            hex = hex.substring(hex.length() - 2);
        String padFormatString = "0000000000000000";
        if (size > hex.length() && size <= 16 && size >= 0)
            hex = padFormatString.substring(0, size - hex.length()) + hex;
        return hex;
    }

    private class ViewHolder {
        private TextView nameTV;
        private RadioButton selRB;
    }
}
