/*
 * Backs a popup list of cart entries, where each row shows the goods image, name, price and
 * quantity, plus add and remove icons. When a user id is present, clicking an icon stores the
 * row's goods id in ShoppingCarCommander.currentGoodsId and pushes the row's Cart through an
 * RxJava Flowable. That Flowable builds a request map and calls ShoppingCarCommander.addCart or
 * delCart; with no user id a login warning toast is shown instead. The adapter registers itself
 * with the default EventBus when built and receives OperateNextDayCarResult events through an
 * empty handler.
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
import com.sydanix.icommunity.data.shopping.OperateNextDayCarResult;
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

public class NextDayPopuCartAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so both share one list, and
     * every read goes to that list at the moment of the read.
     */
    private List<Cart> cartList = new ArrayList<Cart>();
    private Cart removeCart;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    /**
     * Sent as "storeId" in every add and remove request built by getView.
     */
    private String storeId;

    public NextDayPopuCartAdapter(Context context, List<Cart> list, String storeId) {
        mContext = context;
        cartList = list;
        this.storeId = storeId;

        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Registration happens once per constructed adapter; EventBus then delivers
        // OperateNextDayCarResult events to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Only the reference is swapped; the list on screen refreshes only after notifyDataSetChanged
     * is called.
     */
    public void setData(List<Cart> list){
        cartList = list;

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
        // The id is the row position, so it is not stable when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popucart, parent, false);
            holder = new ViewHolder();
            holder.goodsIV = (ImageView) convertView.findViewById(R.id.iv_popucart);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_popucart_name);
            holder.priceTV = (TextView) convertView.findViewById(R.id.tv_popucart_price);
            holder.numTV = (TextView) convertView.findViewById(R.id.tv_popucart_num);
            holder.addIV = (ImageView) convertView.findViewById(R.id.iv_popucart_add);
            holder.delIV = (ImageView) convertView.findViewById(R.id.iv_popucart_del);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The anonymous listeners below can capture only a final local, so the holder is copied
        // into one.
        final ViewHolder holder2 = holder;
        mImageLoader.displayImage(cartList.get(position).getGoodsIconUrl(), holder.goodsIV, mImageOptions);

        holder.nameTV.setText(cartList.get(position).getGoodsName());
        holder.priceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(cartList.get(position).getGoodsPrice()));
        holder.numTV.setText(cartList.get(position).getQuantity() + "");

        // Nothing runs until subscribe is called at the end of the chain; at that point this
        // callback sets the click listener. On a recycled row it replaces the listener set for the
        // row shown before.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> e) throws Exception {
                holder2.addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty user id stops the click here, so no request is sent and only
                        // the toast appears.
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            // The goods id is stored before emitting so that doOnNext can pass it
                            // to addCart as its last argument.
                            ShoppingCarCommander.currentGoodsId = cartList.get(position).getGoodsId();
                            e.onNext(cartList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER).debounce(0L, TimeUnit.MILLISECONDS).doOnNext(new Consumer<Object>() {
            // Because debounce with a time uses the computation scheduler, each click reaches this
            // request builder off the main thread. Only the final subscriber is moved back by
            // observeOn.
            @Override
            public void accept(Object cart) throws Exception {
                // Each request builds its own map, so the two buttons never share one.
                ArrayMap<String, Object> operateMap = new ArrayMap<String, Object>();
                operateMap.put("cartId", ((Cart) cart).getCartId());
                operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                operateMap.put("storeId", storeId);
                operateMap.put("goodsId", ((Cart) cart).getGoodsId());
                // With a row whose cart id is 7, the map holds cartId 7, the current userId, this
                // adapter's storeId and the row's goodsId.
                ShoppingCarCommander.addCart(operateMap, mContext, false, ShoppingCarCommander.currentGoodsId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            // This subscriber does nothing itself; subscribing is what triggers the create
            // callback and so installs the listener.
            @Override
            public void accept(Object o) throws Exception {
            }
        });

        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> e) throws Exception {
                holder2.delIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            // The shared goods id is updated here too, although delCart below is
                            // not given it.
                            ShoppingCarCommander.currentGoodsId = cartList.get(position).getGoodsId();
                            e.onNext(cartList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER).debounce(0L, TimeUnit.MILLISECONDS).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object cart) throws Exception {
                ArrayMap<String, Object> operateMap = new ArrayMap<String, Object>();
                operateMap.put("cartId", ((Cart) cart).getCartId());
                operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                operateMap.put("storeId", storeId);
                // Unlike the add path, goodsId is sent as a String, so getGoodsId() must be
                // non-null here.
                operateMap.put("goodsId", ((Cart) cart).getGoodsId().toString());
                ShoppingCarCommander.delCart(operateMap, mContext, false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Logged once for each remove request handed to delCart, after the switch to the
                // main thread.
                Log.v("delete", "DeleteFinish!");
            }
        });

        return convertView;
    }

    /**
     * Gives the registered adapter an event method; OperateNextDayCarResult events arrive here and
     * are ignored.
     */
    public void onEventMainThread(OperateNextDayCarResult operateMsg) {
    }

    /**
     * Cached in the row view's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private ImageView goodsIV, addIV, delIV;
        private TextView nameTV, priceTV, numTV;
    }
}
