/*
 * Shows four fixed bottom-of-home icons in a RecyclerView, with the count taken from the icon
 * array. Taps on an item are forwarded to an optional OnRecyclerViewItemClickListener, together
 * with the item view's tag cast to String and the item's position. Each holder copies the listener
 * when it is created, so setOnItemClickListener must be called before the RecyclerView creates its
 * holders.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

public class HomeFuncRecyclerViewAdapter extends RecyclerView.Adapter<HomeFuncRecyclerViewAdapter.GoodsViewHolder> {

    protected Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public HomeFuncRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    private int[] icon = {R.mipmap.ic_home_link_doctor,
            R.mipmap.ic_home_link_children,
            R.mipmap.ic_home_link_market,
            R.mipmap.ic_home_link_activitie};

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        // The icon is set as the view's background rather than as its image source, so it is
        // stretched to the view's bounds.
        holder.funcIV.setBackgroundResource(icon[position]);
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_bottom_func, parent, false);
        // The listener as it is at this moment is passed into the holder. Setting a new listener
        // later does not reach holders that already exist.
        return new GoodsViewHolder(view, mOnItemClickListener);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView funcIV;

        OnRecyclerViewItemClickListener mOnItemClickListener;

        public GoodsViewHolder(View itemView, OnRecyclerViewItemClickListener mOnItemClickListener) {
            super(itemView);
            funcIV = (ImageView) itemView.findViewById(R.id.iv_home_bottom_func);
            this.mOnItemClickListener = mOnItemClickListener;
            itemView.setOnClickListener(this);
        }

        // 条目点击通过自定义监听回调
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // This adapter never sets a tag on the item view, so the listener gets whatever
                // tag the view carries, possibly null. A tag that is not a String would make the
                // cast throw ClassCastException.
                mOnItemClickListener.onItemClick(v, (String)v.getTag(), getPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The item count comes only from the icon array, so adding an icon adds an item.
        return icon.length;
    }
}
