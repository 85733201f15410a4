/*
 * Shows the user's cards in a ListView, reusing each recycled row's views through a holder kept as
 * the row's tag. Each bind loads or clears the store logo and fills the store name, card name and
 * remaining balance. Clicking a row opens MyCardDetailActivity, passing the userCardAccountId of
 * the card at that position under the key "userCardAccountId".
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CardInfo;
import com.sydanix.icommunity.ui.mine.minefunc.MyCardDetailActivity;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CardStatusAdapter extends BaseAdapter {
    private List<CardInfo> datas = new ArrayList<CardInfo>();
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    /**
     * Replaced with a new Intent on every click and used only to start the detail screen.
     */
    private Intent turnMyCard;

    public CardStatusAdapter(Context context, List<CardInfo> datas, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        this.mContext = context;
        this.datas = datas;
        this.mImageLoader = imageLoader;
        this.mImageOptions = imageOptions;
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order rather than card identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardInfo card = datas.get(position);
        ViewHolder mHolder;
        // Views are inflated and looked up only for a new row. A recycled row gets its holder back
        // from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_cards, parent, false);
            mHolder = new ViewHolder();
            mHolder.cardLL = (LinearLayout) convertView.findViewById(R.id.ll_card);
            mHolder.itemViewLL = (LinearLayout) convertView.findViewById(R.id.ll_item_mycard);
            mHolder.storeIMG = (CircleImageView) convertView.findViewById(R.id.store_civ);
            mHolder.storeNameTV = (TextView) convertView.findViewById(R.id.store_name_tv);
            mHolder.cardTypeTV = (TextView) convertView.findViewById(R.id.tv_card_type);
            mHolder.selledNumTV = (TextView) convertView.findViewById(R.id.tv_selled_card_num);
            mHolder.storeNameInTV = (TextView) convertView.findViewById(R.id.tv_store_name_card);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        //加载商铺logo
        if (card.getIconUrl() != null) {
            // Unlike the card market list, the load starts on every bind, even when the URL
            // matches the previous one.
            mHolder.storeIMG.setTag(card.getIconUrl());
            mImageLoader.displayImage(card.getIconUrl(), mHolder.storeIMG, mImageOptions);
        } else {
            // With no URL, the pending load is cancelled and the image cleared, so a late load or
            // the logo from the row's previous card does not show here.
            mImageLoader.cancelDisplayTask(mHolder.storeIMG);
            mHolder.storeIMG.setTag(null);
            mHolder.storeIMG.setImageDrawable(null);
        }
        // The store name is written to two separate views in the row.
        mHolder.storeNameTV.setText(card.getStoreName());
        //显示卡名称
        mHolder.cardTypeTV.setText(card.getName());
        //显示余额
        mHolder.selledNumTV.setText(card.getResidual());
        //商铺名称
        mHolder.storeNameInTV.setText(card.getStoreName());
        // A new listener replaces the previous one on every bind, so a recycled row opens the card
        // for its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入我的卡片详情
                turnMyCard = new Intent(mContext, MyCardDetailActivity.class);
                // The list is read when the click happens, so the card passed is whichever one is
                // at this index at that time.
                turnMyCard.putExtra("userCardAccountId", datas.get(position).getUserCardAccountId());
                mContext.startActivity(turnMyCard);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        private LinearLayout cardLL, itemViewLL;
        private CircleImageView storeIMG;
        private TextView cardTypeTV, selledNumTV, storeNameInTV, storeNameTV;
    }
}
