/*
 * RecyclerView adapter that shows only the goods icons of a list of Cart entries, loaded through
 * the shared ImageLoader. The constructor keeps at most four entries, and binding just starts an
 * icon load into each holder's image view.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Cart;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsRecylcerViewAdapter extends RecyclerView.Adapter<OrderGoodsRecylcerViewAdapter.CartViewHolder> {

    private Context mContext;
    /**
     * Either a new list holding copies of the first four references, or the caller's own list when
     * it has four or fewer entries.
     */
    private List<Cart> showList = new ArrayList<>();

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public OrderGoodsRecylcerViewAdapter(List<Cart> cartList, Context context) {
        // Five entries give a new list of entries 0 to 3. Four or fewer are used as the same list
        // object, so later changes the caller makes to it show here.
        if (cartList.size() > 4) {
            for (int i = 0; i < 4; i++) {
                showList.add(cartList.get(i));
            }
        } else
            showList = cartList;
        mContext = context;

        mImageLoader = ImageLoader.getInstance();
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
    public CartViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, viewGroup, false);
        return new CartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CartViewHolder cartViewHolder, int position) {
        // Only the icon is bound; the layout's other views keep whatever the inflated layout gives
        // them.
        mImageLoader.displayImage(showList.get(position).getGoodsIconUrl(), cartViewHolder.goodsMIV, mImageOptions);
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }

    /**
     * Holds only the icon view, found once when the row view is created.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {

        private ImageView goodsMIV;

        public CartViewHolder(View itemView) {
            super(itemView);
            goodsMIV = (ImageView) itemView.findViewById(R.id.miv_order_goods);
        }

    }
}
