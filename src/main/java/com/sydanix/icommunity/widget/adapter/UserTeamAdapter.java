/*
 * Shows Team records in item_user_team rows of a ListView. The constructor gets the shared
 * ImageLoader and builds one DisplayImageOptions used for every team icon. getView inflates a row
 * with a ViewHolder for its icon and two text views only when no recycled row is given, and keeps
 * the holder in the tag. On each call it then loads the icon and sets the group name and notice.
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
import com.sydanix.icommunity.data.Team;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Teams: icon, name and notice.
 */
public class UserTeamAdapter extends BaseAdapter {
    private List<Team> items;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public UserTeamAdapter(List<Team> items, Context context) {
        this.items = items;
        this.mContext = context;
        // The shared loader must already be initialized with a configuration before any row is
        // bound.
        mImageLoader = ImageLoader.getInstance();
        // Missing or failing icons fall back to ic_empty_img. Images may be subsampled by a
        // whole-number factor, are decoded as RGB_565 and are cached in memory and on disk.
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
        Team team = items.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_team, parent, false);
            vh = new ViewHolder();
            vh.iconCIV = (CircleImageView) convertView.findViewById(R.id.civ_user_team);
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_user_team_name);
            vh.noticeTV = (TextView) convertView.findViewById(R.id.tv_user_team_notice);
            // The tag carries the holder, so a recycled row gives back its views without new
            // lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Called for recycled rows too, so each row asks for its current team's icon.
        mImageLoader.displayImage(team.getIcon(), vh.iconCIV, mImageOptions);
        vh.nameTV.setText(team.getGroupName());
        vh.noticeTV.setText(team.getNotice());
        return convertView;
    }

    private class ViewHolder {
        private CircleImageView iconCIV;
        private TextView nameTV, noticeTV;
    }
}
