/*
 * Shows goods as rows with image, name, original and current price, cart quantity, monthly sales
 * and optional spec and info lines, using the shop goods layout with its operate area hidden. Each
 * bind reads the Goods at the position from goodsList and fills the views, hiding the spec and
 * info lines when they are empty. A tap anywhere on the item reaches the holder, which passes the
 * category name stored on the name view, together with the position, to the listener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UnderGoodsRecyclerViewAdapter extends RecyclerView.Adapter<UnderGoodsRecyclerViewAdapter.ClassViewHolder> {

    private List<Goods> goodsList = new ArrayList<>();
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public UnderGoodsRecyclerViewAdapter(Context context, List<Goods> goodses, ImageLoader mImageLoader,
                                         DisplayImageOptions mImageOptions) {
        this.mContext = context;
        this.goodsList = goodses;
        this.mImageLoader = mImageLoader;
        this.mImageOptions = mImageOptions;
    }

    @Override
    public void onBindViewHolder(final ClassViewHolder holder, int position) {
        // Hidden on every bind, so the operate controls of item_shop_goods never appear in this
        // list.
        holder.operateRL.setVisibility(View.GONE);
        holder.nameTV.setText(goodsList.get(position).getName());
        // The category name rides on the name view's tag so the click handler can pass it on
        // without looking the item up again.
        holder.nameTV.setTag(goodsList.get(position).getCategoryName());
        // Both prices get the price_flag string as a prefix and go through
        // MoneyUtil.format2Decimal; the strike-through on the original price is set once in the
        // holder constructor.
        holder.originpriceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goodsList.get(position).getOriginPrice()));
        holder.priceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goodsList.get(position).getPrice()));
        // Joining with "" makes this a CharSequence, so setText does not treat a numeric value as
        // a string resource id.
        holder.numTV.setText(goodsList.get(position).getCartQuantity() + "");
        holder.monthSalesTV.setText("月售" + goodsList.get(position).getMonthSales() + "件");
        // Spec and info show only when non-empty; the VISIBLE branch is needed because a recycled
        // holder may still be GONE from an earlier item.
        if (!TextUtils.isEmpty(goodsList.get(position).getSpec())) {
            holder.specTV.setText(goodsList.get(position).getSpec());
            holder.specTV.setVisibility(View.VISIBLE);
        } else {
            holder.specTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(goodsList.get(position).getInfo())) {
            holder.infoTV.setText(goodsList.get(position).getInfo());
            holder.infoTV.setVisibility(View.VISIBLE);
        } else {
            holder.infoTV.setVisibility(View.GONE);
        }
        mImageLoader.displayImage(goodsList.get(position).getIconUrl(), holder.goodsIV, mImageOptions);
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_shop_goods, parent, false);
        // The listener is copied into the holder here, so it must be set before holders are
        // created.
        ClassViewHolder vh = new ClassViewHolder(v, mOnItemClickListener);
        return vh;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView goodsIV;
        private TextView nameTV;
        private TextView originpriceTV;
        private TextView priceTV;
        private TextView numTV;
        private LinearLayout detailLL;
        private TextView monthSalesTV;
        private RelativeLayout operateRL;
        private TextView specTV;
        private TextView infoTV;
        OnRecyclerViewItemClickListener mOnItemClickListener;

        public ClassViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            goodsIV = (ImageView) itemView.findViewById(R.id.icon_iv);
            nameTV = (TextView) itemView.findViewById(R.id.name_tv);
            originpriceTV = (TextView) itemView.findViewById(R.id.origin_price_tv);
            priceTV = (TextView) itemView.findViewById(R.id.cur_price_tv);
            // Applied once per holder; since binding never touches the paint, the line stays for
            // the holder's whole life.
            originpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            numTV = (TextView) itemView.findViewById(R.id.tv_goods_num);
            detailLL = (LinearLayout) itemView.findViewById(R.id.ll_goods_detail);
            monthSalesTV = (TextView) itemView.findViewById(R.id.month_sales_tv);
            operateRL = (RelativeLayout) itemView.findViewById(R.id.rl_goods_operate);
            specTV = (TextView) itemView.findViewById(R.id.goods_spec_tv);
            infoTV = (TextView) itemView.findViewById(R.id.goods_info_tv);
            mOnItemClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the name view's tag, the category name from the last bind, rather than any
            // tag of the clicked view itself.
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(v, nameTV.getTag(), getPosition());
            }
        }
    }



}
