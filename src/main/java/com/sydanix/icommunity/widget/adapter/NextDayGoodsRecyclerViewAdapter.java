/*
 * Binds next-day goods rows to a RecyclerView, showing price, spec, stock and cart count, and lets
 * the user add or remove a unit from the cart. Each bind wires the plus and minus buttons into a
 * Flowable. The click handler checks login and stock, stores the goods id in
 * ShoppingCarCommander.currentGoodsId and emits the goods. doOnNext then builds a request map and
 * calls ShoppingCarCommander.addCart or delCart. After an add, the main-thread subscriber flies a
 * small ball from the button to the cart icon. The ball is an ImageView the constructor adds to
 * the parent layout, and the constructor also registers the adapter with EventBus.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.OperateNextDayCarResult;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NextDayGoodsRecyclerViewAdapter extends RecyclerView.Adapter<NextDayGoodsRecyclerViewAdapter.ClassViewHolder> {

    private Context mContext;
    private List<Goods> goodsList = new ArrayList<Goods>();
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    /**
     * Layout that holds both the cart icon iv_shop_gocart and the ball, and whose screen position
     * is the origin for the animation offsets.
     */
    private RelativeLayout parent;

    private ImageView iv_circle;
    private String storeId;
    private ImageView cart;
    /**
     * Scratch buffer reused by three getLocationOnScreen calls per animation, so each result must
     * be copied out before the next call overwrites it.
     */
    private int[] location = new int[2];

    /**
     * Recomputed on each animation: diffX is half the cart width and diffY three quarters of its
     * height, so an 80x80 cart gives 40 and 60.
     */
    private int diffX;
    private int diffY;
    private int cartX;
    private int cartY;

    private LoadingDialog loadingDialog;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the visible rows stay as
     * they were until a notify happens.
     */
    public void setData(List<Goods> goodList) {
        this.goodsList = goodList;
    }

    /**
     * Needs parent and mContext to be set already, which is why the constructor calls it only
     * after assigning them. The ball is 30x30 raw pixels and has no RelativeLayout rules, so it
     * sits at the parent's top-left corner and stays GONE until an animation starts.
     */
    private void initCircleView() {
        cart = (ImageView) parent.findViewById(R.id.iv_shop_gocart);
        iv_circle = new ImageView(mContext);//创建一个imageview用来模拟小球
        //设置球型
        iv_circle.setImageResource(R.drawable.shape_circle_view);
        //设置小球的大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                30, 30);
        iv_circle.setLayoutParams(params);
        iv_circle.setVisibility(View.GONE);
        parent.addView(iv_circle);
    }

    /**
     * Registering with EventBus routes OperateNextDayCarResult events to onEventMainThread.
     */
    public NextDayGoodsRecyclerViewAdapter(Context context, List<Goods> goodsList, RelativeLayout parent, String storeId,
                                           ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        this.mContext = context;
        this.goodsList = goodsList;
        this.parent = parent;
        this.storeId = storeId;
        loadingDialog = new LoadingDialog(mContext);
        this.mImageLoader = imageLoader;
        this.mImageOptions = imageOptions;

        initCircleView();
        EventBus.getDefault().register(this);
    }

    /**
     * ViewHolder
     */
    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView goodsIV;
        private TextView nameTV;
        private TextView originalpriceTV;
        private TextView priceTV;
        private ImageView addIV;
        private ImageView delIV;
        private TextView numTV;
        private TextView monthSalesTV;
        private LinearLayout detailLL;
        private RelativeLayout operateRL;
        /**
         * Copied from the adapter when the holder is created, so a listener set later does not
         * reach holders that already exist.
         */
        OnRecyclerViewItemClickListener mOnItemClickListener;
        private TextView specTV;
        private TextView infoTV;
        private TextView minAmountTV;
        private TextView inventoryTV;
        private TextView specialPriceTV;

        public ClassViewHolder(View view, OnRecyclerViewItemClickListener listener) {
            super(view);
            goodsIV = (ImageView) view.findViewById(R.id.icon_iv);
            nameTV = (TextView) view.findViewById(R.id.name_tv);
            originalpriceTV = (TextView) view.findViewById(R.id.origin_price_tv);
            priceTV = (TextView) view.findViewById(R.id.cur_price_tv);
            // setFlags replaces every paint flag with strike-through alone, instead of adding
            // strike-through to the existing flags.
            originalpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            addIV = (ImageView) view.findViewById(R.id.iv_goods_add);
            delIV = (ImageView) view.findViewById(R.id.iv_goods_del);
            numTV = (TextView) view.findViewById(R.id.tv_goods_num);
            detailLL = (LinearLayout) view.findViewById(R.id.ll_goods_detail);
            monthSalesTV = (TextView) view.findViewById(R.id.month_sales_tv);
            operateRL = (RelativeLayout) view.findViewById(R.id.rl_goods_operate);
            specTV = (TextView) view.findViewById(R.id.goods_spec_tv);
            infoTV = (TextView) view.findViewById(R.id.goods_info_tv);
            mOnItemClickListener = listener;

            // Only the detail block forwards clicks to the item listener, and its tag holds the
            // goods id set during binding.
            detailLL.setOnClickListener(this);

            minAmountTV = (TextView) view.findViewById(R.id.min_amount_tv);
            inventoryTV = (TextView) view.findViewById(R.id.tv_inventory_num);
            specialPriceTV = (TextView) view.findViewById(R.id.tv_is_special_price);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, view.getTag(), getPosition());
            }
        }
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row RecyclerView layout params without
        // attaching it, as the adapter contract needs.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_next_day_goods, parent, false);
        ClassViewHolder holder = new ClassViewHolder(view, mOnItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ClassViewHolder mholder, final int position) {

        // INVISIBLE rather than GONE keeps the space of the minus button and count, so the plus
        // button does not shift when the cart empties.
        if (goodsList.get(position).getCartQuantity() > 0) {
            mholder.delIV.setVisibility(View.VISIBLE);
            mholder.numTV.setVisibility(View.VISIBLE);
        } else {
            mholder.delIV.setVisibility(View.INVISIBLE);
            mholder.numTV.setVisibility(View.INVISIBLE);
        }

        // This goods id reaches the item listener as its tag argument when the detail block is
        // clicked.
        mholder.detailLL.setTag(goodsList.get(position).getGoodsId());
        mholder.nameTV.setText(goodsList.get(position).getName());
        mholder.originalpriceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goodsList.get(position).getOriginPrice()));
        mholder.priceTV.setText(mContext.getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goodsList.get(position).getPrice()));
        mholder.numTV.setText(goodsList.get(position).getCartQuantity() + "");
        mholder.monthSalesTV.setText("月售" + goodsList.get(position).getMonthSales() + "件");
        if (!TextUtils.isEmpty(goodsList.get(position).getSpec())) {
            mholder.specTV.setText(goodsList.get(position).getSpec());
            mholder.specTV.setVisibility(View.VISIBLE);
        } else {
            mholder.specTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(goodsList.get(position).getInfo())) {
            mholder.infoTV.setText(goodsList.get(position).getInfo());
            mholder.infoTV.setVisibility(View.VISIBLE);
        } else {
            mholder.infoTV.setVisibility(View.GONE);
        }

        // The icon view's tag caches the URL last loaded into it. A recycled holder already
        // showing URL "a" skips reloading for a row with "a" and reloads for a row with "b". A
        // null tag, for example from a null icon URL, forces a load each time.
        if (mholder.goodsIV.getTag() == null || (mholder.goodsIV.getTag() != null && !mholder.goodsIV.getTag().toString().equals(goodsList.get(position).getIconUrl()))) {
            mholder.goodsIV.setTag(goodsList.get(position).getIconUrl());
            mImageLoader.displayImage(goodsList.get(position).getIconUrl(), mholder.goodsIV, mImageOptions);
        }

        // A minimum above one shows a "from N" label, so 3 gives "3份起购". Values of 0 or 1 hide it.
        if (goodsList.get(position).getMinAmount() > 1) {
            mholder.minAmountTV.setVisibility(View.VISIBLE);
            mholder.minAmountTV.setText(goodsList.get(position).getMinAmount() + "份起购");
        } else {
            mholder.minAmountTV.setVisibility(View.GONE);
        }

        // Stock is shown only when it is 10 or less, including 0 and negative values. Above 10 the
        // label is hidden.
        if(goodsList.get(position).getInventory() > 10){
            mholder.inventoryTV.setVisibility(View.GONE);
        } else {
            mholder.inventoryTV.setText("库存：" + goodsList.get(position).getInventory());
            mholder.inventoryTV.setVisibility(View.VISIBLE);
        }

        // Only the flag value 1 shows the special-price marker. INVISIBLE keeps its layout space.
        if(goodsList.get(position).getSpecialPrice() == 1){
            mholder.specialPriceTV.setVisibility(View.VISIBLE);
        } else {
            mholder.specialPriceTV.setVisibility(View.INVISIBLE);
        }

        // The body runs when subscribe is called below, on the binding thread, and installs the
        // click listener that feeds the emitter. A later bind of this holder sets a new listener,
        // so only the newest stream receives clicks. The listener reads goodsList at the position
        // captured at bind time. Stock rule, traced: stock 5 with 5 in cart is refused; stock 5
        // with 0 in cart and a minimum of 6 is refused; a minimum of 3 with 0 in cart passes.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                mholder.addIV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            //判断库存是否充足
                            if(goodsList.get(position).getInventory() <= 0){
                                ToastUtil.toast(mContext, "库存不足");
                                return;
                            }
                            //判断库存能否支撑数量
                            if(goodsList.get(position).getCartQuantity() >= goodsList.get(position).getInventory()
                                    || (goodsList.get(position).getCartQuantity() <= 0
                                    && goodsList.get(position).getMinAmount() > goodsList.get(position).getInventory())){
                                ToastUtil.toast(mContext, "库存不足,剩余数量" + goodsList.get(position).getInventory());
                                return;
                            }
                            ShoppingCarCommander.currentGoodsId = goodsList.get(position).getGoodsId();
                            e.onNext(goodsList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(0, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    // Timed debounce emits on RxJava's computation scheduler, so this map building
                    // and the addCart call run off the main thread.
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Each request builds its own map, so streams of different rows running
                        // on different threads never share one.
                        ArrayMap<String, Object> operateMap = new ArrayMap<>();
                        // getCurrentCartId of the goods becomes the cartId field of the request.
                        operateMap.put("cartId", ((Goods) o).getCurrentCartId());
                        operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                        operateMap.put("storeId", storeId);
                        operateMap.put("goodsId", ((Goods) o).getGoodsId());

                        // The first add sends the minimum purchase, later adds send one. With 0 in
                        // cart and a minimum of 3 the count is 3; with a minimum of 1 it is 1;
                        // with 2 already in cart it is 1.
                        if (((Goods) o).getCartQuantity() <= 0) {
                            if (((Goods) o).getMinAmount() > 1) {
                                operateMap.put("count", ((Goods) o).getMinAmount());
                            } else {
                                operateMap.put("count", 1);
                            }
                        } else {
                            operateMap.put("count", 1);
                        }
                        // currentGoodsId was set by the click handler just before it emitted.
                        ShoppingCarCommander.addCart(operateMap, mContext, false, ShoppingCarCommander.currentGoodsId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // observeOn moved this onto the main thread, which the view animation needs.
                    // The ball flies once addCart returns, whatever the result of the request is.
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startGoCartAnimation(mholder.addIV, false);
                    }
                });

        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                // A count of exactly zero ends the click silently. Any other count goes on to
                // delCart.
                mholder.delIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(mContext, R.string.warn_loggin);
                        } else {
                            if (goodsList.get(position).getCartQuantity() == 0) {
                                return;
                            }

                            ShoppingCarCommander.currentGoodsId = goodsList.get(position).getGoodsId();
                            e.onNext(goodsList.get(position));
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(0, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Unlike the add request, this map has no count, and it sends the goods id
                        // as a String through toString.
                        ArrayMap<String, Object> operateMap = new ArrayMap<>();
                        operateMap.put("cartId", ((Goods) o).getCurrentCartId());
                        operateMap.put("userId", UserInfo.getUserInfo().getUserId());
                        operateMap.put("storeId", storeId);
                        operateMap.put("goodsId", ((Goods) o).getGoodsId().toString());

                        ShoppingCarCommander.delCart(operateMap, mContext, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // The delete stream ends in a log line only. The count and the buttons change
                    // only on a later bind.
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        Log.v("delete", "DeleteFinish!");
                    }
                });
    }

    /**
     * Affects only holders created after this call, because each holder copies the listener in
     * onCreateViewHolder.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * Coordinates come from getLocationOnScreen, are made relative to parent, and are used as
     * ABSOLUTE translations from the ball's own position in parent.
     */
    private void startGoCartAnimation(View v, boolean move) {
        // Trace with the cart on screen at (600,1200) sized 80x80, the button at (500,900) with
        // height 40, and the parent at (0,200). This gives startX 500 and startY 860-200=660, with
        // the cart at (600,1000). The ball then moves in X from 500 to 640 and in Y from 660 to
        // 940.
        diffX = cart.getMeasuredWidth() / 2;//购物车宽度的一半
        diffY = cart.getMeasuredHeight() * 3 / 4;
        //购物车布局的绝对位置
        cart.getLocationOnScreen(location);
        cartX = location[0];
        cartY = location[1];

        //商品起始窗口的绝对位置
        v.getLocationOnScreen(location);
        int startX = location[0];
        // Subtracting the button's height starts the ball one button height above the button's top
        // edge.
        int startY = location[1] - v.getMeasuredHeight();
        // The ball sits at the parent's origin, so offsets are taken relative to parent.
        parent.getLocationOnScreen(location);
        startX -= location[0];
        startY -= location[1];
        cartX -= location[0];
        cartY -= location[1];
        iv_circle.setVisibility(View.VISIBLE);
        // X and Y are separate animations so each can keep its own interpolator.
        // AnimationSet(false) does not impose a shared one. Linear X with accelerating Y bends the
        // path into an arc.
        TranslateAnimation animationX = new TranslateAnimation(Animation.ABSOLUTE, startX, Animation.ABSOLUTE, cartX + diffX,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        TranslateAnimation animationY = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, startY, Animation.ABSOLUTE, cartY - diffY);

        animationX.setDuration(200);//动画持续时间
        animationY.setDuration(200);
        // With move false the ball does not keep its end position once the animation stops.
        animationX.setFillAfter(move);
        animationY.setFillAfter(move);

        animationX.setInterpolator(new LinearInterpolator());
        animationY.setInterpolator(new AccelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationX);
        animationSet.addAnimation(animationY);
        iv_circle.startAnimation(animationSet);
        // Attaching the listener after startAnimation still works, because the animation only
        // begins on the next drawn frame.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the ball after each flight. A second add during a flight restarts the same
                // ball from the new start.
                if (iv_circle.getVisibility() == View.VISIBLE) {
                    iv_circle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * greenrobot EventBus register requires at least one onEvent method on the subscriber, and
     * this empty handler supplies it.
     */
    public void onEventMainThread(OperateNextDayCarResult result) {
    }
}
