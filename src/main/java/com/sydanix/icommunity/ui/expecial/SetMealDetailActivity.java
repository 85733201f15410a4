/*
 * Shows one store's page: header, promotions, categories, a goods list per category, a cart bar
 * with checkout, and a goods-detail panel that slides in over it. The base class sends the request
 * built by getLoadConfig and passes the JSON reply to onLoadFinish, which inflates the layout,
 * registers for EventBus, runs initView and then setData. setData fills the views, preselects the
 * first category and loads its goods. Every later request clears and refills the shared params
 * map, and its reply goes to a NetResponseListener that branches on the operation type. Cart
 * changes made elsewhere arrive as EventBus events that update the cart total, the badge and the
 * count in the detail panel.
 */
package com.sydanix.icommunity.ui.expecial;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.StatusBarCompat;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.ui.ImagePreviewDelActivity;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.ShopAct;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.Category;
import com.sydanix.icommunity.data.shopping.ClearCarEvent;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.OperateCarEvent;
import com.sydanix.icommunity.data.shopping.OperateCarResult;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.LoadingBaseCompatActivity;
import com.sydanix.icommunity.ui.shopping.order.ConfirmOrderActivity;
import com.sydanix.icommunity.ui.shopping.search.InnerSearchActivity;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;
import com.sydanix.icommunity.ui.shopping.store.HaveGoodsActivity;
import com.sydanix.icommunity.widget.CircleTextView;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.PhotoViewHolder;
import com.sydanix.icommunity.widget.ShopCartPopupWindow;
import com.sydanix.icommunity.widget.ShopInfoPopupWindow;
import com.sydanix.icommunity.widget.adapter.GoodsRecyclerViewAdapter;
import com.sydanix.icommunity.widget.adapter.ShopActRecyclerViewAdapter;
import com.sydanix.icommunity.widget.adapter.StoreDetailClsRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own clicks through onClick, which branches on the view id; a few views get their
 * own anonymous listeners instead.
 */
public class SetMealDetailActivity extends LoadingBaseCompatActivity implements View.OnClickListener {
    private RelativeLayout parentRL;
    private LinearLayout topLL;
    private Toolbar tittleTB;
    private View headV;
    private AppBarLayout appBarLayout;
    private RecyclerView classRV, goodsRV;
    private GoodsRecyclerViewAdapter goodsRecyclerViewAdapter;
    private StoreDetailClsRecyclerViewAdapter storeDetailClsRecyclerViewAdapter;
    /**
     * Both are looked up with the same id, cv_cart_num, so both refer to one badge: onClick reads
     * its number through numCTV, and the cart events write it through coutCV.
     */
    private CircleTextView coutCV, numCTV;
    /**
     * 去购物车,搜索，结算界面
     */
    private Intent turnToOrder = new Intent(), turnToSearch = new Intent();
    /**
     * 网络状态标识量
     */
    protected final int
            LoadGoods = 0,
            LoadCart = 1,
            DoCollect = 2,
            LoadDetail = 3;
    /**
     * 购物车请求参数标识量
     */
    private boolean isShow;
    /**
     * 购物车
     */
    private List<Cart> cartList = new ArrayList<>();
    /**
     * 类别
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * 经纬度
     */
    private Double mLon, mLan;
    /**
     * 商品
     */
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * 商品分类视图类型
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * 正在加载
     */
    private LoadingDialog loadingDialog;
    /**
     * 商家名字
     */
    private TextView shopNameTV, cartPriceTV, categoryTitleTV, minAmountTV;
    /**
     * 返回
     */
    private ImageView backIV;
    /**
     * 存储id
     */
    private String storeId;
    /**
     * Parsed in setData and read by almost every handler afterwards (mode, minimum delivery
     * amount, store id, rest flag).
     */
    private StoreInfo storeInfo;
    /**
     * 总价
     */
    private int cartPrice;
    /**
     * 购物车数量
     */
    private Integer cartNum = 0;
    /**
     * 显示购物车的请求参数，表明是否来自store详情界面
     */
    protected final String FROMCART = "showcart";
    /**
     * These strings serve both as intent extra keys and as request parameter names.
     */
    public static final String STOREID = "storeId";
    public static final String LONSITITUDE = "lon";
    public static final String LANSTITUDE = "lan";
    public static final String USERID = "userId";
    /**
     * 店铺图片
     */
    private ManeImageView shopMIV;
    /**
     * ImageLoader图片上下文对象
     */
    private ImageLoader mImageLoader;
    /**
     * Built in initView; empty or failed image loads fall back to the empty-image icon. The same
     * options go to the goods adapter and the store info popup.
     */
    private DisplayImageOptions mImageOptions;
    /**
     * 配送费用
     */
    private TextView deliFeeTV;
    /**
     * 活动信息,活动数量
     */
    private List<ShopAct> shopActList = new ArrayList<>();
    /**
     * couponTV's measured height is also used as the row height when the promotions list is
     * animated open or closed.
     */
    private TextView couponTV, msgTV, actNumTV, commitTV;
    /**
     * 收藏
     */
    private CheckBox collectCB;
    /**
     * 1 when the store is collected, 0 otherwise; it is sent with the collect request and flipped
     * only when that request succeeds.
     */
    private int isCollect = 0;

    /**
     * 列表动画显示
     */
    private RecyclerView actRV;
    /**
     * showAnim and goneAnim scale and resize the promotions list; topAnim and botAnim rotate the
     * arrow. All of them are created in initAnimation.
     */
    private ObjectAnimator showAnim, goneAnim, topAnim, botAnim;
    private AnimatorSet upSet, downSet;

    /**
     * 优惠活动展开收起
     */
    private ShopActRecyclerViewAdapter actRvAdapter;
    /**
     * Tapping this row expands or collapses the promotions list.
     */
    private RelativeLayout activityRL;
    private ImageView arrIV;

    /**
     * 购物车
     */
    private RelativeLayout cartRL, goCartRL, searchRL;
    private TextView back_tv;

    /**
     * Created on the first tap on the header; later taps only show it again.
     */
    private ShopInfoPopupWindow SIPW;

    /**
     * Created when the activity is opened with the showcart extra set, or on the first cart tap.
     */
    private ShopCartPopupWindow SCPW;

    /**
     * 商品详情显示、隐藏动画
     */
    private TranslateAnimation detailShowAnim;
    /**
     * Created in initAnimation along with detailShowAnim; used when the detail panel is hidden.
     */
    TranslateAnimation detailHideAnim;
    /**
     * Made visible only when the store's isBoard flag is 1; opens HaveGoodsActivity for this
     * store.
     */
    private TextView tv_to_board;

    /**
     * Runs before any layout exists. It builds the first request from the longitude and latitude
     * extras (0.0 when absent) and the current user id.
     */
    @Override
    protected LoadConfig getLoadConfig() {

        statusBarCompat.compat(this, getResources().getColor(R.color.color_theme));
        mLon = getIntent().getDoubleExtra(LONSITITUDE, 0.0);
        mLan = getIntent().getDoubleExtra(LANSTITUDE, 0.0);
        // params is shared by every request builder, so earlier entries are cleared first.
        params.clear();
        params.put(LONSITITUDE, mLon);
        params.put(LANSTITUDE, mLan);
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        return new LoadConfig("", AppConfig.NetWork.URI_STORE_DETAIL_IN_HOMEPAGE, params);
    }

    /**
     * Called with the reply to the request from getLoadConfig; the view setup here depends on that
     * data having arrived.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
        // The content view must be set before initView looks up views by id.
        setContentView(R.layout.activity_set_meal_detail);
        statusBarCompat.compat(this, getResources().getColor(R.color.color_theme));
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);
        // Registration is what makes the onEventMainThread handlers receive cart events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // initView must run first because setData writes into the views it finds.
        initView();
        setData(data);
    }

    /**
     * 返回消息更新总价格 购物车数量
     */
    public void onEventMainThread(OperateCarEvent event) {
        // Puts the total quantity on the badge and the formatted total money into the price label.
        coutCV.setText("" + event.getQuantityAmount());
        cartPriceTV.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(event.getMoneyAmount()));
        // Below the store's minimum delivery amount, checkout is disabled and its label shows the
        // threshold. For example, with a minimum of 20 and a cart of 15, it reads "起送20.00元" and
        // cannot be tapped; at 20 or more it reads "去结算".
        currentPrice = event.getMoneyAmount();
        if (currentPrice < storeInfo.getMinDeliveryAmount()) {
            commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
            commitTV.setEnabled(false);
        } else {
            commitTV.setText("去结算");
            commitTV.setEnabled(true);
        }
    }

    /**
     * 接收清空购物车的消息
     */
    public void onEventMainThread(ClearCarEvent event) {
        // Resets the cart bar to zero and sets every goods' cart quantity to 0, so the list rows
        // redraw without counts.
        coutCV.setText("0");
        cartPriceTV.setText("¥0.00");
        for (Goods goods : goodsList) {
            goods.setCartQuantity(0);
        }
        goodsRecyclerViewAdapter.notifyDataSetChanged();
        commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
        commitTV.setEnabled(false);
        // An open detail panel also loses its count and its minus button.
        if (detailView.getVisibility() == View.VISIBLE) {
            detailNumTv.setText("0");
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the page's views, attaches click listeners, builds the image options, and makes the
     * toolbar fade in as the app bar collapses.
     */
    private void initView() {
        back_tv = (TextView) findViewById(R.id.back_tv);
        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        turnPreview = new Intent(SetMealDetailActivity.this, ImagePreviewDelActivity.class);
        loadingDialog = new LoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.icon_empty_image)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.icon_empty_image)
                // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)
                // 设置下载的图片是否缓存在SD卡中
                .build();

        parentRL = (RelativeLayout) findViewById(R.id.rl_shop_parent);
        topLL = (LinearLayout) findViewById(R.id.ll_shop_top);
        topLL.setOnClickListener(this);
        headV = findViewById(R.id.view_shop_header);

        tittleTB = (Toolbar) findViewById(R.id.tb_shop_top_inner);
        appBarLayout = (AppBarLayout) findViewById(R.id.ab_shop_detail);

        goodsRV = (RecyclerView) findViewById(R.id.rv_shop_goods);
        classRV = (RecyclerView) findViewById(R.id.rv_shop_class);
        // A vertical staggered grid with one column works as a plain vertical list of categories.
        classRV.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The goods list is also a single-column grid.
        mLayoutManager = new GridLayoutManager(this, 1);
        goodsRV.setLayoutManager(mLayoutManager);

        coutCV = (CircleTextView) findViewById(R.id.cv_cart_num);

        goCartRL = (RelativeLayout) findViewById(R.id.rl_go_shop_cart);
        goCartRL.setOnClickListener(this);
        searchRL = (RelativeLayout) findViewById(R.id.search_rl_shop);
        searchRL.setOnClickListener(this);

        commitTV = (TextView) findViewById(R.id.tv_detail_commit);
        commitTV.setOnClickListener(this);

        // Only the target classes are set here; extras are added when the intents are used.
        turnToOrder.setClass(this, ConfirmOrderActivity.class);
        turnToSearch.setClass(this, InnerSearchActivity.class);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The AppBarLayout verticalOffset is 0 when fully expanded and turns negative as it
                // collapses. Between the collapse limit and -10, the toolbar alpha scales with the
                // offset. For example, with topLL 300 px and headV 100 px, the range is 200. At
                // verticalOffset = -100 the alpha is 100 / 200 * 255 = 127.
                if (-(topLL.getMeasuredHeight() - headV.getMeasuredHeight()) <= verticalOffset && verticalOffset < -10) {
                    float alpha = (float) -verticalOffset / (topLL.getMeasuredHeight() - headV.getMeasuredHeight()) * 255;
                    tittleTB.setBackgroundColor(Color.argb((int) alpha, 238, 240, 244));
                }
                // Within 10 px of fully expanded, 0 included, the toolbar is fully transparent.
                // Offsets beyond the collapse limit match neither branch, so the last color set
                // stays.
                if (-10 <= verticalOffset && verticalOffset <= 0) {
                    tittleTB.setBackgroundColor(Color.argb(0, 238, 240, 244));
                }
            }

        });

        shopMIV = (ManeImageView) findViewById(R.id.miv_shop);
        deliFeeTV = (TextView) findViewById(R.id.tv_shop_deli_fee);
        shopNameTV = (TextView) findViewById(R.id.tv_shop_detail_name);
        numCTV = (CircleTextView) findViewById(R.id.cv_cart_num);
        cartPriceTV = (TextView) findViewById(R.id.tv_cart_price);
        categoryTitleTV = (TextView) findViewById(R.id.category_title_tv);
        backIV = (ImageView) findViewById(R.id.iv_shop_back);
        backIV.setOnClickListener(this);
        msgTV = (TextView) findViewById(R.id.tv_shop_detail_msg);
        collectCB = (CheckBox) findViewById(R.id.cb_shop_collect);
        collectCB.setOnClickListener(this);

        activityRL = (RelativeLayout) findViewById(R.id.rl_shop_top_coupon);
        activityRL.setOnClickListener(this);
        actRV = (RecyclerView) findViewById(R.id.rv_activity);
        actRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        arrIV = (ImageView) findViewById(R.id.iv_act_arr);
        couponTV = (TextView) findViewById(R.id.tv_shop_act_coupon);
        actNumTV = (TextView) findViewById(R.id.tv_shop_act_num);
        cartRL = (RelativeLayout) findViewById(R.id.rl_go_cart);

        // Detail panel views are looked up here, before the rest of the page's views.
        initDetailView();
        tv_to_board = (TextView) findViewById(R.id.tv_to_board);
        // Passes storeId, which setData assigns from the store info.
        tv_to_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetMealDetailActivity.this, HaveGoodsActivity.class);
                intent.putExtra("storeId", storeId);
                startActivity(intent);
            }
        });
    }

    private RelativeLayout detailOperateRl;
    private TextView detailNumTv;
    private ImageView detailDelIv, detailAddIv;
    private TextView detailNameTv;
    private ConvenientBanner detailCb;
    private TextView detailInfoTv, detailSpecTv, detailPageTv;
    private TextView detailOriginalPriceTv, detailPriceTv, detailBackTv;
    private FlexibleScrollView detailView;

    /**
     * Every lookup is scoped to detailView, so these ids resolve inside the slide-in goods panel.
     * Both the back text and the dismiss text close the panel the same way.
     */
    private void initDetailView() {
        detailView = (FlexibleScrollView) findViewById(R.id.view_goods_detail);
        detailOperateRl = (RelativeLayout) detailView.findViewById(R.id.rl_detail_operate);
        detailNumTv = (TextView) detailView.findViewById(R.id.tv_detail_num);
        detailDelIv = (ImageView) detailView.findViewById(R.id.iv_detail_del);
        detailAddIv = (ImageView) detailView.findViewById(R.id.iv_detail_add);
        detailNameTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_name);
        detailCb = (ConvenientBanner) detailView.findViewById(R.id.cb_goods_detail);
        detailInfoTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_info);
        detailSpecTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_spec);
        detailPageTv = (TextView) detailView.findViewById(R.id.tv_goods_page);
        detailOriginalPriceTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_original_price);
        detailPriceTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_price);
        detailBackTv = (TextView) detailView.findViewById(R.id.tv_detail_back);
        detailBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missGoodsDetailInfo();
            }
        });

        detailView.setLoseArea(detailCb);
        minAmountTV = (TextView) detailView.findViewById(R.id.min_amount_tv);
        dismissTV = (TextView) detailView.findViewById(R.id.tv_back);
        dismissTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missGoodsDetailInfo();
            }
        });
        // Holds the video player. It is shown instead of the banner when the goods' first media is
        // a video.
        videoDetailLL = (LinearLayout) detailView.findViewById(R.id.video_ll);
        goodsVideoJCV = (JCVideoPlayerStandard) detailView.findViewById(R.id.jcv_video_player);
    }

    /**
     * 关闭视频
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing goods video when the activity leaves the foreground.
        JCVideoPlayerStandard.releaseAllVideos();
    }


    /**
     * 活动的动画显示
     */
    private void initAnimation() {
        // The detail panel slides in from one full width to the right over 400 ms and slides back
        // out over 350 ms; there is no vertical movement.
        detailShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        detailShowAnim.setDuration(400);
        detailHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        detailHideAnim.setDuration(350);


        // Alongside the scale, each frame sets the list height to couponTV height × (promotions −
        // 1) × the animated fraction. With 3 promotions and 40 px rows, halfway through that is 40
        // × 2 × 0.5 = 40 px. One row is left out because the first promotion is already shown in
        // couponTV.
        showAnim = ObjectAnimator.ofFloat(actRV, "scaleY", 0f, 1f);
        showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = actRV.getLayoutParams();
                params.height = (int) (couponTV.getMeasuredHeight() * (shopActList.size() - 1) * (float) animation.getAnimatedValue());
                actRV.setLayoutParams(params);
            }
        });

        goneAnim = ObjectAnimator.ofFloat(actRV, "scaleY", 1f, 0f);
        goneAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = actRV.getLayoutParams();
                params.height = (int) (couponTV.getMeasuredHeight() * (shopActList.size() - 1) * (float) animation.getAnimatedValue());
                actRV.setLayoutParams(params);
            }
        });

        // Expanding turns the arrow from 0° to 180°, and collapsing continues from 180° to 360°,
        // so it keeps turning the same way and ends upright.
        topAnim = ObjectAnimator.ofFloat(arrIV, "rotation", 0f, 180f);
        botAnim = ObjectAnimator.ofFloat(arrIV, "rotation", 180f, 360f);

        // AnimatorSet.setDuration applies 500 ms to every child animator, so the list and the
        // arrow move together.
        upSet = new AnimatorSet();
        upSet.playTogether(showAnim, topAnim);
        upSet.setDuration(500);

        downSet = new AnimatorSet();
        downSet.playTogether(goneAnim, botAnim);
        downSet.setDuration(500);
    }

    /**
     * Unregisters the activity and also the goods adapter from EventBus, cancels the animations,
     * clears the lists and releases the video player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (goodsRecyclerViewAdapter != null) {
            EventBus.getDefault().unregister(goodsRecyclerViewAdapter);
        }
        // The detail and promotion animations are all created together in initAnimation, so
        // checking the two sets is enough to know they exist.
        if (upSet != null && downSet != null) {
            detailShowAnim.cancel();
            detailHideAnim.cancel();
            upSet.cancel();
            downSet.cancel();
        }
        cartList.clear();
        categoryList.clear();
        goodsList.clear();
        // Any exception while releasing the player or clearing its saved progress is ignored, so
        // destroy still completes.
        try {
            goodsVideoJCV.releaseAllVideos();
            goodsVideoJCV.clearSavedProgress(SetMealDetailActivity.this, videoPath);
        } catch (Exception e) {

        }
    }

    /**
     * 商品类别，商品列表请求
     */
    private void setData(JSONObject data) {
        // Parses store info, categories, carts, the collected flag and promotions, then fills the
        // page in the finally block. That block runs even if parsing threw partway.
        try {
            categoryList.clear();
            shopActList.clear();
            // The fields are nested under a "data" object.
            data = data.getJSONObject("data");
            storeInfo = JsonUtil.toBean(data.getJSONObject("storeInfo"), StoreInfo.class);
            storeId = storeInfo.getStoreId();
            JSONArray category = data.getJSONArray("categorys");
            categoryList.addAll(JsonUtil.toBeanList(category, Category.class));
            // The first category is marked checked, titled and its goods requested. With no
            // categories, no goods request is made.
            if (categoryList.size() > 0) {
                categoryList.get(0).setChecked(true);
                categoryTitleTV.setText(categoryList.get(0).getName());
                LoadGoods(categoryList.get(0).getCategoryId());
            }
            JSONArray cartJSONArray = data.getJSONArray("carts");
            cartList.addAll(JsonUtil.toBeanList(cartJSONArray, Cart.class));
            isCollect = data.getInt("isCollected");
            // Replaces the promotions list object instead of refilling it. The animation listeners
            // read the field on each frame, so they see the new list.
            shopActList = JsonUtil.toBeanList(data.getJSONArray("preferentials"), ShopAct.class);

        } catch (JSONException e) {
            // After a JSON error, the finally block still fills the views with whatever was parsed
            // before it.
            e.printStackTrace();
        } finally {
            /* mode:只支持堂食、不设配送*/
            if (storeInfo.getMode() == 1) {
                // 商品详情仍可打开，需要其显示、隐藏动画
                initAnimation();
                // Mode 1 hides the cart bar and the promotions row. Animations are still built
                // because the detail panel uses them.
                cartRL.setVisibility(View.GONE);
                activityRL.setVisibility(View.GONE);
            } else {
                initAnimation();
                // Outside mode 1, this label shows business hours instead of a delivery fee.
                deliFeeTV.setText("营业时间：" + storeInfo.getBusinessBegin() + "-" + storeInfo.getBusinessEnd());
                /* 活动展示*/
                if (shopActList.size() == 0) {
                    // With no promotions the row is hidden. With exactly one, the arrow is hidden
                    // because there is nothing to expand.
                    activityRL.setVisibility(View.GONE);
                } else {
                    if (shopActList.size() == 1) {
                        arrIV.setVisibility(View.GONE);
                    }
                    // The first promotion appears in the row as "满<amount>减<subtract>", both with
                    // two decimals.
                    couponTV.setText("满" + MoneyUtil.format2Decimal(shopActList.get(0).getAmount()) + "减" + MoneyUtil.format2Decimal(shopActList.get(0).getSubtract()));
                    actNumTV.setText(shopActList.size() + "个活动");
                    actRvAdapter = new ShopActRecyclerViewAdapter(this, shopActList);
                    actRV.setAdapter(actRvAdapter);
                }
            }
            /* 收藏*/
            if (isCollect == 1) {
                collectCB.setChecked(true);
            } else {
                collectCB.setChecked(false);
            }
            /* 商店图片头像*/
            mImageLoader.displayImage(storeInfo.getIconUrl(), shopMIV, mImageOptions);
            shopNameTV.setText(storeInfo.getName());
            storeDetailClsRecyclerViewAdapter = new StoreDetailClsRecyclerViewAdapter(this, categoryList);
            classRV.setAdapter(storeDetailClsRecyclerViewAdapter);
            // The adapter gets the same goodsList that LoadGoods refills in place, so
            // notifyDataSetChanged is enough to refresh it.
            goodsRecyclerViewAdapter = new GoodsRecyclerViewAdapter(this, goodsList, parentRL, storeInfo.getStoreId(), mImageLoader, mImageOptions);
            goodsRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object data, int position) {
                    // The string form of the clicked item's data is sent as the goods id.
                    LoadGoodsDetail(data.toString());
                }
            });
            goodsRV.setAdapter(goodsRecyclerViewAdapter);

            storeDetailClsRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object data, int position) {
                    // A category tap retitles the list and replaces its goods with that category's
                    // goods.
                    categoryTitleTV.setText(categoryList.get(position).getName());
                    LoadGoods(categoryList.get(position).getCategoryId());
                }
            });

            // Totals come from the carts in the initial reply: count from countCart, price from
            // settleCartPrice.
            numCTV.setText("" + countCart(cartList));
            cartPriceTV.setText(getResources().getString(R.string.price_flag) + settleCartPrice(cartList));
            // Both sides are two-decimal strings parsed back to doubles. A cart below the minimum
            // delivery amount disables checkout.
            if (Double.valueOf(settleCartPrice(cartList)) < Double.valueOf(MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()))) {
                commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
                commitTV.setEnabled(false);
            } else {
                commitTV.setText("去结算");
                commitTV.setEnabled(true);
            }
            // Opened with the showcart extra set to true, the cart popup is built right away from
            // the initial cart list.
            if (getIntent().getBooleanExtra(FROMCART, false)) {
                SCPW = new ShopCartPopupWindow(getApplicationContext(), parentRL, cartList, storeInfo);
            }
            // INVISIBLE keeps the board button's space in the layout.
            if (storeInfo.getIsBoard() == 1) {
                tv_to_board.setVisibility(View.VISIBLE);
            } else {
                tv_to_board.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 统计当前store的购物车数量，count num in given cart
     *
     * @param list
     */
    private Integer countCart(List<Cart> list) {
        // Adds up the quantities of the given carts and also stores the sum in cartNum; an empty
        // list gives 0.
        cartNum = 0;
        for (Cart cart : list) {
            cartNum += cart.getQuantity();
        }
        return cartNum;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches the page's clicks by view id.
        switch (v.getId()) {
            case R.id.cb_shop_collect:
                DoCollected();
                break;
            case R.id.iv_shop_back:
                finish();
                break;
            case R.id.ll_shop_top:
                /* 如果popwindow没有初始化*/
                if (SIPW == null) {
                    // The first tap only constructs the popup. Later taps call showAsDropDown
                    // under msgTV when it is not already showing.
                    SIPW = new ShopInfoPopupWindow(storeInfo, getApplicationContext(), msgTV, mImageOptions);
                } else {
                    if (!SIPW.isShowing()) {
                        SIPW.showAsDropDown(msgTV);
                    }
                }
                break;
            case R.id.rl_go_shop_cart:
                // isShow true tells the cart reply to open the cart popup instead of checking out.
                isShow = true;
                LoadCart(isShow);
                break;
            case R.id.rl_shop_top_coupon:
                // Expands only from height 0 and collapses only from the full height (row height ×
                // (promotions − 1)). Taps while the list is mid-animation match neither and are
                // ignored.
                if (actRV.getMeasuredHeight() == 0) {
                    upSet.start();
                } else if (actRV.getMeasuredHeight() == couponTV.getMeasuredHeight() * (shopActList.size() - 1)) {
                    downSet.start();
                }
                break;
            case R.id.search_rl_shop:
                // Search is scoped to this store and this location.
                turnToSearch.putExtra(STOREID, storeInfo.getStoreId());
                turnToSearch.putExtra(LANSTITUDE, mLan);
                turnToSearch.putExtra(LONSITITUDE, mLon);
                startActivity(turnToSearch);
                break;
            /* 结算*/
            case R.id.tv_detail_commit:
                // The badge text is parsed as the cart count. An empty cart, or a store whose rest
                // flag is 1, stops checkout with a toast.
                if (Integer.valueOf(numCTV.getText().toString()) == 0) {
                    ToastUtil.toast(getApplicationContext(), R.string.warn_cart);
                    return;
                }
                if (storeInfo.getIsRest() == 1) {
                    ToastUtil.toast(getApplicationContext(), R.string.warn_rest);
                    return;
                }
                // isShow false makes the cart reply check minimum purchase amounts and then open
                // the order screen.
                isShow = false;
                LoadCart(isShow);
                break;
        }
    }

    /**
     * @param list
     * @return settle price
     */
    private String settleCartPrice(List<Cart> list) {
        // Sums price × quantity over the carts into cartPrice, then formats it. For example, one
        // cart with price 10 and quantity 3 gives 30. An empty list gives 0.
        cartPrice = 0;
        for (Cart cart : list) {
            cartPrice += cart.getGoodsPrice() * cart.getQuantity();
        }
        return MoneyUtil.format2Decimal(cartPrice);
    }

    /**
     * 统一的网络访问出来， 点击访问商品详情
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * One instance per request. operateType picks which branch of onSuccess handles the reply.
         */
        private int operateType;

        public NetResponseListener(int operateType) {
            this.operateType = operateType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only while the activity is not finishing, and onFinish
            // dismisses it under the same check.
            if (!isFinishing()) {
                loadingDialog.show();
            }

        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (operateType == LoadGoods) {
                    logger.info(response);
                    // Replaces the goods in place and stamps the store mode on each one, so the
                    // rows and the detail panel can tell a mode 1 store.
                    goodsList.clear();
                    goodsList.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), Goods.class));
                    for (Goods goods : goodsList) {
                        goods.setStoreMode(storeInfo.getMode());
                    }
                    goodsRecyclerViewAdapter.notifyDataSetChanged();
                }
                // Refreshes cartList from the reply's "data.carts".
                if (operateType == LoadCart) {
                    cartList.clear();
                    response = response.getJSONObject("data");
                    JSONArray cartJSONArray = response.getJSONArray("carts");
                    cartList.addAll(JsonUtil.toBeanList(cartJSONArray, Cart.class));
                    // Reads the isShow field that onClick set before sending the request.
                    if (isShow) {
                        // The first time, the popup is constructed. Later, it is shown at the
                        // bottom of the page if not already showing.
                        if (SCPW == null) {
                            SCPW = new ShopCartPopupWindow(getApplicationContext(), parentRL, cartList, storeInfo);
                        } else if (!SCPW.isShowing()) {
                            SCPW.showAtLocation(parentRL, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        // The first cart below its minimum purchase amount stops checkout with a
                        // toast. For example, a minimum of 3 and a quantity of 2 shows
                        // "<name>需3份起购".
                        for (Cart cart : cartList) {
                            if (cart.getQuantity() < cart.getMinAmount()) {
                                ToastUtil.toast(getApplicationContext(), cart.getGoodsName() + "需" + cart.getMinAmount() + "份起购");
                                return;
                            }
                        }
                        // Checkout stays disabled until LoadOrder has started the order screen,
                        // which keeps a second tap from firing.
                        commitTV.setEnabled(false);
                        LoadOrder();
                    }
                }
                if (operateType == DoCollect) {
                    if (response.getBoolean("success")) {
                        // Flips the state: abs(0 − 1) = 1 and abs(1 − 1) = 0.
                        isCollect = Math.abs(isCollect - 1);
                        if (isCollect == 1) {
                            collectCB.setChecked(true);
                        } else {
                            collectCB.setChecked(false);
                        }
                    } else {
                        // On failure, the checkbox goes back to the stored state, undoing the
                        // toggle the click made. The server's message is toasted either way.
                        collectCB.setChecked(isCollect == 1);
                    }
                    ToastUtil.toast(getApplicationContext(), response.getString("msg"));
                }

                if (operateType == LoadDetail) {
                    if (response.getBoolean("success")) {
                        Goods goods = JsonUtil.toBean(response.getJSONObject("data"), Goods.class);
                        // The detail reply gets the store mode copied from the matching list item.
                        // If nothing matches, the mode stays as parsed.
                        for (Goods item : goodsList) {
                            if (item.getGoodsId().equals(goods.getGoodsId())) {
                                goods.setStoreMode(item.getStoreMode());
                            }
                        }
                        // The panel is filled only while it is hidden, so a reply arriving while
                        // it is open does not overwrite it.
                        if ((detailView.getVisibility() == View.GONE)) {
                            showGoodsDetailInfo(goods);
                        }
                    } else {
                        ToastUtil.toast(getApplicationContext(), response.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            // A failed collect request also restores the checkbox to the stored state.
            if (operateType == DoCollect) {
                collectCB.setChecked(isCollect == 1);
            }
            // Timeouts and missing connections get the check-network warning; any other error gets
            // the generic failure toast.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 点击商品item,进入商品详情
     */
    private void LoadGoodsDetail(String goodsId) {
        // Requests one goods' details for the current user. The reply opens the detail panel.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("goodsId", goodsId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_GOODS_DETAIL,
                params, new NetResponseListener(LoadDetail)));
    }

    /**
     * 点击收藏 store
     */
    private void DoCollected() {
        // Sends the current collected state along with the store and user ids.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("storeId", storeInfo.getStoreId());
        params.put("isCollected", isCollect);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COLLECT, params, new NetResponseListener(DoCollect)));
    }

    /**
     * 去结算
     */
    private void LoadOrder() {
        // Opens order confirmation with the store id, community id and name, and delivery flag,
        // then re-enables checkout.
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra(STOREID, storeInfo.getStoreId());
        intent.putExtra("curCommunityId", storeInfo.getCurCommunityId());
        intent.putExtra("curCommunityName", storeInfo.getCurCommunityName());
        intent.putExtra("isDelivery", storeInfo.getIsDelivery());
        startActivity(intent);
        commitTV.setEnabled(true);
    }

    /**
     * 获取分类下的商品列表
     */
    private void LoadGoods(String categoryId) {
        // Requests the goods of one category for the current user. The reply replaces goodsList.
        params.clear();
        params.put("categoryId", categoryId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_IN_STORE_GOODS, params, new NetResponseListener(LoadGoods)));
    }

    /**
     * 访问购物车列表
     *
     * @param isShow 来自购物车 Or 结算账单
     */
    private void LoadCart(boolean isShow) {
        // Sends the same location keys as the first load, plus store and user ids.
        params.clear();
        params.put(LONSITITUDE, mLon);
        params.put(LANSTITUDE, mLan);
        params.put(STOREID, storeInfo.getStoreId());
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SHOP_DETAIL, params, new NetResponseListener(LoadCart)));
    }

    /**
     * Starts the slide-out and hides the panel. Clears the banner image list, refreshes the banner
     * if it is visible, and releases the video if it is visible, ignoring any exception from the
     * player.
     */
    private void missGoodsDetailInfo() {
        detailView.startAnimation(detailHideAnim);
        detailView.setVisibility(View.GONE);
        previewItems.clear();
        DetailImages.clear();
        if (detailCb.getVisibility() == View.VISIBLE) {
            detailCb.notifyDataSetChanged();
        }
        if (videoDetailLL.getVisibility() == View.VISIBLE) {
            try {
                goodsVideoJCV.releaseAllVideos();
                goodsVideoJCV.clearSavedProgress(SetMealDetailActivity.this, videoPath);
            } catch (Exception e) {

            }
        }

    }

    /**
     * 商品信息显示
     */
    private Goods mGoods;

    /**
     * Keeps the goods in mGoods so cart result events can update its quantity, then fills the
     * panel and slides it in.
     */
    private void showGoodsDetailInfo(Goods goods) {
        mGoods = goods;
        // With no quantity in the cart, the count and the minus button are hidden and only add
        // remains.
        if (goods.getCartQuantity() <= 0) {
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        } else {
            detailNumTv.setVisibility(View.VISIBLE);
            detailDelIv.setVisibility(View.VISIBLE);
        }

        // Mode 1 stores get no add or remove controls at all.
        if (goods.getStoreMode() == 1) {
            detailOperateRl.setVisibility(View.GONE);
        } else {
            detailOperateRl.setVisibility(View.VISIBLE);
        }

        detailNameTv.setText(goods.getName());
        detailPriceTv.setText(MoneyUtil.format2Decimal(goods.getPrice()));
        // The original price is drawn struck through.
        detailOriginalPriceTv.setPaintFlags(detailOriginalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        detailOriginalPriceTv.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goods.getOriginPrice()));
        detailNumTv.setText("" + mGoods.getCartQuantity());
        detailSpecTv.setText("规格:\b" + goods.getSpec());
        detailInfoTv.setText(goods.getInfo());
        // A minimum above 1 shows "N份起购"; otherwise the label is hidden.
        if (goods.getMinAmount() > 1) {
            minAmountTV.setVisibility(View.VISIBLE);
            minAmountTV.setText(goods.getMinAmount() + "份起购");
        } else {
            minAmountTV.setVisibility(View.GONE);
        }

        // The suffix of the first media's path, from its last dot, decides between banner and
        // video. videoPath is kept for clearing saved progress later.
        if (goods.getMedias().size() > 0) {
            videoPath = goods.getMedias().get(0).getHttpPath();
            String fileUrl = goods.getMedias().get(0).getHttpPath();
            String suffix = fileUrl.substring(fileUrl.lastIndexOf("."));
            // For image suffixes, every media path goes into the banner. If none are added, the
            // goods icon is used.
            if (suffix.equals(".jpg") || suffix.equals(".jpeg") || suffix.equals(".png") || suffix.equals(".bmp")) {
                for (Media media : goods.getMedias()) {
                    DetailImages.add(media.getHttpPath());
                }
                if (DetailImages.size() <= 0) {
                    DetailImages.add(goods.getIconUrl());
                }
                detailCb.setPages(
                        new CBViewHolderCreator<PhotoViewHolder>() {
                            @Override
                            public PhotoViewHolder createHolder() {
                                return new PhotoViewHolder();
                            }
                        }, DetailImages);
                detailCb.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The page indicator is updated while scrolling, using the banner's
                        // current item.
                        detailPageTv.setText((detailCb.getCurrentItem() + 1) + "/" + DetailImages.size());
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                detailCb.notifyDataSetChanged();
                // Wires the panel's add and remove buttons to this goods.
                flow(goods);
                detailCb.setVisibility(View.VISIBLE);
                videoDetailLL.setVisibility(View.GONE);

            } else if (suffix.equals(".mp4") || suffix.equals(".m3u8") || suffix.equals(".avi") || suffix.equals(".mov")) {//视频
                goodsVideoJCV.setUp(videoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL,
                        "商品详情");
                goodsVideoJCV.startVideo();
                flow(goods);
                detailCb.setVisibility(View.GONE);
                videoDetailLL.setVisibility(View.VISIBLE);
            }
        } else {
            // With no media, the loop adds nothing, so the banner shows only the goods icon.
            for (Media media : goods.getMedias()) {
                DetailImages.add(media.getHttpPath());
            }
            if (DetailImages.size() <= 0) {
                DetailImages.add(goods.getIconUrl());
            }
            detailCb.setPages(
                    new CBViewHolderCreator<PhotoViewHolder>() {
                        @Override
                        public PhotoViewHolder createHolder() {
                            return new PhotoViewHolder();
                        }
                    }, DetailImages);
            detailCb.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    detailPageTv.setText((detailCb.getCurrentItem() + 1) + "/" + DetailImages.size());
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            detailCb.notifyDataSetChanged();
            flow(goods);
            detailCb.setVisibility(View.VISIBLE);
            videoDetailLL.setVisibility(View.GONE);
        }

        // The indicator always starts at the first page, e.g. "1/3" for three images.
        detailPageTv.setText("1/" + DetailImages.size());
        detailView.startAnimation(detailShowAnim);
        detailView.setVisibility(View.VISIBLE);
    }


    /**
     * 请求参数
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();


    /**
     * Each Flowable's subscribe runs when subscribe() is called at the end of its chain, so the
     * click listeners are installed right away. Each call replaces the listeners set for earlier
     * goods. A click emits the goods, and doOnNext builds the request and hands it to
     * ShoppingCarCommander.
     */
    private void flow(final Goods goods) {
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                // Without a user id the add is refused with a login toast. Otherwise the goods id
                // is recorded in ShoppingCarCommander before emitting.
                detailAddIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(SetMealDetailActivity.this, R.string.warn_loggin);
                            return;
                        }
                        ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                        e.onNext(goods);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER).debounce(0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // debounce with a time runs on RxJava's computation scheduler. observeOn brings
                // the work back to the main thread before the shared params map is touched.
                params.clear();
                params.put("cartId", ((Goods) o).getCurrentCartId());
                params.put("userId", UserInfo.getUserInfo().getUserId());
                params.put("storeId", storeId);
                params.put("goodsId", ((Goods) o).getGoodsId());
                // The first add of goods with a minimum above 1 sends that minimum; every other
                // add sends 1. For example, minimum 3 and quantity 0 sends count 3.
                if (((Goods) o).getCartQuantity() <= 0) {
                    if (((Goods) o).getMinAmount() > 1) {
                        params.put("count", ((Goods) o).getMinAmount());
                    } else {
                        params.put("count", 1);
                    }
                } else {
                    params.put("count", 1);
                }
                ShoppingCarCommander.addCart(params, SetMealDetailActivity.this, false, ShoppingCarCommander.currentGoodsId);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Log.v("add", "addFinish");
            }
        });

        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                detailDelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(SetMealDetailActivity.this, R.string.warn_loggin);
                            return;
                        }
                        // Removing is ignored when the goods has no quantity in the cart.
                        if (goods.getCartQuantity() == 0) {
                            return;
                        }
                        ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                        e.onNext(goods);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER).debounce(0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The remove request carries the cart, user, store and goods ids but no count.
                params.clear();
                params.put("cartId", ((Goods) o).getCurrentCartId());
                params.put("userId", UserInfo.getUserInfo().getUserId());
                params.put("storeId", storeId);
                params.put("goodsId", ((Goods) o).getGoodsId());
                ShoppingCarCommander.delCart(params, SetMealDetailActivity.this, false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Log.v("delete", "deleteFinish!");
            }
        });

    }

    /**
     * shopping cart 对购物车操作的结果
     */
    public void onEventMainThread(OperateCarResult result) {
        /* 视图类型detail*/
        if (detailView.getVisibility() == View.VISIBLE) {
            // Applies add and delete results to the open detail panel only, starting from the
            // number it shows.
            int numNow = Integer.valueOf(detailNumTv.getText().toString().trim());
            // A first add with a minimum above 1 jumps straight to that minimum: shown 0, quantity
            // 0, minimum 3 gives 3. Any other add goes up by 1.
            if (TextUtils.equals(result.getResult(), "goodsaddsucc")) {
                if (mGoods.getCartQuantity() == 0) {
                    if (mGoods.getMinAmount() > 1) {
                        detailNumTv.setText("" + (numNow + mGoods.getCartQuantity() + mGoods.getMinAmount()));
                        mGoods.setCartQuantity(mGoods.getCartQuantity() + numNow + mGoods.getMinAmount());
                    } else {
                        detailNumTv.setText("" + (++numNow));
                        mGoods.setCartQuantity(numNow);
                    }
                } else {
                    detailNumTv.setText("" + (++numNow));
                    mGoods.setCartQuantity(numNow);
                }
                if (mGoods.getCartQuantity() > 0) {
                    detailNumTv.setVisibility(View.VISIBLE);
                    detailDelIv.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(result.getResult(), "goodsdelsucc")) {
                // A delete goes down by 1 only from a positive shown count. Reaching 0 hides the
                // count and the minus button.
                if (Integer.valueOf(detailNumTv.getText().toString()) > 0) {
                    detailNumTv.setText("" + (--numNow));
                    mGoods.setCartQuantity(numNow);
                    if (mGoods.getCartQuantity() <= 0) {
                        detailNumTv.setVisibility(View.INVISIBLE);
                        detailDelIv.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }
    }

    /**
     * 当前购物车总价
     */
    private int currentPrice;

    /**
     * 轮播图
     */
    private List<String> DetailImages = new ArrayList<>();
    /**
     * 预览图片
     */
    private ArrayList<ImageItem> previewItems = new ArrayList<>();
    private TextView dismissTV;
    private Intent turnPreview;
    /**
     * Holds the video player; shown in place of the banner for video media.
     */
    private LinearLayout videoDetailLL;
    private JCVideoPlayerStandard goodsVideoJCV;
    /**
     * The first media's path, used when clearing the player's saved progress.
     */
    private String videoPath;

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {
        // The video player handles back first. Otherwise back closes an open detail panel, or else
        // finishes the activity.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        if (detailView != null && (detailView.getVisibility() == View.VISIBLE)) {
            missGoodsDetailInfo();
        } else {
            finish();
        }
    }

    /**
     * 状态栏相关
     */
    private StatusBarCompat statusBarCompat = new StatusBarCompat();
}
