/*
 * Shows a list of next-day goods with image, name, current price, struck-through original price
 * and a special-price marker. Tapping a goods block opens NextDayModuleActivity for the store,
 * with the store id and StoreInfo. The extras are the same whichever row is tapped. The
 * constructor builds one set of image options that every row shares.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.NextDayGoods;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.prePurchase.NextDayModuleActivity;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class NextDayModuleRecyclerViewAdapter extends RecyclerView.Adapter<NextDayModuleRecyclerViewAdapter.ClassViewHolder> {

    protected Context mContext;
    private List<NextDayGoods> goodsList = new ArrayList<NextDayGoods>();
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private String storeId;
    private StoreInfo storeInfo;

    public NextDayModuleRecyclerViewAdapter(Context context, List<NextDayGoods> goodsList, String storeId, StoreInfo storeInfo, ImageLoader imageLoader) {
        this.mContext = context;
        this.goodsList = goodsList;
        this.storeId = storeId;
        this.storeInfo = storeInfo;
        this.imageLoader = imageLoader;

        // Images are decoded with sampling at integer ratios and as RGB_565, which uses two bytes
        // per pixel instead of four. Failed loads and null or empty URIs show ic_empty_img, and
        // results are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * ViewHolder
     */
    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView goodsIV;
        TextView nameTV;
        private TextView priceTV;
        private TextView originalPriceTV;
        private TextView specialPriceTV;
        private LinearLayout goodsLL;

        OnRecyclerViewItemClickListener mOnItemClickListener;

        public ClassViewHolder(View view, OnRecyclerViewItemClickListener listener) {
            super(view);
            goodsIV = (ImageView) view.findViewById(R.id.iv_goods);
            nameTV = (TextView) view.findViewById(R.id.tv_name);
            priceTV = (TextView) view.findViewById(R.id.tv_price);
            originalPriceTV = (TextView) view.findViewById(R.id.tv_original_price);
            specialPriceTV = (TextView) view.findViewById(R.id.tv_is_special_price);
            // setFlags replaces all existing paint flags with strike-through alone.
            originalPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            goodsLL = (LinearLayout) view.findViewById(R.id.ll_recommend_goods);
            // The extras carry only the store and none of the row's goods, so every row opens the
            // same screen.
            goodsLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NextDayModuleActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable requires StoreInfo to be Serializable. It goes in a Bundle,
                    // while storeId goes in as a plain String extra.
                    bundle.putSerializable("storeInfo", storeInfo);
                    intent.putExtra("storeId", storeId);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, view.getTag(), getPosition());
            }
        }
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_nextday_module_goods, parent, false);
        // The holder copies the current item listener, so setOnItemClickListener must run before
        // rows are created for them to get it.
        ClassViewHolder holder = new ClassViewHolder(view, mOnItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        NextDayGoods goods = goodsList.get(position);
        // Unlike the goods adapter, this requests the image on every bind without checking a
        // cached URL tag.
        imageLoader.displayImage(goods.getIconUrl(), holder.goodsIV, imageOptions);
        holder.nameTV.setText(goods.getName());
        holder.priceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goods.getPrice()));
        holder.originalPriceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goods.getOriginPrice()));
        // Only the flag value 1 shows the marker. INVISIBLE keeps its layout space so the prices
        // do not shift.
        if (goods.getSpecialPrice() == 1) {
            holder.specialPriceTV.setVisibility(View.VISIBLE);
        } else {
            holder.specialPriceTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holders copy this listener when created, so holders that already exist keep the earlier
     * value.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }
}
