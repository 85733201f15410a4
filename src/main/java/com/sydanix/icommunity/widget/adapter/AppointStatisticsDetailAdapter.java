/*
 * Feeds a list view from the caller's VenueStatistics list, which it reads directly, so changes to
 * that list show only after notifyDataSetChanged. Each row view is inflated once and reused
 * through a ViewHolder kept in its tag. Every bind writes the day, weekday and free-slot count,
 * then installs a click listener that carries that bind's position.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.VenueStatistics;

import java.util.List;

/**
 * One row per day of a venue: date, weekday and the slots still free. A tap reports the row's
 * index in the caller's list.
 */
public class AppointStatisticsDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<VenueStatistics> list;
    private OnItemClickListener onItemClickListener;

    public AppointStatisticsDetailAdapter(Context context, List<VenueStatistics> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
        VenueStatistics item = list.get(position);
        ViewHolder holder;
        // Only a new row looks its views up; a recycled row takes the holder stored in its tag, so
        // setTag must follow creation.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_appoint_statistics, parent, false);
            holder = new ViewHolder();
            holder.dayTV = (TextView) convertView.findViewById(R.id.tv_statistics_day);
            holder.weekTV = (TextView) convertView.findViewById(R.id.tv_statistics_week);
            holder.countTV = (TextView) convertView.findViewById(R.id.tv_statistics_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dayTV.setText(item.getDayText());
        holder.weekTV.setText(item.getWeekText());
        // Appends the Chinese for "slots bookable" to the count, e.g. 3 becomes 3场可定.
        holder.countTV.setText(item.getAvailableCount() + "场可定");
        // Re-set on every bind so a recycled row reports the position it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps, and taps with none set are ignored.
                if (onItemClickListener != null)
                    onItemClickListener.onClick(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView dayTV, weekTV, countTV;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
