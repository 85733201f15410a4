/*
 * Lists goods from one store's search results, each with name, monthly sales, price, a cart count
 * and plus/minus buttons that change the user's cart. A tap checks that a user is logged in and
 * passes the goods through a Flowable debounced by 100 ms. The goods is then stored in
 * pendingGoods and the store's cart is requested from the server. When that request finishes, the
 * goods' quantity is synced from the returned carts and an add or delete is sent through
 * ShoppingCarCommander. The constructor registers the adapter on the default EventBus, and each
 * OperateCarResult event then adjusts the shown quantities and redraws the list.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.OperateCarResult;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerSearchAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * One dialog serves every cart request: it is shown in onPreExecute and dismissed in onFinish.
     */
    private LoadingDialog loadingDialog;
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * Holds the carts from the last successful response; onFinish reads it to copy quantities onto
     * the pending goods.
     */
    private List<Cart> cartList = new ArrayList<>();
    /**
     * Read under the keys "lan" and "lon"; a missing key puts null into the request.
     */
    private Map<String, Double> location = new HashMap<>();
    private String storeId;
    /**
     * Both maps are reused and cleared before each fill, so no key from an earlier request
     * lingers.
     */
    private ArrayMap<String, Object> addParams = new ArrayMap<>();
    private ArrayMap<String, Object> delParams = new ArrayMap<>();
    /**
     * Starts as an empty Goods and is replaced by each debounced tap before that tap's request is
     * built.
     */
    private Goods pendingGoods = new Goods();

    private ArrayMap<String, Object> innerParams = new ArrayMap<>();
    /**
     * Passed to getCardList and NetResponseListener to choose which cart operation follows the
     * cart refresh.
     */
    private Integer ADD = 0;
    private Integer DEL = 1;

    public InnerSearchAdapter(Context context, List<Goods> searchGoods, String storeId,
                              Map<String, Double> location) {
        this.mContext = context;
        this.goodsList = searchGoods;
        this.storeId = storeId;
        this.location = location;
        loadingDialog = new LoadingDialog(mContext);
        // Registration is what lets onEventMainThread receive OperateCarResult events on the main
        // thread.
        EventBus.getDefault().register(this);
    }


    /**
     * Only the first goods with a matching id changes. On add, a quantity of 0 jumps to minAmount
     * when it is above 1, otherwise to 1; later adds count +1. Example: minAmount 3 gives 0 → 3,
     * then 4. On delete it counts -1, never below 0.
     */
    public void onEventMainThread(OperateCarResult event) {
        // Results other than "goodsaddsucc" and "goodsdelsucc" change nothing.
        if (TextUtils.equals(event.getResult(), "goodsaddsucc")) {
            for (Goods goods : goodsList) {
                if (TextUtils.equals(event.getGoodsId(), goods.getGoodsId())) {
                    if (goods.getCartQuantity() == 0) {
                        if (goods.getMinAmount() > 1) {
                            goods.setCartQuantity(goods.getCartQuantity()
                                    + goods.getMinAmount());
                        } else {
                            goods.setCartQuantity(goods.getCartQuantity() + 1);
                        }
                    } else {
                        goods.setCartQuantity(goods.getCartQuantity() + 1);
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        } else if (TextUtils.equals(event.getResult(), "goodsdelsucc")) {
            for (Goods goods : goodsList) {
                if (TextUtils.equals(event.getGoodsId(), goods.getGoodsId())) {
                    goods.setCartQuantity(Math.max(0, goods.getCartQuantity() - 1));
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Goods goods = goodsList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_inner_search_goods, parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.goodsIV = (ImageView) convertView.findViewById(R.id.iv_search_goods);
            holder.salesTV = (TextView) convertView.findViewById(R.id.tv_search_monthe_sales);
            holder.priceTV = (TextView) convertView.findViewById(R.id.tv_search_price);
            holder.addIV = (ImageView) convertView.findViewById(R.id.iv_search_add);
            holder.delIV = (ImageView) convertView.findViewById(R.id.iv_goods_del);
            holder.numTV = (TextView) convertView.findViewById(R.id.tv_goods_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a quantity of 0 the minus button and count are INVISIBLE rather than GONE, so the
        // row keeps its layout space.
        if (goodsList.get(position).getCartQuantity() > 0) {
            holder.delIV.setVisibility(View.VISIBLE);
            holder.numTV.setVisibility(View.VISIBLE);

        } else {
            holder.delIV.setVisibility(View.INVISIBLE);
            holder.numTV.setVisibility(View.INVISIBLE);

        }

        holder.nameTV.setText(goods.getName());
        holder.salesTV.setText("月售" + goods.getMonthSales());
        // The price_flag string is followed by the price as MoneyUtil.format2Decimal renders it.
        holder.priceTV.setText(mContext.getResources().getString(R.string.price_flag)
                        + MoneyUtil.format2Decimal(goods.getPrice()));
        // Concatenating with "" turns the int into text, so setText is not given a resource id.
        holder.numTV.setText(goodsList.get(position).getCartQuantity() + "");

        // Every getView call builds a new Flowable whose subscribe step installs this row's
        // plus-button listener, replacing any listener from an earlier bind. The listener reads
        // goodsList at the position captured for this call. BUFFER keeps emitted taps queued
        // rather than dropping them.
        Flowable<Object> addFlowable = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> emitter) throws Exception {
                holder.addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a user id only a login warning appears and nothing is emitted.
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            // The static currentGoodsId is set to the tapped goods before the
                            // goods is emitted.
                            ShoppingCarCommander.currentGoodsId = goodsList.get(position).getGoodsId();
                            emitter.onNext(goodsList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(100, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // pendingGoods is shared by add and delete and holds the goods the next cart
                        // request is made for.
                        pendingGoods = (Goods) object;
                        // Reached only after 100 ms pass with no further tap on this button's
                        // stream, so rapid taps produce a single request for the last one.
                        getCardList(ADD);

                    }
                });
        // Subscribing runs the subscribe step above, which is what attaches the click listener;
        // the consumer itself only logs.
        addFlowable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.v("add", "finish");
                    }
                });


        // Same chain as the plus button, built for the minus button and ending in
        // getCardList(DEL).
        Flowable<Object> delFlowable = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> emitter) throws Exception {
                holder.delIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            ShoppingCarCommander.currentGoodsId = goodsList.get(position).getGoodsId();
                            emitter.onNext(goodsList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(100, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // The same field the add path writes, so whichever button fired last
                        // decides the goods for the next request.
                        pendingGoods = (Goods) object;
                        getCardList(DEL);

                    }
                });
        delFlowable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.v("add", "finish");
                    }
                });
        return convertView;
    }

    /**
     * Before each change the user's cart for this store is fetched by posting location, storeId
     * and userId to URI_SHOP_DETAIL. The listener built here keeps the type and the current
     * pendingGoods and carries out the add or delete once the response is handled.
     */
    private void getCardList(final int type) {
        innerParams.clear();
        innerParams.put("lan", location.get("lan"));
        innerParams.put("lon", location.get("lon"));
        innerParams.put("storeId", storeId);
        innerParams.put("userId", UserInfo.getUserInfo().getUserId());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SHOP_DETAIL,
                innerParams, new NetResponseListener(type)));

    }

    private class NetResponseListener extends
            BasicResponseListener<JSONObject> {
        private int type;
        /**
         * Evaluated when getCardList constructs the listener, so each request keeps the goods that
         * was pending then, even if a later tap replaces pendingGoods.
         */
        private Goods goods = pendingGoods;

        public NetResponseListener(int type) {
            this.type = type;
        }

        /**
         * The loading dialog covers the time the cart request is in flight.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
            notifyDataSetChanged();
            // Copies the quantity of every cart entry with this goods id onto the goods. When
            // several entries match the last one wins; when none match the quantity stays as it
            // was.
            for (Cart item : cartList) {
                if (TextUtils.equals(goods.getGoodsId(), item.getGoodsId())) {
                    goods.setCartQuantity(item.getQuantity());
                }
            }

            // An add sends count minAmount when the synced quantity is 0 or less and minAmount is
            // above 1, otherwise 1. For example, minAmount 5 with quantity 0 gives count 5, and
            // quantity 2 gives count 1.
            if (type == ADD) {
                addParams.clear();
                // The cart id comes from the goods itself, not from the refreshed cartList.
                addParams.put("cartId", goods.getCurrentCartId());
                addParams.put("userId", UserInfo.getUserInfo().getUserId());
                addParams.put("storeId", storeId);
                addParams.put("goodsId", goods.getGoodsId());
                if (goods.getCartQuantity() <= 0) {
                    if (goods.getMinAmount() > 1) {
                        addParams.put("count", goods.getMinAmount());
                    } else {
                        addParams.put("count", 1);
                    }
                } else {
                    addParams.put("count", 1);
                }
                ShoppingCarCommander.addCart(addParams, mContext, true, goods.getGoodsId());
            } else if (type == DEL) {
                // A delete carries no count; the params name only cart, user, store and goods.
                delParams.clear();
                delParams.put("cartId", goods.getCurrentCartId());
                delParams.put("userId", UserInfo.getUserInfo().getUserId());
                delParams.put("storeId", storeId);
                delParams.put("goodsId", goods.getGoodsId());
                ShoppingCarCommander.delCart(delParams, mContext, false);
            }
        }

        @Override
        public void onSuccess(JSONObject response) {

            try {
                // Only a response whose "success" is true replaces cartList, which is cleared
                // first; any other response keeps the previous carts.
                if (response.getBoolean("success")) {
                    cartList.clear();
                    JSONObject data = response.getJSONObject("data");
                    JSONArray cart = data.getJSONArray("carts");
                    cartList.addAll(JsonUtil.toBeanList(cart, Cart.class));
                }
            } catch (JSONException e) {
                // The error is only printed, so a failure after the clear leaves cartList empty.
                e.printStackTrace();
            }
        }
    }

    private class ViewHolder {
        private TextView nameTV;
        private ImageView goodsIV;
        private TextView salesTV;
        private TextView priceTV;
        private ImageView addIV;
        private ImageView delIV;
        private TextView numTV;
    }
}
