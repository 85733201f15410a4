/*
 * Feeds a ListView with one row per GroupRecord. Each row shows the record's creation time, its
 * begin-to-end window, its current member count against the limit, and a status label whose text
 * and color come from the status code. The list passed in is held by reference and not copied, and
 * each position doubles as the item id. Views are recycled through a tagged ViewHolder, so a
 * recycled row's fields are overwritten on every call to getView.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupRecord;

import java.util.ArrayList;
import java.util.List;

public class GroupRecordAdapter extends BaseAdapter {

    /**
     * The empty ArrayList is replaced by the constructor argument. A null list passed in makes
     * getCount and getView throw a NullPointerException.
     */
    private List<GroupRecord> list = new ArrayList<>();
    private Context mContext;

    public GroupRecordAdapter(List<GroupRecord> list, Context context) {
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
        GroupRecord groupRecord = list.get(position);
        ViewHolder viewHolder;
        // The row layout is inflated and its four TextViews are looked up only when no recycled
        // view is offered. Otherwise the holder stored as the view's tag is reused, which skips
        // findViewById on scroll.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_record, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.tv_group_time);
            viewHolder.statusTV = (TextView) convertView.findViewById(R.id.tv_group_status);
            viewHolder.numTV = (TextView) convertView.findViewById(R.id.tv_group_cur_num);
            viewHolder.dateTV = (TextView) convertView.findViewById(R.id.tv_group_create_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.dateTV.setText(groupRecord.getCreateTime());
        // The end time is appended right after a hyphen. For example, a begin time of 10:00 and an
        // end time of 12:00 display as the label followed by "10:00-12:00".
        viewHolder.timeTV.setText("拼团时间:\b\b" + groupRecord.getBeginTime() + "-" + groupRecord.getEndTime());
        viewHolder.numTV.setText("当前人数:\b\b" + groupRecord.getCurNumber() + "/" + groupRecord.getNumberLimit() + "人");
        // Only status codes 0 to 3 are mapped to a label and color. For any other code the status
        // TextView keeps the text and color from whichever record the recycled row showed last, or
        // the layout defaults on a new row.
        if (groupRecord.getStatus() == 0) {
            viewHolder.statusTV.setText("拼团中");
            viewHolder.statusTV.setTextColor(mContext.getResources().getColor(R.color.color_border_ffb638));
        } else if (groupRecord.getStatus() == 1) {
            viewHolder.statusTV.setText("拼团成功");
            viewHolder.statusTV.setTextColor(mContext.getResources().getColor(R.color.color_theme));
        } else if (groupRecord.getStatus() == 2) {
            viewHolder.statusTV.setText("拼团失败");
            viewHolder.statusTV.setTextColor(mContext.getResources().getColor(R.color.color_f2505b));
        } else if (groupRecord.getStatus() == 3) {
            viewHolder.statusTV.setText("拼团结束");
            viewHolder.statusTV.setTextColor(mContext.getResources().getColor(R.color.font_color_a8a8a8));
        }
        return convertView;
    }

    /**
     * Caches the row's four TextViews so getView can rebind a recycled row without looking them up
     * again.
     */
    private class ViewHolder {
        // 时间
        private TextView timeTV;
        // 状态
        private TextView statusTV;
        // 当前人数
        private TextView numTV;
        // 创建日期
        private TextView dateTV;
    }
}
