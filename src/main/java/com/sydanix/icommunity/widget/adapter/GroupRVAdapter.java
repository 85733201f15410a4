/*
 * Fills a RecyclerView with online group-buy cards showing image, name, price, group size and end
 * time. A tap on a card's inner layout opens GroupOnlineDetailActivity through one Intent reused
 * by the adapter. That Intent carries the group buy id stored as the layout's tag. The card image
 * is resized from the item's width and height, then loaded. This happens only when the URL differs
 * from the one the image view recorded as its tag at its last load.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupOnline;
import com.sydanix.icommunity.ui.shopping.onlineGroup.GroupOnlineDetailActivity;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GroupRVAdapter extends RecyclerView.Adapter<GroupRVAdapter.ViewHolder> implements View.OnClickListener {
    private List<GroupOnline> datas = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Shared by every tap; putExtra replaces the previous groupBuyId each time.
     */
    private Intent turnToDetail;

    protected Context mContext;

    public GroupRVAdapter(Context context, List<GroupOnline> datas) {
        this.datas = datas;
        this.imageLoader = ImageLoader.getInstance();
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(600))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.mContext = context;
        this.turnToDetail = new Intent(mContext, GroupOnlineDetailActivity.class);
        // NEW_TASK lets startActivity succeed even when the supplied context is not an Activity.
        this.turnToDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GroupOnline online = datas.get(position);

        holder.nameTV.setText(online.getName());
        holder.priceTV.setText("¥" + MoneyUtil.format2Decimal(online.getPrice()));
        // Shows the group size limit followed by a suffix meaning that many people form a group.
        holder.numTV.setText(online.getNumberLimit() + "人成团");
        holder.timeTV.setText("至\b" + online.getEndTime());

        // The adapter's onClick reads this tag back as the groupBuyId extra.
        holder.groupLL.setTag(online.getGroupBuyId());
        holder.groupLL.setOnClickListener(this);
        //先获取tag然后判断
        final String url = online.getIconUrl();
        // A recycled holder already showing this URL skips resizing and reloading, which avoids a
        // repeated fade-in. A holder with no tag or a different URL is first resized to the item's
        // width and height, then loaded, then tagged.
        if ((holder.groupMIV.getTag() == null) || !holder.groupMIV.getTag().equals(url)) {
            ViewGroup.LayoutParams params = holder.groupMIV.getLayoutParams();
            params.width = online.getWidth();
            params.height = online.getHeight();
            holder.groupMIV.setLayoutParams(params);
            imageLoader.displayImage(url, holder.groupMIV, imageOptions);
            // The tag is set once the load is requested, so it records the requested URL whether
            // or not the load later succeeds.
            holder.groupMIV.setTag(url);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_new, parent, false);
        // The item listener is copied into the holder here, so only holders created after
        // setOnItemClickListener receive it.
        return new ViewHolder(view, mOnItemClickListener);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        turnToDetail.putExtra("groupBuyId", v.getTag().toString());
        mContext.startActivity(turnToDetail);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnRecyclerViewItemClickListener mOnItemClickListener;
        private ManeImageView groupMIV;
        private TextView nameTV, priceTV, numTV, timeTV;
        private LinearLayout groupLL;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            this.mOnItemClickListener = listener;
            // Taps on the item view go to the optional item listener with the item view's own tag;
            // the group layout inside has its own listener, which opens the detail screen.
            itemView.setOnClickListener(this);
            this.groupMIV = (ManeImageView) itemView.findViewById(R.id.miv_group);
            this.nameTV = (TextView) itemView.findViewById(R.id.tv_group_name);
            this.timeTV = (TextView) itemView.findViewById(R.id.tv_group_time);
            this.priceTV = (TextView) itemView.findViewById(R.id.tv_group_price);
            this.numTV = (TextView) itemView.findViewById(R.id.tv_group_num);
            this.groupLL = (LinearLayout) itemView.findViewById(R.id.ll_group_online);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
            }
        }
    }
}
