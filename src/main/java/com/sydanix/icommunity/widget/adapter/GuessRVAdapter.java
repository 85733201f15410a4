/*
 * Binds a RecyclerView list of stores. Each row shows icon, name, a pricing line that depends on
 * the store's mode and delivery flag, a discount strip, a divider hidden on the last row, and a
 * fixed five-star rating. Clicks on the ll_online_store layout are handled by the adapter itself:
 * it reads the Store from that view's tag and opens ShopDetailActivity with the store's
 * coordinates and id. Clicks on the whole item view go to an optional
 * OnRecyclerViewItemClickListener. Each holder copies that listener when it is created, so it must
 * be set before the first holders are made.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Store;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GuessRVAdapter extends RecyclerView.Adapter<GuessRVAdapter.ViewHolder> implements View.OnClickListener {

    protected Context mContext;
    private List<Store> datas = new ArrayList<Store>();
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    /**
     * One Intent is reused for every click. Each click overwrites the same three extras, so no
     * value from an earlier store remains.
     */
    private Intent turnToDetail;

    public GuessRVAdapter(Context context, List<Store> data, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        this.datas = data;
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;
        this.mContext = context;
        // FLAG_ACTIVITY_NEW_TASK is added because the adapter may start the activity from a
        // Context that is not an Activity.
        this.turnToDetail = new Intent(mContext, ShopDetailActivity.class);
        turnToDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Store store = datas.get(position);
        imageLoader.displayImage(store.getIconUrl(), holder.shopMIV, imageOptions);
        holder.nameTV.setText(store.getName());
        // Modes 0 and 3 show delivery terms and mode 1 shows per-person price and distance. Any
        // other mode leaves the pricing texts as the recycled row last had them.
        if (store.getMode() == 0 || store.getMode() == 3) {
            // For isDelivery 0, the separator is hidden and the fee text is cleared. Values
            // other than 0 and 1 leave the row untouched.
            if (store.getIsDelivery() == 0) {
                // 不配送，仅支持到店自取
                holder.minDeliveryTV.setText("仅支持到店自取");
                holder.viewV.setVisibility(View.GONE);
                holder.feeDeliveryTV.setText("");
                holder.salesTV.setText("销量\b" + store.getMonthSales() + "单");
            } else if (store.getIsDelivery() == 1) {
                // isDeliveryLL is made visible here but is never hidden anywhere in this adapter.
                holder.isDeliveryLL.setVisibility(View.VISIBLE);
                holder.viewV.setVisibility(View.VISIBLE);
                holder.minDeliveryTV.setText("满" + MoneyUtil.format2Decimal(store.getMinDeliveryAmount()) + "起送");
                holder.feeDeliveryTV.setText("配送费¥" + MoneyUtil.format2Decimal(store.getDeliveryFee()));
                holder.salesTV.setText("销量\b" + store.getMonthSales() + "单");
            }
        } else if (store.getMode() == 1) {
            holder.minDeliveryTV.setText("人均¥" + MoneyUtil.format2Decimal(store.getFeePerPerson()));
            // The distance goes through getDistanceStr. For example, 1234 becomes 1.234 km and is
            // formatted as "1.23", so the text reads "距离距我1.23千米". A distance of 850 gives
            // "距离距我850米".
            holder.feeDeliveryTV.setText("距离" + getDistanceStr(Double.valueOf(store.getDistance())));
            holder.viewV.setVisibility(View.VISIBLE);
            holder.salesTV.setText("销量\b" + store.getMonthSales() + "单");
        }
        // The Store is stored as the tag on the clickable layout, which lets the adapter's onClick
        // recover it without knowing the position.
        holder.parentLL.setTag(store);
        holder.parentLL.setOnClickListener(this);
        if (!TextUtils.isEmpty(store.getPreferentialInfo())) {
            holder.discountLl.setVisibility(View.VISIBLE);
            holder.discountTV.setText(store.getPreferentialInfo());
        } else {
            // INVISIBLE rather than GONE keeps the discount strip's space, so rows with and
            // without a discount stay the same height.
            holder.discountLl.setVisibility(View.INVISIBLE);
        }
        // Only the last position hides the divider. A row that was last and is later rebound at
        // another position shows it again.
        if (position != datas.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        // The rating is always five stars and does not depend on the store.
        holder.evaRB.setStar(5.0f);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_youlike_store, parent, false);
        return new ViewHolder(view, mOnItemClickListener);
    }


    /**
     * Formats meters as whole numbers using DecimalFormat's default HALF_EVEN rounding. For
     * example, 999.6 is below the 1000 threshold but prints as "1000".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("0");

    /**
     * Formats kilometers with exactly two decimals. For example, 2.5 prints as "2.50".
     */
    private static final DecimalFormat mDecimalFormat2 = new DecimalFormat("0.00");

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout parentLL;
        private ManeImageView shopMIV;
        private TextView nameTV;
        private TextView minDeliveryTV;
        private TextView feeDeliveryTV;
        private TextView salesTV;
        private RatingBar evaRB;
        private TextView discountTV;
        private View divider;
        private LinearLayout discountLl;
        private LinearLayout isDeliveryLL;
        private View viewV;

        OnRecyclerViewItemClickListener mOnItemClickListener;

        /**
         * Registers the holder itself as the item view's click listener before the child views are
         * looked up.
         */
        public ViewHolder(View itemView, OnRecyclerViewItemClickListener mOnItemClickListener) {
            super(itemView);
            this.mOnItemClickListener = mOnItemClickListener;
            itemView.setOnClickListener(this);
            shopMIV = (ManeImageView) itemView.findViewById(R.id.miv_shop);
            nameTV = (TextView) itemView.findViewById(R.id.tv_shop_name);
            minDeliveryTV = (TextView) itemView.findViewById(R.id.tv_min_delivery);
            feeDeliveryTV = (TextView) itemView.findViewById(R.id.tv_fee_delivery);
            salesTV = (TextView) itemView.findViewById(R.id.tv_sales);
            evaRB = (RatingBar) itemView.findViewById(R.id.evaluate_rb);
            discountTV = (TextView) itemView.findViewById(R.id.tv_discount);
            parentLL = (LinearLayout) itemView.findViewById(R.id.ll_online_store);
            divider = itemView.findViewById(R.id.view_divider);
            discountLl = (LinearLayout) itemView.findViewById(R.id.ll_store_discount);
            isDeliveryLL = (LinearLayout) itemView.findViewById(R.id.isdelivery_ll);
            viewV = itemView.findViewById(R.id.view);
        }

        // 条目点击通过自定义监听回调
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The listener receives the item view's own tag, not the Store tag set on
                // parentLL, along with the holder's current adapter position.
                mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        // This relies on onBindViewHolder having set a Store as the tag of the clicked layout. Any
        // other tag would make this cast fail.
        Store store = (Store) v.getTag();
        turnToDetail.putExtra("lon", store.getLon());
        turnToDetail.putExtra("lan", store.getLan());
        turnToDetail.putExtra("storeId", store.getStoreId());
        mContext.startActivity(turnToDetail);
    }

    /**
     * A null value returns an empty string. Values below 1000 are shown as whole meters, and
     * larger values are divided by 1000 and shown as kilometers with two decimals.
     */
    public static String getDistanceStr(Double val) {
        if (val == null) {
            return "";
        }
        if (val < 1000) {
            return "距我" + mDecimalFormat.format(val) + "米";
        } else {
            return "距我" + mDecimalFormat2.format(val / 1000) + "千米";
        }
    }
}
