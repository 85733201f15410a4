/*
 * Shows a full-screen popup with one goods item's details: its name, its current price, its old
 * price struck through, an optional spec and info, and an image banner that turns by itself and
 * has a page counter. Taps on add and delete are checked for a user id, debounced by 300 ms and
 * sent through ShoppingCarCommander as cart add or delete requests, with the goods id also written
 * to its static currentGoodsId. The cart count on screen moves only when an OperateCarResult
 * arrives over EventBus. That handler updates both numTV and mGoods' cart quantity.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.UserInfo;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoodsDetailPopupWindow extends PopupWindow {
    private Context mContext;
    private View parentView;
    private RelativeLayout parenRL;
    private ConvenientBanner goodsCB;
    private TextView pageTV;
    private TextView nameTV;
    private TextView priceTV;
    private TextView oldPriceTV;
    private TextView specTV;
    private TextView infoTV;
    private ImageView addIV;
    private TextView numTV;
    private ImageView delIV;
    private RelativeLayout operateRL;

    /**
     * mGoods supplies everything displayed and also holds the cart quantity, which the EventBus
     * handler updates and the delete tap and delete subscriber read.
     */
    private Goods mGoods;
    private String storeId;
    /**
     * Banner image URLs, filled once in setData; its size is the page total shown in pageTV.
     */
    private List<String> networkImages = new ArrayList<>();

    /**
     * Constructing an instance shows it at once, centred over parent, because initView calls
     * showAtLocation. setData must run after initView, since it writes into the views initView
     * looks up.
     */
    public GoodsDetailPopupWindow(Context context, View parent, Goods good, String storeId) {
        this.mContext = context;
        this.parentView = parent;
        this.mGoods = good;
        this.storeId = storeId;
        // Registering is what routes posted OperateCarResult events to onEventMainThread.
        EventBus.getDefault().register(this);
        // It stays registered until the screen's window goes at destroy: a dismissed popup may be
        // shown again.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(GoodsDetailPopupWindow.this);
            }
        });

        initView();
        setData();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_goods_detail, null);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setContentView(view);
        // The window is shown before its child views are found and filled; they live in the
        // content view already set, so later setText calls still reach the screen.
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        update();

        parenRL = (RelativeLayout)view.findViewById(R.id.goods_detail_rl);
        // A tap on the root layout that no child handles closes the popup.
        parenRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        nameTV = (TextView)view.findViewById(R.id.tv_goods_detail_name);
        priceTV = (TextView)view.findViewById(R.id.tv_detail_price);
        oldPriceTV = (TextView)view.findViewById(R.id.tv_detail_oldprice);
        oldPriceTV.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        goodsCB = (ConvenientBanner)view.findViewById(R.id.cb_goods_detail);
        addIV = (ImageView)view.findViewById(R.id.iv_detail_add);
        delIV = (ImageView)view.findViewById(R.id.iv_detail_del);
        operateRL = (RelativeLayout)view.findViewById(R.id.rl_detail_operate);
        numTV = (TextView)view.findViewById(R.id.tv_detail_num);
        pageTV = (TextView)view.findViewById(R.id.tv_goods_page);
        specTV = (TextView)view.findViewById(R.id.tv_goods_detail_spec);
        infoTV = (TextView)view.findViewById(R.id.tv_goods_detail_info);
        //设置数量和删除显示状态
        if (mGoods.getCartQuantity() <= 0) {
            numTV.setVisibility(View.INVISIBLE);
            delIV.setVisibility(View.INVISIBLE);
        } else {
            numTV.setVisibility(View.VISIBLE);
            delIV.setVisibility(View.VISIBLE);
        }
        //是否显示加减操作
        if (mGoods.getStoreMode() == 1) {
            operateRL.setVisibility(View.GONE);
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for each posted OperateCarResult. The
     * count is read back from numTV's text, not from the event: with numTV showing 2,
     * "goodsaddsucc" makes it 3 and sets mGoods' cart quantity to 3. Any other result string is
     * ignored.
     */
    public void onEventMainThread(OperateCarResult operateCarResult) {
        if (TextUtils.equals(operateCarResult.getResult(), "goodsaddsucc")) {
            numTV.setText(""+(Integer.valueOf(numTV.getText().toString())+1));
            mGoods.setCartQuantity(Integer.valueOf(numTV.getText().toString().trim()));
            if (mGoods.getCartQuantity() > 0) {
                numTV.setVisibility(View.VISIBLE);
                delIV.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(operateCarResult.getResult(), "goodsdelsucc")) {
            // A delete success at a count of 0 is ignored, so the count never goes below zero.
            if (Integer.valueOf(numTV.getText().toString())>0) {
                numTV.setText(""+(Integer.valueOf(numTV.getText().toString())-1));
                mGoods.setCartQuantity(Integer.valueOf(numTV.getText().toString().trim()));
                // Reaching 0 hides the count and the delete icon, the same state initView sets for
                // an empty cart.
                if (mGoods.getCartQuantity() <= 0) {
                    numTV.setVisibility(View.INVISIBLE);
                    delIV.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Runs once, from the constructor, so networkImages is still empty when the loop below fills
     * it. It also builds the two click streams for add and delete.
     */
    private void setData() {
        nameTV.setText(mGoods.getName());
        // Both prices are the price_flag string followed by MoneyUtil.format2Decimal of the value.
        priceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(mGoods.getPrice()));
        oldPriceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(mGoods.getOriginPrice()));
        // This text also serves as the running count that onEventMainThread parses and adjusts, so
        // it must stay a plain integer.
        numTV.setText("" + mGoods.getCartQuantity());
        // TextUtils.isEmpty is true for null as well as "", so a missing spec or info hides its
        // row instead of leaving it blank.
        if (TextUtils.isEmpty(mGoods.getSpec())) {
            specTV.setVisibility(View.GONE);
        } else {
            specTV.setText(mGoods.getSpec());
        }
        if (TextUtils.isEmpty(mGoods.getInfo())) {
            infoTV.setVisibility(View.GONE);
        } else {
            infoTV.setText(mGoods.getInfo());
        }

        for (Media media : mGoods.getMedias()) {
            networkImages.add(media.getHttpPath());
        }
        // With no media, the goods icon becomes the single page, so the banner and the "1/N"
        // counter never start from an empty list.
        if (networkImages.size() <= 0) {
            networkImages.add(mGoods.getIconUrl());
        }
        pageTV.setText("1/"+networkImages.size());
        goodsCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages);
        // 5000 ms is passed to the banner as its turning interval.
        goodsCB.startTurning(5000);
        goodsCB.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter uses getCurrentItem, not the position argument: with 3 images and
                // the second one current, it shows "2/3".
                pageTV.setText(goodsCB.getCurrentItem()+1+"/"+networkImages.size());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The add click listener is installed inside subscribe, so it exists only once the chain
        // is subscribed, which happens at once at its end. BUFFER queues taps rather than dropping
        // them or failing when they outpace downstream.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                addIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty user id stops the tap with the warn_loggin toast, and nothing
                        // is emitted.
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                            return;
                        }
                        // The static currentGoodsId is set at tap time and passed later to addCart
                        // as its last argument.
                        ShoppingCarCommander.currentGoodsId = mGoods.getGoodsId();
                        // Every tap emits the same mGoods. The 300 ms debounce passes on only the
                        // last of a run of taps spaced under 300 ms apart, so five quick taps give
                        // one addCart call.
                        e.onNext(mGoods);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(300, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Goods goods = (Goods)o;
                        // Time-based debounce emits on RxJava's computation scheduler, so this
                        // request is built off the main thread, in a map of its own that the delete
                        // stream never touches.
                        ArrayMap<String, Object> operateMap = new ArrayMap<>();
                        // cartId comes from the goods, userId from UserInfo, and storeId from the
                        // constructor argument.
                        operateMap.put("cartId", goods.getCurrentCartId());
                        operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                        operateMap.put("storeId", storeId);
                        operateMap.put("goodsId", goods.getGoodsId());
                        ShoppingCarCommander.addCart(operateMap, mContext, true, ShoppingCarCommander.currentGoodsId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.v("add", "addFinish");
                    }
                });
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                delIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                            return;
                        }
                        // At a cart quantity of 0, the delete tap does nothing, so no delete
                        // request is sent for an empty cart.
                        if (mGoods.getCartQuantity() == 0) {
                            return;
                        }
                        ShoppingCarCommander.currentGoodsId = mGoods.getGoodsId();
                        // The same 300 ms debounce as the add stream applies, so a burst of delete
                        // taps gives one delCart call.
                        e.onNext(mGoods);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(300, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Goods goods = (Goods)o;
                        ArrayMap<String, Object> operateMap = new ArrayMap<>();
                        operateMap.put("cartId", goods.getCurrentCartId());
                        operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                        operateMap.put("storeId", storeId);
                        operateMap.put("goodsId", goods.getGoodsId());
                        ShoppingCarCommander.delCart(operateMap, mContext, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.v("delete", "deleteFinish!");
                        // Runs on the main thread after delCart has been called. A recorded
                        // quantity of exactly 1 hides the count and the delete icon here, besides
                        // the hiding that onEventMainThread does when it takes the count to 0.
                        if (mGoods.getCartQuantity() == 1) {
                            numTV.setVisibility(View.INVISIBLE);
                            delIV.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

}
