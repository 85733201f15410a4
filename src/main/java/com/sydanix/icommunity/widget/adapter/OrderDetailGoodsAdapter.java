/*
 * Shows each Goods of an order detail as a row with its name, a "¥" price to two decimals, an "X"
 * quantity and an image. The image loader and display options come from the caller. A goods whose
 * name equals the scan_pay_tag string gets a fixed scan picture as its background instead of a
 * loaded icon. Rows reuse views through a tag-held ViewHolder that also keeps the image view's
 * original background.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailGoodsAdapter extends BaseAdapter {

    private List<Goods> list;
    private Context mContext;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public OrderDetailGoodsAdapter(List<Goods> list, Context context, ImageLoader loader, DisplayImageOptions imageOptions) {
        this.list = list;
        this.mContext = context;
        this.mImageLoader = loader;
        this.mImageOptions = imageOptions;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Goods goods = list.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_goods, parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_order_goods_name);
            holder.goodsMIV = (ManeImageView) convertView.findViewById(R.id.miv_order_goods);
            // The background is captured when the row is first inflated, so a recycled row that
            // last showed the scan picture can be given its original background back.
            holder.defaultBg = holder.goodsMIV.getBackground();
            holder.priceTv = (TextView) convertView.findViewById(R.id.tv_order_goods_price);
            holder.numTv = (TextView) convertView.findViewById(R.id.tv_order_goods_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTV.setText(goods.getName());
        holder.priceTv.setText("¥" + MoneyUtil.format2Decimal(goods.getPrice()));
        holder.numTv.setText("X" + goods.getCartQuantity());
        // getName() must be non-null, because equals is called on it.
        if(goods.getName().equals(mContext.getResources().getString(R.string.scan_pay_tag))){
            // Cancelling first stops a still-pending icon load for the row this view showed before
            // from drawing over the scan picture.
            mImageLoader.cancelDisplayTask(holder.goodsMIV);
            holder.goodsMIV.setImageDrawable(null);
            holder.goodsMIV.setBackgroundResource(R.mipmap.pic_order_scan);
        }else{
            // Restoring the saved background undoes the scan picture for a view that last held a
            // scan-pay row.
            holder.goodsMIV.setBackgroundDrawable(holder.defaultBg);
            mImageLoader.displayImage(goods.getIconUrl(), holder.goodsMIV, mImageOptions);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV, priceTv, numTv;
        private ManeImageView goodsMIV;
        private Drawable defaultBg;
    }
}
