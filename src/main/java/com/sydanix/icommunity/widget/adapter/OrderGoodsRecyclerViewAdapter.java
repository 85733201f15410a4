/*
 * RecyclerView adapter that shows only the icons of a list of Goods, loaded through the shared
 * ImageLoader. The constructor copies the goods into its own list, either all of them or, when
 * showAll is false, at most the first four. Item clicks go to an OnRecyclerViewItemClickListener
 * that each holder captures when it is created.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsRecyclerViewAdapter extends RecyclerView.Adapter<OrderGoodsRecyclerViewAdapter.GoodsViewHolder> {

    protected Context mContext;
    /**
     * Filled by the constructor with copies of the caller's references, so later changes to the
     * caller's list do not show here.
     */
    private List<Goods> goodsList = new ArrayList<>();
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public OrderGoodsRecyclerViewAdapter(Context context, List<Goods> list, boolean showAll) {
        mContext = context;

        // With showAll false and six goods, only indexes 0 to 3 are kept; with three goods, all
        // three are kept.
        if (!showAll) {
            goodsList.clear();
            if (list.size() <= 4) {
                goodsList.addAll(list);
            } else {
                for (int i = 0; i < 4; i++) {
                    goodsList.add(list.get(i));
                }
            }
        } else {
            goodsList.clear();
            goodsList.addAll(list);
        }
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        mImageLoader.displayImage(goodsList.get(position).getIconUrl(), holder.goodsIV, mImageOptions);
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, viewGroup, false);
        // The listener is read here, when the holder is created, so setOnItemClickListener must be
        // called before the list creates its holders; holders made earlier keep the old value,
        // which may be null.
        GoodsViewHolder vh = new GoodsViewHolder(v, mOnItemClickListener);
        return vh;
    }

    /**
     * Changes only holders created afterwards; existing holders keep the listener they captured.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * Listens for clicks on the whole item view and forwards them with the adapter position of
     * that moment.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView goodsIV;
        OnRecyclerViewItemClickListener mOnItemClickListener;

        public GoodsViewHolder(View itemView, OnRecyclerViewItemClickListener itemClickListener) {
            super(itemView);
            goodsIV = (ImageView) itemView.findViewById(R.id.miv_order_goods);

            mOnItemClickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The view's tag is cast to String, so any tag on the item view must be a String
                // or null, or the cast fails.
                mOnItemClickListener.onItemClick(view, (String) view.getTag(), getPosition());
            }

        }
    }
}
