/*
 * Binds TeamStore records to item_team_store rows of a ListView. The constructor takes the shared
 * ImageLoader and builds one set of display options used for every icon. getView inflates a row
 * and a ViewHolder only when no recycled row is given, and hides the row's selection box at that
 * time. On each call it then starts loading the store's icon and writes the name and info.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * A team's stores in the item_team_store row: icon, name and info.
 */
public class TeamStoreAdapter extends BaseAdapter {
    private List<TeamStore> items;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public TeamStoreAdapter(List<TeamStore> items, Context context) {
        this.items = items;
        this.mContext = context;
        // getInstance returns the shared loader, which must be initialized with a configuration
        // before getView asks it to display an image.
        mImageLoader = ImageLoader.getInstance();
        // Empty or failed icon URIs show ic_empty_img. IN_SAMPLE_INT lets an image be subsampled
        // by a whole-number factor, RGB_565 takes two bytes per pixel instead of four, and loaded
        // images are cached in memory and on disk.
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
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamStore store = items.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_team_store, parent, false);
            vh = new ViewHolder();
            vh.storeCIV = (CircleImageView) convertView.findViewById(R.id.civ_team);
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_team_name);
            vh.infoTV = (TextView) convertView.findViewById(R.id.tv_team_info);
            // The shared row carries a selection box that this list does not use.
            convertView.findViewById(R.id.cb_store_sel).setVisibility(View.GONE);
            // The box is hidden only at inflation; it stays gone in recycled rows because nothing
            // here shows it again.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, including for recycled rows, so the icon view is given this store's
        // image source.
        mImageLoader.displayImage(store.getIcon(), vh.storeCIV, mImageOptions);
        vh.nameTV.setText(store.getStoreName());
        vh.infoTV.setText(store.getInfo());
        return convertView;
    }

    private class ViewHolder {
        private CircleImageView storeCIV;
        private TextView nameTV, infoTV;
    }
}
