/*
 * Shows a list of CardMarket entries as RecyclerView rows, each with a store icon, price, sold
 * count, store name and card type label. Rows are inflated in onCreateViewHolder and handed the
 * click listener held at that moment, so setOnItemClickListener must be called before holders are
 * created for their clicks to be reported. Binding stores the CardMarket as the tag of the row's
 * clickable layout, and ViewHolder.onClick passes that tag and the holder's position to the
 * listener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CardMarket;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 卡券市场列表适配器
 */
public class CardMarketAdapter extends RecyclerView.Adapter<CardMarketAdapter.ViewHolder> {
    /**
     * Rows are read from this list by position. The constructor replaces the initial empty list
     * with the caller's own list object, so later changes to that list appear once the adapter is
     * notified.
     */
    private List<CardMarket> datas = new ArrayList<CardMarket>();
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Copied into each ViewHolder when it is created, so changing it later does not reach holders
     * that already exist.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public CardMarketAdapter(Context context, List<CardMarket> datas, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        this.mContext = context;
        this.datas = datas;
        this.mImageLoader = imageLoader;
        this.mImageOptions = imageOptions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_card_market, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mOnItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardMarket card = datas.get(position);
        // The icon URL is kept as the view's tag so a rebind with the same URL skips a new load. A
        // recycled holder showing a different URL, or one with no tag yet, always starts a load.
        if (holder.storeIMG.getTag() == null || !holder.storeIMG.getTag().equals(card.getIconUrl())) {
            holder.storeIMG.setTag(card.getIconUrl());
            mImageLoader.displayImage(card.getIconUrl(), holder.storeIMG, mImageOptions);
        }
        // The prefix comes from a string resource and is joined directly to the formatted price.
        holder.cardPrice.setText(mContext.getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(card.getPrice()));
        holder.seller_count_tv.setText("已售出　" + card.getSellCount());
        holder.storeName.setText(card.getStoreName());
        // onClick reads this tag as the item it reports, because the clicked view is this layout.
        holder.itemCardLL.setTag(card);
        // Categories 0, 1 and 2 each set one fixed label. Any other value leaves the label's text
        // unchanged.
        if (card.getCategory() == 0) {
            holder.cardTypeTV.setText("次卡");
        } else if (card.getCategory() == 1) {
            holder.cardTypeTV.setText("周卡");
        } else if (card.getCategory() == 2) {
            holder.cardTypeTV.setText("月卡");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    /**
     * Looks up the row's views once and forwards clicks on the card layout to the listener it was
     * given.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemCardLL;
        private ManeImageView storeIMG;
        private TextView cardPrice, storeName, cardTypeTV, seller_count_tv;
        private TextView tc_buy_card;
        OnRecyclerViewItemClickListener mOnItemClickListener;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener l) {
            super(itemView);
            storeIMG = (ManeImageView) itemView.findViewById(R.id.store_img);
            storeName = (TextView) itemView.findViewById(R.id.store_and_type_tv);
            cardTypeTV = (TextView) itemView.findViewById(R.id.card_type_tv);
            cardPrice = (TextView) itemView.findViewById(R.id.card_price_tv);
            itemCardLL = (LinearLayout) itemView.findViewById(R.id.item_card_ll);
            tc_buy_card = (TextView) itemView.findViewById(R.id.tc_buy_card);
            seller_count_tv = (TextView) itemView.findViewById(R.id.seller_count_tv);
            mOnItemClickListener = l;
            // Only the inner card layout takes clicks, so in onClick the view is that layout and
            // its tag is the bound CardMarket.
            itemCardLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
            }
        }
    }
}
