/*
 * Shows shop categories in a RecyclerView, each row a label with the category name and an icon
 * drawn above it. onBindViewHolder puts the CategoryShop on the label as its tag, and the holder's
 * click handler hands that tag and the row position to the listener set on the adapter, so a click
 * reports which category was chosen. The adapter keeps the caller's list itself rather than a
 * copy.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.CategoryShop;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 分类
 */

public class ShopClsRecyclerViewAdapter extends RecyclerView.Adapter<ShopClsRecyclerViewAdapter.ClassViewHolder> {

    private List<CategoryShop> clsList = new ArrayList<CategoryShop>();
    protected Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public ShopClsRecyclerViewAdapter(Context mContext, List<CategoryShop> list) {
        this.mContext = mContext;
        // Shares the caller's list; changes to it appear after the caller notifies the adapter.
        clsList = list;
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        CategoryShop shopCls = clsList.get(position);
        // The tag is what a click reports, so it is reset on every bind or a recycled row would
        // report its old category.
        holder.nameTV.setTag(shopCls);
        holder.nameTV.setText(shopCls.getName());
        // The top icon depends only on the row position: rows 0 to 8 each get a fixed drawable,
        // whatever category is there. Rows from 9 on have their drawable cleared.
        switch (position) {
            case 0:
                // setBounds is needed because setCompoundDrawables draws with the bounds already
                // set on the drawable, unlike setCompoundDrawablesWithIntrinsicBounds. Width is
                // the intrinsic width and height the minimum height; every case below repeats this
                // pattern with its own drawable.
                Drawable drawableMarket = mContext.getResources().getDrawable(R.drawable.rb_cls_market);
                drawableMarket.setBounds(0, 0, drawableMarket.getIntrinsicWidth(), drawableMarket.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableMarket, null, null);
                break;
            case 1:
                Drawable drawableApple = mContext.getResources().getDrawable(R.drawable.rb_cls_apple);
                drawableApple.setBounds(0, 0, drawableApple.getIntrinsicWidth(), drawableApple.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableApple, null, null);
                break;
            case 2:
                Drawable drawableResturant = mContext.getResources().getDrawable(R.drawable.rb_cls_resturant);
                drawableResturant.setBounds(0, 0, drawableResturant.getIntrinsicWidth(), drawableResturant.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableResturant, null, null);
                break;
            case 3:
                Drawable drawableFlower = mContext.getResources().getDrawable(R.drawable.rb_cls_flower);
                drawableFlower.setBounds(0, 0, drawableFlower.getIntrinsicWidth(), drawableFlower.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableFlower, null, null);
                break;
            case 4:
                Drawable drawableYiyao = mContext.getResources().getDrawable(R.drawable.rb_cls_yiyao);
                drawableYiyao.setBounds(0, 0, drawableYiyao.getIntrinsicWidth(), drawableYiyao.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableYiyao, null, null);
                break;
            case 5:
                Drawable drawableZhusu = mContext.getResources().getDrawable(R.drawable.rb_cls_zhusu);
                drawableZhusu.setBounds(0, 0, drawableZhusu.getIntrinsicWidth(), drawableZhusu.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableZhusu, null, null);
                break;
            case 6:
                Drawable drawableYule = mContext.getResources().getDrawable(R.drawable.rb_cls_yule);
                drawableYule.setBounds(0, 0, drawableYule.getIntrinsicWidth(), drawableYule.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableYule, null, null);
                break;
            case 7:
                Drawable drawableTiyu = mContext.getResources().getDrawable(R.drawable.rb_cls_tiyu);
                drawableTiyu.setBounds(0, 0, drawableTiyu.getIntrinsicWidth(), drawableTiyu.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableTiyu, null, null);
                break;
            case 8:
                Drawable drawableXiezi = mContext.getResources().getDrawable(R.drawable.rb_cls_xiezi);
                drawableXiezi.setBounds(0, 0, drawableXiezi.getIntrinsicWidth(), drawableXiezi.getMinimumHeight());
                holder.nameTV.setCompoundDrawables(null, drawableXiezi, null, null);
                break;
            default:
                // Clearing keeps a recycled holder first bound at, say, row 3 from showing that
                // icon again at row 12.
                holder.nameTV.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder keeps the listener present now, so setOnItemClickListener has to be called
        // before the list is laid out.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shop_class, parent, false);
        return new ClassViewHolder(view, mOnItemClickListener);
    }

    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameTV;
        RelativeLayout clsRL;

        OnRecyclerViewItemClickListener mOnItemClickListener;

        public ClassViewHolder(View view, OnRecyclerViewItemClickListener mOnItemClickListener) {
            super(view);
            nameTV = (TextView) view.findViewById(R.id.tv_cls_name);
            clsRL = (RelativeLayout) view.findViewById(R.id.rl_shop_cls);
            this.mOnItemClickListener = mOnItemClickListener;
            // Only the name label gets this click handler.
            nameTV.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No listener means the click is dropped. The listener receives the label, its
            // CategoryShop tag and the holder's position.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
        }
    }

    /**
     * Reaches only holders created after this call.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return clsList.size();
    }
}
