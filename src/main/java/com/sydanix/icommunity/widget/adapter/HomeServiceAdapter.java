/*
 * Feeds a list of CompensationService records to a list view, one item_service row each, showing
 * title, address, overview and a cover image. getView inflates a row only when no recycled view is
 * given and keeps its views in a ViewHolder stored as the row's tag. It then rewrites every field
 * for the current position, so no value from a recycled row survives.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CompensationService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HomeServiceAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the list passed to the constructor, which the adapter keeps and reads directly
     * on every call.
     */
    private List<CompensationService> list = new ArrayList<>();
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public HomeServiceAdapter(List<CompensationService> list, Context context) {
        this.list = list;
        mContext = context;

        mImageLoader = ImageLoader.getInstance();
        // IN_SAMPLE_INT down-samples covers by whole-number factors when decoding. An empty URL or
        // a failed load shows ic_empty_img, and results are cached in memory and on disk.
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
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompensationService service = list.get(position);
        ViewHolder vh;
        // Only a new row pays for inflation and the four findViewById lookups; a recycled row gets
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service, parent, false);
            vh = new ViewHolder();
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_item_service_name);
            vh.addressTV = (TextView) convertView.findViewById(R.id.tv_address);
            vh.infoTV = (TextView) convertView.findViewById(R.id.tv_info);
            vh.lifeIV = (ImageView) convertView.findViewById(R.id.iv_item_service);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.nameTV.setText(service.getTitle());
        vh.addressTV.setText(service.getAddress());
        vh.infoTV.setText(service.getOverview());
        mImageLoader.displayImage(service.getCoverUrl(), vh.lifeIV, mImageOptions);

        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView addressTV;
        private TextView infoTV;
        private ImageView lifeIV;
    }
}
