/*
 * Lists a seller's orders, one row per order with the buyer's name, address, creation time, status
 * text and round avatar. The adapter holds the list passed in, not a copy, so changes the caller
 * makes to that list appear once the list view redraws. The image loader and its display options
 * are set up once in the constructor and reused for every row's avatar.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.SellerOrder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 商家订单adapter
 */

public class SellerOrderAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument, so this empty list only exists until construction
     * finishes.
     */
    private List<SellerOrder> sellerOrders = new ArrayList<>();
    private Context mContext;
    /**
     * 图片加载配置
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public SellerOrderAdapter(Context mContext, List<SellerOrder> sellerOrderList) {
        this.mContext = mContext;
        this.sellerOrders = sellerOrderList;
        mImageLoader = ImageLoader.getInstance();
        // An empty or failed avatar URL falls back to the placeholder; caching in memory and on
        // disk avoids reloading as rows scroll back into view.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)// 加载为空时显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img) // 加载失败时显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)// 内存卡
                .cacheOnDisk(true)// SD卡
                .build();
    }

    @Override
    public int getCount() {
        return sellerOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return sellerOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not an order id, so it changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SellerOrder tradeOrder = sellerOrders.get(position);
        ViewHolder tagView;
        // A row view is inflated only when no recycled view is offered; otherwise the holder in
        // its tag gives the child views without another lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_seller_order, parent, false);
            tagView = new ViewHolder();
            tagView.nameTV = (TextView) convertView.findViewById(R.id.tv_seller_order_item_name);
            tagView.areaTV = (TextView) convertView.findViewById(R.id.tv_seller_order_item_address);
            tagView.timeTV = (TextView) convertView.findViewById(R.id.tv_seller_order_item_time);
            tagView.statusTV = (TextView) convertView.findViewById(R.id.tv_seller_order_item_status);
            tagView.detailTV = (TextView) convertView.findViewById(R.id.tv_seller_order_item_detail);
            tagView.buylerCIV = (CircleImageView) convertView.findViewById(R.id.civ_seller_item);
            convertView.setTag(tagView);
        } else {
            tagView = (ViewHolder) convertView.getTag();
        }
        // The nickname wins when it has text; a null or empty nickname falls back to getName, so a
        // recycled row never keeps the previous order's name.
        if (!TextUtils.isEmpty(tradeOrder.getUserNickname())){
            tagView.nameTV.setText(tradeOrder.getUserNickname());
        } else {
            tagView.nameTV.setText(tradeOrder.getName());
        }

        tagView.areaTV.setText(tradeOrder.getAddress());
        tagView.timeTV.setText(tradeOrder.getCreateTime());
        tagView.statusTV.setText(tradeOrder.getOrderStatusText());
        // Called on every bind, so a recycled row is pointed at the current order's avatar URL.
        mImageLoader.displayImage(tradeOrder.getUserIconUrl(), tagView.buylerCIV, mImageOptions);
        return convertView;
    }

    private class ViewHolder{
        private TextView nameTV;
        private TextView areaTV;
        private TextView timeTV;
        private TextView statusTV;
        private TextView detailTV;
        private CircleImageView buylerCIV;
    }
}
