/*
 * Lists stores, one row per store with icon, name, a price line, monthly sales, a star rating and
 * a distance label. getView picks the price line by the store's mode and turns the raw distance
 * into a metre or kilometre label through getDistanceStr. The image loader fades each icon in over
 * 600 ms and falls back to a placeholder for an empty or failed URL. The adapter holds the
 * caller's list itself, not a copy.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * describe: 商家列表adapter
 */

public class ShopListAdapter extends BaseAdapter {

    private List<StoreInfo> shopList = new ArrayList<StoreInfo>();
    private Context mContext;
    /**
     * Whole-number format, used for distances under 1000.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0");
    /**
     * Two-decimal format, used for kilometres.
     */
    private DecimalFormat mDecimalFormat2 = new DecimalFormat("0.00");

    /**
     * 图片加载配置
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public ShopListAdapter(Context mContext, List<StoreInfo> shopInfoList) {
        this.mContext = mContext;
        this.shopList = shopInfoList;
        mImageLoader = ImageLoader.getInstance();
        // Same caching and RGB_565 setup as the other adapters, plus a 600 ms fade-in each time an
        // image is displayed.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)// 加载为空时显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(600))
                .showImageOnFail(R.mipmap.ic_empty_img) // 加载失败时显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)// 内存卡
                .cacheOnDisk(true)// SD卡
                .build();
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreInfo store = shopList.get(position);
        ViewHolder tagView;
        // A row view is inflated and its children looked up only when no recycled view is offered;
        // every field is set again below either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop, parent, false);
            tagView = new ViewHolder();
            tagView.requestTV = (TextView) convertView.findViewById(R.id.tv_shop_buy_request);
            tagView.salesTV = (TextView) convertView.findViewById(R.id.tv_shop_sales);
            tagView.nameTV = (TextView) convertView.findViewById(R.id.tv_shop_name);
            tagView.shopMIV = (ManeImageView) convertView.findViewById(R.id.miv_shop_name);
            tagView.evaluateRB = (RatingBar) convertView.findViewById(R.id.evaluate_rb);
            tagView.distanceTV = (TextView) convertView.findViewById(R.id.tv_shop_distance);
            convertView.setTag(tagView);
        } else {
            tagView = (ViewHolder) convertView.getTag();
        }
        mImageLoader.displayImage(store.getIconUrl(), tagView.shopMIV, mImageOptions);
        tagView.shopMIV.setPressAlpha(1);
        tagView.shopMIV.setClickable(false);
        tagView.nameTV.setText(store.getName());
        // Mode 1 shows the average spend per person; any other mode shows the minimum order amount
        // and the delivery fee.
        if (store.getMode() == 1){
            tagView.requestTV.setText("人均" + "¥" + MoneyUtil.format2Decimal(store.getFeePerPerson()));
        } else {
            tagView.requestTV.setText("起送¥" + MoneyUtil.format2Decimal(store.getMinDeliveryAmount()) + "，配送¥" + MoneyUtil.format2Decimal(store.getDeliveryFee()));
        }

        // The sales count is joined into the text as is, with no formatting.
        tagView.salesTV.setText("月售 " + store.getMonthSales() + "单");
        // The score is turned into text and parsed back, so whatever numeric type the getter
        // returns becomes a float for setStar.
        tagView.evaluateRB.setStar(Float.parseFloat(""+store.getEvaluateScore()));
        tagView.distanceTV.setText(getDistanceStr(store.getDistance()));
        return convertView;
    }

    private String getDistanceStr(Double distance) {
        String result = "";
        // A missing distance gives an empty label, which also clears the text of a recycled row.
        if (distance == null){
            return result;
        }
        // Example: 850 gives 距离850米, and 1234.5 gives 1.2345 km shown as 距离1.23千米. The check is on
        // the raw value, so 999.6 stays in metres, yet the whole-number format rounds it to 1000,
        // giving 距离1000米.
        if (distance < 1000) {
            result = "距离" + mDecimalFormat.format(distance) + "米";
        } else {
            Double km = distance / 1000;
            result = "距离" + mDecimalFormat2.format(km) + "千米";
        }
        return result;
    }

    private class ViewHolder{
        private TextView requestTV;
        private TextView distanceTV;
        private TextView nameTV;
        private ManeImageView shopMIV;
        private TextView salesTV;
        private RatingBar evaluateRB;
    }
}
