/*
 * Shows a shop's discount activities as a RecyclerView of coupon labels, each built from the
 * activity's amount and subtract values, leaving out the first activity of the list it is given. A
 * click on a label goes through the view holder to the listener set on the adapter.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ShopAct;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 店铺活动
 */

public class ShopActRecyclerViewAdapter extends RecyclerView.Adapter<ShopActRecyclerViewAdapter.ClassViewHolder> {

    private List<ShopAct> list = new ArrayList<ShopAct>();
    protected Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public ShopActRecyclerViewAdapter(Context mContext, List<ShopAct> list) {
        this.mContext = mContext;
        // The adapter fills its own list, so later changes to the caller's list do not appear
        // here. Example: three activities give two rows, row 0 being input index 1; an input of
        // zero or one activity gives no rows.
        this.list.clear();
        // 跳过第一个活动
        for (int i = 0; i < list.size(); i++){
            if (i != 0)
                this.list.add(list.get(i));
        }
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        ShopAct shopAct = list.get(position);
        holder.couponTV.setText("满" + MoneyUtil.format2Decimal(shopAct.getAmount()) + "减" + MoneyUtil.format2Decimal(shopAct.getSubtract()));
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shop_top_act, parent, false);
        // Each holder copies the listener present at creation, so setOnItemClickListener must be
        // called before rows are created; a later call does not reach holders that already exist.
        return new ClassViewHolder(view, mOnItemClickListener);
    }

    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView couponTV;

        OnRecyclerViewItemClickListener mOnItemClickListener;

        public ClassViewHolder(View view, OnRecyclerViewItemClickListener mOnItemClickListener) {
            super(view);
            couponTV = (TextView) view.findViewById(R.id.tv_shop_act_coupon);
            this.mOnItemClickListener = mOnItemClickListener;
            couponTV.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored. The listener receives the clicked view,
            // its tag cast to String, and the holder's position.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, (String) v.getTag(), getPosition());
        }
    }

    /**
     * Affects only holders created after this call; see onCreateViewHolder.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
