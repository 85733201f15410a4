/*
 * Feeds a RecyclerView with exactly three recommended goods from one StoreRecommend object, which
 * keeps them as separate one/two/three fields rather than a list. onCreateViewHolder inflates a
 * row and passes it the click listener current at that moment, and onBindViewHolder picks the
 * goods fields by position and loads the icon through the shared ImageLoader. A tap on the goods
 * area opens the store detail screen through one intent built in the constructor and shared by all
 * rows. A tap on the row itself goes to the item click listener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.StoreRecommend;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class RecommendRVAdapter extends RecyclerView.Adapter<RecommendRVAdapter.ViewHolder> {
    private StoreRecommend data;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    /**
     * Non-static, so its click handler can reach the adapter's mContext and turnToDetail.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        /**
         * Copied when the holder is created, so a listener set later only reaches holders created
         * after that call.
         */
        OnRecyclerViewItemClickListener mOnItemClickListener;

        private ImageView goodsIV;
        private LinearLayout goodsLL;
        private TextView nameTV;
        private TextView priceTV;
        private TextView specTV;
        private ImageView buyIV;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener mOnItemClickListener) {
            super(itemView);
            this.mOnItemClickListener = mOnItemClickListener;
            itemView.setOnClickListener(this);

            goodsIV = (ImageView) itemView
                    .findViewById(R.id.iv_goods);
            nameTV = (TextView) itemView
                    .findViewById(R.id.tv_name);
            priceTV = (TextView) itemView
                    .findViewById(R.id.tv_price);
            specTV = (TextView) itemView
                    .findViewById(R.id.tv_spec);
            buyIV = (ImageView) itemView
                    .findViewById(R.id.iv_buy);

            goodsLL = (LinearLayout) itemView.findViewById(R.id.ll_recommend_goods);
            // Every row starts the same intent, so all three goods open the same store rather than
            // a page of their own.
            goodsLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(turnToDetail);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Passes the clicked view's tag cast to String and the position from
                // getPosition(); a tag of any other type throws ClassCastException.
                mOnItemClickListener.onItemClick(v, (String) v.getTag(),getPosition());
            }
        }
    }

    private Intent turnToDetail;
    protected Context mContext;

    public RecommendRVAdapter(Context context, StoreRecommend data, ImageLoader imageLoader) {
        this.data = data;
        this.imageLoader = imageLoader;
        // IN_SAMPLE_INT scaling with RGB_565 (two bytes per pixel) keeps decoded bitmaps small.
        // Failed loads and empty URIs both show ic_empty_img, and results are cached in memory and
        // on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();
        this.mContext = context;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
        // Activity. data must be non-null here because its store id is read.
        turnToDetail = new Intent(mContext,ShopDetailActivity.class);
        turnToDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        turnToDetail.putExtra("storeId",data.getStoreId());
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the three goods slots; a position outside 0 to 2 would match no
        // case and leave the row unbound.
        return 3;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each case fills the icon, the name and a yuan-prefixed price from its slot; for example,
        // position 1 reads the GoodsTwo getters.
        switch (position){
            case 0:
                imageLoader.displayImage(data.getGoodsOneIcon(),holder.goodsIV,imageOptions);
                holder.nameTV.setText(data.getGoodsOneName());
                holder.priceTV.setText("¥"+MoneyUtil.format2Decimal(data.getGoodsOnePrice()));
                break;
            case 1:
                imageLoader.displayImage(data.getGoodsTwoIcon(),holder.goodsIV,imageOptions);
                holder.nameTV.setText(data.getGoodsTwoName());
                holder.priceTV.setText("¥"+MoneyUtil.format2Decimal(data.getGoodsTwoPrice()));
                break;
            case 2:
                imageLoader.displayImage(data.getGoodsThreeIcon(),holder.goodsIV,imageOptions);
                holder.nameTV.setText(data.getGoodsThreeName());
                holder.priceTV.setText("¥"+MoneyUtil.format2Decimal(data.getGoodsThreePrice()));
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_goods,viewGroup,false);
        return new ViewHolder(view, mOnItemClickListener);
    }

    /**
     * Call this before the RecyclerView creates its rows, since each holder copies the listener
     * only once.
     */
    public void setOnItemClickListener(
            OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
