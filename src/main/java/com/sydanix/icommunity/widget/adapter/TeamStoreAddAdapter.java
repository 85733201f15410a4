/*
 * Lists stores that can be picked for a new team, each row with a checkbox whose state lives in
 * the TeamStore model rather than in the view. Tapping a row layout runs the adapter's own
 * onClick, which flips the tagged store's checked flag and rebinds the list so the checkbox
 * redraws from the model. Callers read the picks back through getItems. The image options with a
 * placeholder for empty or failed images are built here instead of being passed in.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼场新建拼场定点店铺adapter
 */

public class TeamStoreAddAdapter extends BaseAdapter implements View.OnClickListener {
    private List<TeamStore> items = new ArrayList<TeamStore>();
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public TeamStoreAddAdapter(List<TeamStore> items, Context mContext) {
        this.items = items;
        this.mContext = mContext;
        // Universal Image Loader's shared instance must already be initialised with a
        // configuration before displayImage runs.
        imageLoader = ImageLoader.getInstance();
        // RGB_565 keeps two bytes per pixel instead of four and drops alpha, IN_SAMPLE_INT shrinks
        // large images by a whole-number factor while decoding, and both caches are on.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img) // 设置图片Uri为空或是错误的时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img) // 设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public List<TeamStore> getItems() {
        return items;
    }

    /**
     * Only the reference is swapped; the list redraws with the new items after
     * notifyDataSetChanged.
     */
    public void setItems(List<TeamStore> items) {
        this.items = items;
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
    public void onClick(View v) {
        // The tag is the TeamStore bound to the tapped row; toggling it and then calling
        // notifyDataSetChanged makes getView set every checkbox from the model again.
        TeamStore teamStore = (TeamStore) v.getTag(R.id.data);
        teamStore.setChecked(!teamStore.isChecked());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        TeamStore teamStore = items.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_team_store, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_team_name);
            viewHolder.infoTV = (TextView) convertView.findViewById(R.id.tv_team_info);
            viewHolder.storeCIV = (CircleImageView) convertView.findViewById(R.id.civ_team);
            viewHolder.teamLL = (LinearLayout) convertView.findViewById(R.id.ll_team_store);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_store_sel);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set from the model on every bind because a recycled row's checkbox still shows the state
        // of the store it held before.
        viewHolder.checkBox.setChecked(teamStore.isChecked());
        viewHolder.nameTV.setText(teamStore.getStoreName());
        viewHolder.infoTV.setText(teamStore.getInfo());
        imageLoader.displayImage(teamStore.getIcon(), viewHolder.storeCIV, options);
        viewHolder.teamLL.setTag(R.id.data, teamStore);
        // One adapter instance is the listener for every row; the tag set just above tells onClick
        // which store was tapped.
        viewHolder.teamLL.setOnClickListener(this);
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView infoTV;
        private CircleImageView storeCIV;
        private LinearLayout teamLL;
        private CheckBox checkBox;
    }

}
