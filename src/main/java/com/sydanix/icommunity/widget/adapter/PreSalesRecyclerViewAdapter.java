/*
 * Binds store pre-sale listings into a RecyclerView through a single row type. The caller supplies
 * the image loader and display options. Each row shows the name, price per spec, sale period,
 * participant count, the shortfall to the minimum count, the days remaining until the end date, a
 * goods image and the rule text. Each row's LinearLayout carries its ListStorePresale as a tag. A
 * tap passes that item and the holder's position to the listener set through
 * setOnRecommendItemClickListener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ListStorePresale;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreSalesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ListStorePresale> storeRecommends = new ArrayList<>();

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    private Context mContext;

    /**
     * Must be set before any row is tapped, because ViewHoldRecommend.onClick calls it without a
     * check.
     */
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public PreSalesRecyclerViewAdapter(Context context, List<ListStorePresale> storeRecommends, ImageLoader mImageLoader, DisplayImageOptions imageOptions) {
        this.mImageLoader = mImageLoader;
        this.mImageOptions = imageOptions;
        this.mContext = context;

        this.storeRecommends = storeRecommends;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        // Every position has the same view type, so each holder is a ViewHoldRecommend, which is
        // what onBindViewHolder casts to.
        return new ViewHoldRecommend(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is stored as the clickable layout's tag so that onClick can hand it to the
        // listener without looking up the list.
        ListStorePresale storeRecommend = storeRecommends.get(position);
        ((ViewHoldRecommend) holder).itemLL.setTag(storeRecommend);
        ((ViewHoldRecommend) holder).booking_goods_name_tv.setText(storeRecommend.getName());
        ((ViewHoldRecommend) holder).booking_goods_price_tv.setText(MoneyUtil.format2Decimal(storeRecommend.getPrice()) + "元/" + storeRecommend.getSpec());
        ((ViewHoldRecommend) holder).booking_time_tv.setText("预购时间：" + storeRecommend.getStartTime() + " - " + storeRecommend.getEndTime());
        ((ViewHoldRecommend) holder).booking_num_tv.setText("已有" + storeRecommend.getCurCount() + "人参与预购");
        // Shown only while participants are below the minimum. For example, a minimum of 10 with 7
        // joined shows a shortfall of 3. Once the count reaches the minimum, GONE hides the field
        // and frees its space.
        if (storeRecommend.getMinCount() > storeRecommend.getCurCount()) {
            int diff = storeRecommend.getMinCount() - storeRecommend.getCurCount();
            ((ViewHoldRecommend) holder).need_num_tv.setText("还差" + diff + "人");
            ((ViewHoldRecommend) holder).need_num_tv.setVisibility(View.VISIBLE);
        } else {
            ((ViewHoldRecommend) holder).need_num_tv.setVisibility(View.GONE);
        }

        // Whole days from today's midnight to the end date, as in the order list. A parse failure
        // leaves the text from the holder's previous binding.
        String endTime = storeRecommend.getEndTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = (simpleDateFormat.format(new Date(System.currentTimeMillis())));
        Date today = null;
        try {
            today = simpleDateFormat.parse(date);
            long between_days = (simpleDateFormat.parse(endTime).getTime() - today.getTime()) / (1000 * 60 * 60 * 24);
            ((ViewHoldRecommend) holder).remain_days_tv.setText("剩余" + between_days + "天");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mImageLoader.displayImage(storeRecommend.getResIcon(), ((ViewHoldRecommend) holder).booking_goods_iv, mImageOptions);
        ((ViewHoldRecommend) holder).illustration_tv.setText(storeRecommend.getRule());


    }


    @Override
    public int getItemCount() {
        return storeRecommends.size();
    }

    /**
     * Replaces any earlier listener; all holders read this field at click time.
     */
    public void setOnRecommendItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type and is the only value returned.
        return R.layout.item_booking_recommend;

    }

    class ViewHoldGroup extends RecyclerView.ViewHolder {

        public ViewHoldGroup(View itemView) {
            super(itemView);
        }
    }

    class ViewHoldRecommend extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView booking_goods_name_tv;
        private TextView booking_goods_price_tv;
        private TextView booking_time_tv;
        private TextView booking_num_tv;
        private TextView need_num_tv;
        private TextView remain_days_tv;
        private TextView illustration_tv;
        private TextView go_booking_tv;
        private ImageView booking_goods_iv;
        private LinearLayout itemLL;

        public ViewHoldRecommend(View itemView) {
            super(itemView);
            booking_goods_name_tv = (TextView) itemView.findViewById(R.id.booking_goods_name_tv);
            booking_goods_price_tv = (TextView) itemView.findViewById(R.id.booking_goods_price_tv);
            booking_time_tv = (TextView) itemView.findViewById(R.id.booking_time_tv);
            booking_num_tv = (TextView) itemView.findViewById(R.id.booking_num_tv);
            need_num_tv = (TextView) itemView.findViewById(R.id.need_num_tv);
            remain_days_tv = (TextView) itemView.findViewById(R.id.remain_days_tv);
            illustration_tv = (TextView) itemView.findViewById(R.id.illustration_tv);
            go_booking_tv = (TextView) itemView.findViewById(R.id.go_booking_tv);
            booking_goods_iv = (ImageView) itemView.findViewById(R.id.booking_goods_iv);
            itemLL = (LinearLayout) itemView.findViewById(R.id.ll_booking_recommend);
            itemLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Sends the tag set in onBindViewHolder, the row's ListStorePresale, together with the
            // holder's position.
            onRecyclerViewItemClickListener.onItemClick(v, v.getTag(), getPosition());
        }
    }

}
