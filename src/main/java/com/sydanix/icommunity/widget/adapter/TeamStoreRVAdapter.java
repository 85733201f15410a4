/*
 * Shows team stores as display rows of icon, store name and info text in a RecyclerView, reusing
 * the item_team_store layout but binding only the three views found here. A tap anywhere on the
 * item view goes to the holder, which reports the view, its tag and the position to the registered
 * listener. The image loader and options are supplied by the caller.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamStore;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼场店铺适配器
 */

public class TeamStoreRVAdapter extends RecyclerView.Adapter<TeamStoreRVAdapter.GoodsViewHolder> {

    private List<TeamStore> items = new ArrayList<TeamStore>();
    protected Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public TeamStoreRVAdapter(Context context, List<TeamStore> items, ImageLoader mImageLoader,
                              DisplayImageOptions mImageOptions) {
        this.mContext = context;
        this.items = items;
        this.mImageLoader = mImageLoader;
        this.mImageOptions = mImageOptions;
    }

    @Override
    public void onBindViewHolder(final GoodsViewHolder holder, int position) {
        // Binding sets only the image and the two texts; nothing here places a tag on the item
        // view.
        TeamStore teamStore = items.get(position);
        mImageLoader.displayImage(teamStore.getIcon(), holder.storeCIV, mImageOptions);
        holder.infoTV.setText(teamStore.getInfo());
        holder.nameTV.setText(teamStore.getStoreName());
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_team_store, parent, false);
        // The listener is copied into each holder when it is created, so it must be set before the
        // list builds its holders.
        GoodsViewHolder vh = new GoodsViewHolder(v, mOnItemClickListener);
        return vh;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView storeCIV;
        TextView nameTV;
        TextView infoTV;
        OnRecyclerViewItemClickListener mOnItemClickListener;

        public GoodsViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            storeCIV = (CircleImageView) itemView.findViewById(R.id.civ_team);
            nameTV = (TextView) itemView.findViewById(R.id.tv_team_name);
            infoTV = (TextView) itemView.findViewById(R.id.tv_team_info);
            mOnItemClickListener = listener;
            // The whole item view is the click target, not one child layout.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The tag is cast to String before it is passed on, so a tag of any other type
                // would throw ClassCastException here.
                mOnItemClickListener.onItemClick(v, (String) v.getTag(), getPosition());
            }
        }
    }
}
