/*
 * Binds Discovery items into RecyclerView cards showing a cover image, title, overview and time,
 * and reports taps to an optional listener. Each bind tags the clickable ll_discovery view with
 * its Discovery, and the holder's onClick reads that tag back, so the listener receives the item
 * as last bound. The listener is handed to each holder when the holder is created, so
 * setOnItemClickListener must be called before holders exist; holders made earlier keep the
 * listener they were given.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Discovery;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryRVAdapter extends RecyclerView.Adapter<DiscoveryRVAdapter.ViewHolder> {
    private List<Discovery> datas = new ArrayList<>();
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    protected Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public DiscoveryRVAdapter(Context context, List<Discovery> list) {
        datas = list;
        // Images go through the shared ImageLoader singleton. The options show ic_empty_img for a
        // missing or failed URI, scale exactly, decode in RGB_565 and cache both in memory and on
        // disk.
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mContext = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Discovery discovery = datas.get(i);
        imageLoader.displayImage(discovery.getCover(), viewHolder.discoveryIV, imageOptions);
        viewHolder.contentTV.setText(discovery.getOverview());
        viewHolder.timeTV.setText(discovery.getCreateTime());
        viewHolder.titleTV.setText(discovery.getTitle());
        // This tag is what onClick passes to the listener as the item, so it must be set on every
        // bind.
        viewHolder.parent.setTag(R.id.data, discovery);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_discovery, viewGroup, false);
        // Passes the listener as it stands at creation time; a later setOnItemClickListener call
        // does not reach this holder.
        return new ViewHolder(view, mOnItemClickListener);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnRecyclerViewItemClickListener mOnItemClickListener;

        private ImageView discoveryIV;
        private TextView titleTV, contentTV, timeTV;
        private View parent;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener onItemClickListener) {
            super(itemView);
            this.mOnItemClickListener = onItemClickListener;
            discoveryIV = (ImageView) itemView.findViewById(R.id.iv_discovery);
            titleTV = (TextView) itemView.findViewById(R.id.tv_title);
            contentTV = (TextView) itemView.findViewById(R.id.tv_content);
            timeTV = (TextView) itemView.findViewById(R.id.tv_time);
            parent = itemView.findViewById(R.id.ll_discovery);
            parent.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps on the card are ignored.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, v.getTag(R.id.data), this.getPosition());
        }
    }
}
