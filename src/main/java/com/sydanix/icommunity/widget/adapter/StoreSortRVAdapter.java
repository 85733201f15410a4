/*
 * Shows store sort options as a list of radio-button rows and marks the one whose model says it is
 * the current sort. Binding reads each StoreSort from the caller's list, puts its name on the
 * button and stores the object itself on the row layout under R.id.data. A tap on that row layout
 * reaches the holder, which passes the view, the tagged StoreSort and the position to the
 * registered listener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.StoreSort;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class StoreSortRVAdapter extends RecyclerView.Adapter<StoreSortRVAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads
     * whatever that list holds at bind time and shows changes only after it is notified.
     */
    private List<StoreSort> datas = new ArrayList<>();
    protected Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public StoreSortRVAdapter(Context context, List<StoreSort> datas) {
        this.datas = datas;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StoreSort storeSort = datas.get(position);
        holder.clsRB.setText(storeSort.getName());
        holder.clsLL.setTag(R.id.data, storeSort);
        // The current sort is checked and its row disabled, so tapping it again reports nothing;
        // the else branch must reset both because holders are reused across positions and may
        // still carry the state of a previous current row.
        if (storeSort.isCurSort()) {
            holder.clsRB.setChecked(true);
            holder.clsLL.setEnabled(false);
        } else {
            holder.clsRB.setChecked(false);
            holder.clsLL.setEnabled(true);
        }
    }

    @Override
    public StoreSortRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pop_store_class, parent, false);
        // The listener is copied into the holder at creation, so setOnItemClickListener has to be
        // called before holders are built for clicks to reach it.
        StoreSortRVAdapter.ViewHolder vh = new StoreSortRVAdapter.ViewHolder(v, mOnItemClickListener);
        return vh;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RadioButton clsRB;
        private LinearLayout clsLL;
        OnRecyclerViewItemClickListener mOnItemClickListener;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            mOnItemClickListener = listener;
            clsRB = (RadioButton) itemView.findViewById(R.id.rb_pop_cls);
            clsLL = (LinearLayout) itemView.findViewById(R.id.ll_store_cls);
            clsLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(v, v.getTag(R.id.data), getPosition());
            }
        }
    }
}
