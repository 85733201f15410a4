/*
 * Shows a list of image URLs, one ImageView per row, loaded through the ImageLoader and display
 * options the caller passes in. Recycled rows reuse the holder from the view's tag.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydanix.icommunity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InteractionDetailAdapter extends BaseAdapter{

    private List<String> imgURL = new ArrayList<String>();
    private ImageLoader imageLoader;
    private DisplayImageOptions mImageOptions;
    protected Context mContext;
    /**
     * The caller's list, loader and options are kept as given, so getCount follows the list's
     * current size.
     */
    public InteractionDetailAdapter(Context context,List<String> data, ImageLoader imageLoader,
                         DisplayImageOptions options){
        this.mContext = context;
        this.imgURL = data;
        this.imageLoader = imageLoader;
        this.mImageOptions = options;
    }

    @Override
    public int getCount() {
        return imgURL.size();
    }

    @Override
    public Object getItem(int position) {
        return imgURL.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_interaction_img, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView)convertView.findViewById(R.id.iv_interaction);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // A load starts on every bind, recycled rows included, so the shown image matches this
        // position rather than the one the view showed before.
        imageLoader.displayImage(imgURL.get(position),holder.iv,mImageOptions);
        return convertView;
    }

    private class ViewHolder{
        private ImageView iv;
    }
}
