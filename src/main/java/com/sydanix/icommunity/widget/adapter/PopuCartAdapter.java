/*
 * Shows the cart entries of one store in a popup list and lets a logged-in user add or remove one
 * unit of a row's goods. getView binds each row and, for each of its add and remove buttons,
 * builds an RxJava Flowable whose click listener emits that row's Cart; doOnNext turns the Cart
 * into a request map for ShoppingCarCommander.addCart or delCart. Taps do not change quantities
 * directly. The adapter registers itself on the default EventBus, and onEventMainThread applies
 * each OperateCarResult to the list, removes entries that reach zero, and refreshes the rows.
 * Because the adapter keeps the caller's list reference, these changes show in the caller's list
 * too.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.OperateCarResult;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PopuCartAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument, so the adapter works on the caller's
     * own list object.
     */
    private List<Cart> cartList = new ArrayList<>();
    /**
     * Holds a cart whose quantity reached zero during the delete loop in onEventMainThread. It is
     * removed only after the loop, because removing inside a for-each would throw
     * ConcurrentModificationException. It is reset to null afterwards.
     */
    private Cart removeCart;
    /**
     * Sent as "storeId" with every add and remove request built in getView.
     */
    private String storeId;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public PopuCartAdapter(Context context, List<Cart> cartList, String storeId) {
        this.mContext = context;
        this.cartList = cartList;
        this.storeId = storeId;

        mImageLoader = ImageLoader.getInstance();
        // An empty or failing icon URL shows ic_empty_img. RGB_565 uses two bytes per pixel
        // instead of four, and images are cached in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // From here on, OperateCarResult events posted on the default bus reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final ViewHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_popucart, parent, false);
            holder = new ViewHolder();
            holder.goodsIV = (ImageView) contentView.findViewById(R.id.iv_popucart);
            holder.nameTV = (TextView) contentView.findViewById(R.id.tv_popucart_name);
            holder.priceTV = (TextView) contentView.findViewById(R.id.tv_popucart_price);
            holder.numTV = (TextView) contentView.findViewById(R.id.tv_popucart_num);
            holder.addIV = (ImageView) contentView.findViewById(R.id.iv_popucart_add);
            holder.delIV = (ImageView) contentView.findViewById(R.id.iv_popucart_del);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        mImageLoader.displayImage(cartList.get(position).getGoodsIconUrl(), holder.goodsIV, mImageOptions);
        holder.nameTV.setText(cartList.get(position).getGoodsName());
        // The price is prefixed with the price_flag string and formatted to two decimals by
        // MoneyUtil.
        holder.priceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(cartList.get(position).getGoodsPrice()));
        // Concatenating with "" makes a String. Passing the number itself would pick
        // TextView.setText(int), which treats the value as a string resource id.
        holder.numTV.setText(cartList.get(position).getQuantity() + "");

        // ++++++++++++++++++++++++操作逻辑start++++++++++++++++++++++++
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                // subscribe runs as soon as the chain below subscribes, so the listener is already
                // in place when getView returns. The emitter is reachable only through this
                // listener.
                holder.addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty user id means nobody is logged in: a warning toast is shown and
                        // nothing is emitted, so no request is sent.
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            // The shared static goods id is set before emitting, and doOnNext
                            // passes the same value on to addCart.
                            ShoppingCarCommander.currentGoodsId = cartList.get(position).getGoodsId();
                            // The final position captured by this listener picks the Cart that is
                            // in the list at click time.
                            e.onNext(cartList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(0, TimeUnit.MILLISECONDS)//防抖
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // Each request builds its own operateMap, so the two buttons never share one.
                        ArrayMap<String, Object> operateMap = new ArrayMap<>();
                        // A Cart is the only value this emitter ever sends, so the cast holds.
                        operateMap.put("cartId", ((Cart) object).getCartId());
                        operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                        operateMap.put("storeId", storeId);
                        operateMap.put("goodsId", ((Cart) object).getGoodsId());
                        // The quantity shown is not changed here; it changes only when
                        // onEventMainThread receives a "goodsaddsucc" result.
                        ShoppingCarCommander.addCart(operateMap, mContext, false, ShoppingCarCommander.currentGoodsId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // Left empty; row updates come through onEventMainThread.
                    @Override
                    public void accept(Object s1) {

                    }
                });

        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                holder.delIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same login check as the add button: with no user id, only the toast is
                        // shown.
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            // Set here as well, although delCart below is not given this value.
                            ShoppingCarCommander.currentGoodsId = cartList.get(position).getGoodsId();
                            e.onNext(cartList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(0, TimeUnit.MILLISECONDS)//防抖
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // Built in the same way as the add request, with goodsId sent as its
                        // toString form.
                        ArrayMap<String, Object> operateMap = new ArrayMap<>();
                        operateMap.put("cartId", ((Cart) object).getCartId());
                        operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                        operateMap.put("storeId", storeId);
                        operateMap.put("goodsId", ((Cart) object).getGoodsId().toString());
                        ShoppingCarCommander.delCart(operateMap, mContext, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object s1) {
                        // Runs on the main thread once doOnNext has passed the value on.
                        Log.v("delete", "DeleteFinish!");
                    }
                });
        // ++++++++++++++++++++++++操作逻辑end++++++++++++++++++++++++

        return contentView;
    }

    /**
     * Caches the six row views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView goodsIV;
        private ImageView addIV;

        private ImageView delIV;

        private TextView nameTV;
        private TextView priceTV;
        private TextView numTV;
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread; it is never called
     * directly, hence the suppression.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(OperateCarResult operateCarResult) {
        // Add success: only the first cart with a matching goods id gains one unit, then the rows
        // refresh and the method returns. With no match, nothing is refreshed.
        if (TextUtils.equals(operateCarResult.getResult(), "goodsaddsucc")) {
            for (Cart cart : cartList) {
                if (TextUtils.equals(cart.getGoodsId(), operateCarResult.getGoodsId())) {
                    cart.setQuantity(cart.getQuantity() + 1);
                    notifyDataSetChanged();
                    return;
                }
            }

        } else if (TextUtils.equals(operateCarResult.getResult(), "goodsdelsucc")) {
            // Delete success: every matching cart loses one unit, and never goes below zero. One
            // that ends at zero is remembered; if several do, only the last is kept. For example,
            // quantity 3 becomes 2 and stays in the list, while quantity 1 becomes 0 and is
            // removed below.
            for (Cart cart : cartList) {
                if (TextUtils.equals(cart.getGoodsId(), operateCarResult.getGoodsId())) {
                    if (cart.getQuantity() > 0) {
                        cart.setQuantity(cart.getQuantity() - 1);
                    }
                    if (cart.getQuantity() == 0) {
                        removeCart = cart;
                    }
                }
            }
            if (removeCart != null) {
                cartList.remove(removeCart);
                removeCart = null;
            }
            // Runs on every delete success, even when no goods id matched.
            notifyDataSetChanged();
            return;

        }
    }
}
