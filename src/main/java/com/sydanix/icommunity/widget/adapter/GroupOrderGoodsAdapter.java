/*
 * Shows the goods of a group-buy order as read-only ListView rows with icon, name, price and
 * quantity. Each row's child views are looked up once, when the row is inflated, and cached in a
 * ViewHolder kept as the row's tag. Recycled rows therefore only have their values rebound. Images
 * come from the shared ImageLoader, with a placeholder for a missing or failed image.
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

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupGoods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderGoodsAdapter extends BaseAdapter {
    private List<GroupGoods> items = new ArrayList<>();
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public GroupOrderGoodsAdapter(List<GroupGoods> items, Context mContext) {
        // The list passed in is kept as it is, not copied.
        this.items = items;
        this.mContext = mContext;
        this.mImageLoader = ImageLoader.getInstance();
        this.mImageOptions = new DisplayImageOptions.Builder()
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
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        GroupGoods goods = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_order_goods, parent, false);
            vh = new ViewHolder();
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
            vh.priceTV = (TextView) convertView.findViewById(R.id.tv_price);
            vh.numTV = (TextView) convertView.findViewById(R.id.tv_num);
            vh.goodsIV = (ImageView) convertView.findViewById(R.id.iv_goods);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Per the options built in the constructor, an empty URI or a failed load shows the
        // ic_empty_img placeholder instead.
        mImageLoader.displayImage(goods.getGoodsIcon(), vh.goodsIV, mImageOptions);
        vh.nameTV.setText(goods.getGoodsName());
        // Price gets a yuan sign before the MoneyUtil.format2Decimal text.
        vh.priceTV.setText("¥" + MoneyUtil.format2Decimal(goods.getGoodsPrice()));
        // Quantity is prefixed with X, so a quantity of 3 reads X3.
        vh.numTV.setText("X" + goods.getQuantity());

        return convertView;
    }

    private class ViewHolder {
        private ImageView goodsIV;
        private TextView nameTV;
        private TextView priceTV;
        private TextView numTV;
    }
}
