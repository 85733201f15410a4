/*
 * Shows search-result goods in a list that starts with at most two entries and grows two at a
 * time. The constructor keeps the full result list and copies its first two items into a separate
 * visible list, and getCount, getItem and getView read only that visible list. doLoadMore rebuilds
 * the visible list from the front of the full list and tells the list view to redraw. Each row
 * shows the goods name, the price after a currency prefix string, and an icon loaded through the
 * shared image loader.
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
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 搜索页商品Adapter
 */

public class SearchShopGoodsAdapter extends BaseAdapter {

    private List<Goods> goodsList = new ArrayList<Goods>();
    private List<Goods> showList = new ArrayList<Goods>();
    private Context mContext;
    /**
     * 图片加载配置
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Shared by every row: an empty or failed URL shows the same placeholder, images are kept in
     * memory and disk caches, and RGB_565 uses two bytes per pixel instead of the four of
     * ARGB_8888.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_empty_img)// 加载为空时显示的图片
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnFail(R.mipmap.ic_empty_img) // 加载失败时显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)// 内存卡
            .cacheOnDisk(true)// SD卡
            .build();

    public SearchShopGoodsAdapter(Context mContext, List<Goods> goodsList) {
        this.mContext = mContext;
        this.goodsList = goodsList;
        // Lists of zero, one or two goods are shown whole; longer lists start with indexes 0 and 1
        // only.
        if (this.goodsList.size()<=2)
            showList.addAll(this.goodsList);
        else {
            showList.add(this.goodsList.get(0));
            showList.add(this.goodsList.get(1));
        }
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public Object getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Goods goods = showList.get(position);
        goodsViewHolder tagView;
        // Rows are recycled: a view is inflated and its children looked up once, then the holder
        // stored in its tag is reused, so every field must be set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_out_goods, parent, false);
            tagView = new goodsViewHolder();
            tagView.goodsMIV = (ManeImageView) convertView.findViewById(R.id.miv_shop_item_goods);
            tagView.goodsNameTV = (TextView) convertView.findViewById(R.id.tv_shop_item_goods_name);
            tagView.goodsPriceTV = (TextView) convertView.findViewById(R.id.tv_shop_item_goods_price);
            convertView.setTag(tagView);
        } else {
            tagView = (goodsViewHolder) convertView.getTag();
        }
        tagView.goodsNameTV.setText(goods.getName());
        tagView.goodsPriceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goods.getPrice()));
        mImageLoader.displayImage(goods.getIconUrl(), tagView.goodsMIV, mImageOptions);
        return convertView;
    }

    public void doLoadMore() {
        // The new size is the current visible count plus two, capped at the full list. Example:
        // with 5 goods and 2 shown, num is 4 and items 0 to 3 are shown; the next call gives num
        // 6, which exceeds 5, so all 5 are shown, and any later call stays at 5.
        int num = showList.size()+2;
        showList.clear();
        if (goodsList.size()>=num) {
            showList.clear();
            for (int i = 0; i<num; i++){
                showList.add(goodsList.get(i));
            }
        }
        else {
            showList.addAll(goodsList);
        }
        // Makes the list view ask getCount and getView again, so the added rows appear.
        notifyDataSetChanged();
    }

    class goodsViewHolder{
        private ManeImageView goodsMIV;
        private TextView goodsNameTV;
        private TextView goodsPriceTV;
    }
}
