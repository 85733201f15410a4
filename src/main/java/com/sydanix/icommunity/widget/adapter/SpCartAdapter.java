/*
 * Lists shopping carts grouped by store; each row shows the store name, the total quantity of
 * goods, a nested horizontal list of the cart's goods and a more-marker. getView builds a new
 * SpcartGoodsRecylcerViewAdapter and layout manager for the nested list on every bind, and sets a
 * click handler that opens ShopDetailActivity for that row's store. A single Intent, aimed at
 * ShopDetailActivity in the constructor, is shared by all rows and filled with store and location
 * extras at click time.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Location;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.ShoppingCarts;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 购物车adapter
 */

public class SpCartAdapter extends BaseAdapter {

    private List<ShoppingCarts> cartsList = new ArrayList<ShoppingCarts>();
    private Context mContext;
    private Intent turnToShop = new Intent();
    /**
     * Key of a boolean extra that is always set to true when this adapter opens the shop page.
     */
    protected final String FROMCART = "showcart";

    public SpCartAdapter(Context mContext, List<ShoppingCarts> cartsList) {
        this.mContext = mContext;
        this.cartsList = cartsList;
        turnToShop.setClass(mContext, ShopDetailActivity.class);
    }

    @Override
    public int getCount() {
        return cartsList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShoppingCarts carts = cartsList.get(position);
        ViewHolder tagView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spcart, parent, false);
            tagView = new ViewHolder();
            tagView.shopNameTV = (TextView) convertView.findViewById(R.id.tv_spcart_shop_name);
            tagView.goodsNumTV = (TextView) convertView.findViewById(R.id.tv_spcart_goods_count);
            tagView.enterTV = (TextView) convertView.findViewById(R.id.tv_spcart_enter);
            tagView.goodsRV = (RecyclerView) convertView.findViewById(R.id.rv_spcart_shop);
            tagView.moreIV = (ImageView) convertView.findViewById(R.id.iv_spcat_more);
            convertView.setTag(tagView);
        } else {
            tagView = (ViewHolder) convertView.getTag();
        }
        // The more-marker shows for five or more cart lines; INVISIBLE rather than GONE keeps its
        // space so the row layout stays the same.
        if (carts.getCartList().size() > 4){
            tagView.moreIV.setVisibility(View.VISIBLE);
        } else {
            tagView.moreIV.setVisibility(View.INVISIBLE);
        }
        tagView.shopNameTV.setText(carts.getStoreName());
        // The count is the sum of quantities, not the number of lines: lines with quantities 2 and
        // 3 give 共5件.
        tagView.goodsNumTV.setText("共" + countCart(carts.getCartList()) + "件");
        // Set again on each bind so the handler captures this row's carts, not those a recycled
        // view was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click writes the same keys onto the shared Intent, replacing the previous
                // row's values; the location is read at click time, not at bind time.
                turnToShop.putExtra(FROMCART, true);
                turnToShop.putExtra("storeId", carts.getStoreId());
                turnToShop.putExtra("lan", Location.getLocation(v.getContext()).getLan());
                turnToShop.putExtra("lon", Location.getLocation(v.getContext()).getLon());
                // Needed when mContext is not an Activity, since starting an activity from any
                // other context requires a new task.
                turnToShop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(turnToShop);
            }
        });
        // A single row laid out horizontally with horizontal scrolling turned off, so the goods
        // stay fixed inside the list row.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        tagView.goodsRV.setLayoutManager(mLayoutManager);
        SpcartGoodsRecylcerViewAdapter goodsAdapter = new SpcartGoodsRecylcerViewAdapter(carts.getCartList(), mContext);
        tagView.goodsRV.setAdapter(goodsAdapter);
        tagView.goodsRV.setClickable(false);
        return convertView;
    }

    private Integer countCart(List<Cart> cartList){
        Integer count = 0;
        // An empty cart list gives 0.
        for (Cart c : cartList){
            count += c.getQuantity();
        }
        return count;
    }

    private class ViewHolder{
        private TextView shopNameTV;
        private TextView goodsNumTV;
        private RecyclerView goodsRV;
        private TextView enterTV;
        private ImageView moreIV;
    }
}
