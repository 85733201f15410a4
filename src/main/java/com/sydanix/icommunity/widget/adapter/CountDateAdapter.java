/*
 * Shows a horizontal strip of dates as RecyclerView rows, each with the weekday, the day and how
 * many sessions can still be booked. The stored thisPosition marks the one highlighted row. A
 * click only reports its position to the listener and does not move the highlight. To move it, the
 * caller has to call setThisPosition and then notify the adapter so rows are redrawn.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CountDateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:日期列表的适配器
 */
public class CountDateAdapter extends RecyclerView.Adapter<CountDateAdapter.CountViewHolder> {
    private List<CountDateInfo> countDateInfos = new ArrayList<CountDateInfo>();
    private Context mContext;
    private OnItemClickListener onRecyclerViewItemClickListener;
    /**
     * Index of the highlighted row. It starts at 0, so the first date is highlighted until the
     * caller sets another one.
     */
    private int thisPosition;

    public CountDateAdapter(Context context, List<CountDateInfo> datas) {
        this.mContext = context;
        this.countDateInfos = datas;
    }

    public void setOnRecyclerViewItemClickListener(OnItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public int getthisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    @Override
    public CountViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_count_date, viewGroup, false);
        return new CountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountViewHolder holder, final int position) {
        if (holder != null) {
            CountDateInfo countDateInfo = countDateInfos.get(position);
            holder.weekAndDayTV.setText(countDateInfo.getWeek() + countDateInfo.getDay());
            holder.reservedNumTV.setText(countDateInfo.getAvailableCount() + "场可定");
            // Both branches set the background and both text colors, so a recycled row never keeps
            // the highlight of its previous position.
            if (position == getthisPosition()) {
                holder.dateLL.setBackgroundResource(R.drawable.tittle_venue_date);
                holder.reservedNumTV.setTextColor(mContext.getResources().getColor(R.color.color_theme));
                holder.weekAndDayTV.setTextColor(mContext.getResources().getColor(R.color.color_theme));
            } else {
                // Resource id 0 removes the background.
                holder.dateLL.setBackgroundResource(0);
                holder.reservedNumTV.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.weekAndDayTV.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

        // The position is captured at bind time, so it stays correct only as long as rows are
        // rebound after the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onClick(position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return countDateInfos.size();
    }

    public class CountViewHolder extends RecyclerView.ViewHolder {
        private TextView weekAndDayTV, reservedNumTV;
        private LinearLayout dateLL;

        public CountViewHolder(View itemView) {
            super(itemView);
            weekAndDayTV = (TextView) itemView.findViewById(R.id.week_and_date_tv);
            reservedNumTV = (TextView) itemView.findViewById(R.id.count_num_tv);
            dateLL = (LinearLayout) itemView.findViewById(R.id.date_ll);
        }
    }


    /**
     * Receives only the clicked position. The caller looks up the date and updates the highlight
     * itself.
     */
    public interface OnItemClickListener {
        public void onClick(int position);
    }
}
