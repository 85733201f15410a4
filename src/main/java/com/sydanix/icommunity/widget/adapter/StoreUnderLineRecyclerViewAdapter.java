/*
 * Shows nearby stores as rows with an icon, distance, name, sales with per-person fee, a category
 * text and a discount text. Each bind puts the Store on the underline layout, so a row tap hands
 * that Store and its position to the listener. A separate follow icon opens one shared
 * GuidePopupWindow with the store's two coordinates, or closes it if it is already showing. The
 * icon load is skipped when the image view already holds the same URL.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Store;
import com.sydanix.icommunity.widget.GuidePopupWindow;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreUnderLineRecyclerViewAdapter extends RecyclerView.Adapter<StoreUnderLineRecyclerViewAdapter.StoreViewHolder> {


    private List<Store> datas = new ArrayList<>();
    protected Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    /**
     * Built on first use by showGuide and reused for every row, so the adapter has at most one
     * guide popup.
     */
    private GuidePopupWindow guidePopupWindow;

    public StoreUnderLineRecyclerViewAdapter(Context context, List<Store> datas, ImageLoader mImageLoader,
                                             DisplayImageOptions mImageOptions) {
        this.mContext = context;
        this.datas = datas;
        this.mImageLoader = mImageLoader;
        this.mImageOptions = mImageOptions;
    }

    @Override
    public void onBindViewHolder(final StoreViewHolder holder, int position) {
        final Store data = datas.get(position);
        // The image view's tag remembers the last URL requested for it; rebinding the same store
        // into the same holder skips displayImage, while a recycled holder showing another store
        // starts a new load. A null icon URL leaves the tag null, so such a row reloads on every
        // bind.
        if (holder.storeMIV.getTag() == null || !holder.storeMIV.getTag().equals(data.getIconUrl())) {
            holder.storeMIV.setTag(data.getIconUrl());
            mImageLoader.displayImage(data.getIconUrl(), holder.storeMIV, mImageOptions);
        }
        holder.distanceTV.setText(GuessRVAdapter.getDistanceStr(Double.valueOf(data.getDistance())));
        holder.nameTV.setText(data.getName());
        // The fee goes through MoneyUtil.format2Decimal before the currency sign is put in front
        // of it.
        holder.infoTV.setText("销量\b" + data.getMonthSales() +
                "，人均\b¥" + MoneyUtil.format2Decimal(data.getFeePerPerson()));
        holder.underLL.setTag(data);
        // A new listener is attached on every bind so a tap uses the coordinates of the store now
        // in this holder, not those of an earlier position.
        holder.followIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuide(data.getLan(), data.getLon(), v);
            }
        });

        holder.tagTV.setText(data.getCategoryText());
        holder.discountTV.setText(data.getPreferentialInfo());

    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_undertline_store, parent, false);
        // The listener is copied into the holder here, so it must be set before holders are
        // created.
        StoreViewHolder vh = new StoreViewHolder(v, mOnItemClickListener);
        return vh;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot rather than a store and changes if the list
        // is reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ManeImageView storeMIV;
        TextView distanceTV;
        TextView infoTV;
        TextView discountTV;
        TextView nameTV;
        ImageView followIV;
        LinearLayout underLL;
        TextView tagTV;
        OnRecyclerViewItemClickListener mOnItemClickListener;


        public StoreViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            storeMIV = (ManeImageView) itemView.findViewById(R.id.miv_store);
            distanceTV = (TextView) itemView.findViewById(R.id.tv_store_distance);
            infoTV = (TextView) itemView.findViewById(R.id.tv_store_info);
            discountTV = (TextView) itemView.findViewById(R.id.tv_store_discount);
            nameTV = (TextView) itemView.findViewById(R.id.tv_store_name);
            followIV = (ImageView) itemView.findViewById(R.id.iv_store_follow);
            underLL = (LinearLayout) itemView.findViewById(R.id.under_line_ll);
            tagTV = (TextView) itemView.findViewById(R.id.tv_store_tag1);
            mOnItemClickListener = listener;
            underLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The view clicked is underLL, whose tag is the Store set during binding.
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
            }
        }
    }

    private void showGuide(double lan, double lon, View view) {
        if (guidePopupWindow == null)
            guidePopupWindow = new GuidePopupWindow(mContext);
        // While the popup is showing, a tap on any follow icon only closes it; another tap then
        // opens it for the store tapped.
        if (guidePopupWindow.isShowing()){
            guidePopupWindow.dismiss();
        } else {
            guidePopupWindow.show(view, Gravity.CENTER, 0, 0, lan, lon);
        }
    }

}
