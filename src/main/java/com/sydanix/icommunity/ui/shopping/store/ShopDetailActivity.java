/*
 * Shows one store's page. The first request returns the store info, categories, cart, promotions
 * and favourite flag, and the screen draws a category list, a goods list, a promotion dropdown, a
 * cart bar and a sliding goods-detail panel from them. Later requests all share one params map and
 * are answered by NetResponseListener, which picks a branch by operation code. Cart changes arrive
 * as EventBus events on the main thread and update the badge, the total, the checkout button and
 * the open detail panel. Checkout runs in order: LoadCart refetches the cart and checks minimum
 * quantities, then LoadOrder runs, and on success a confirm-order screen opens.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.sydanix.icommunity.data.shopping.ConfirmOrder;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.OperateCarEvent;
import com.sydanix.icommunity.data.shopping.OperateCarResult;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.LoadingBaseCompatActivity;
import com.sydanix.icommunity.ui.shopping.order.ConfirmOrderActivity;
import com.sydanix.icommunity.ui.shopping.order.ConfirmPropertyOrderActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.ui.shopping.search.InnerSearchActivity;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;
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
 * 功能: 店铺详情  商品分类
 */
public class ShopDetailActivity extends LoadingBaseCompatActivity implements OnClickListener {

    // 常量型成员变量
    public static final String LANSTITUDE = "lan";
    /**
     * These keys name both the intent extras and the request parameters: getLoadConfig reads the
     * extras and writes the params under the same key, and the search click forwards them again.
     */
    public static final String LONSITITUDE = "lon";
    public static final String STOREID = "storeId";
    public static final String USERID = "userId";
    /**
     * Operation codes handed to NetResponseListener; onSuccess compares operateType against each
     * one to pick its branch, so the five values must stay distinct.
     */
    protected final int LoadGoods = 0;
    protected final int LoadCart = 1;
    protected final int DoCollect = 2;
    protected final int LoadDetail = 3;
    protected final int CommitType = 4;
    /**
     * Intent extra flag; when it is true, setData creates the ShopCartPopupWindow as soon as the
     * store data has loaded.
     */
    protected final String FROMCART = "showcart";


    // 一般型成员变量
    private String storeId;
    private String categoryId;
    private List<Cart> cartList = new ArrayList<Cart>();
    private List<Category> categoryList = new ArrayList<Category>();
    private List<Goods> goodsList = new ArrayList<Goods>();
    /**
     * Written by countCart on each call, so it holds the item count of whichever cart list was
     * counted last.
     */
    private Integer cartNum = 0;
    private Double mLon;
    private Double mLan;
    /**
     * Accumulator for settleCartPrice, reset to 0 at the start of each call; the += on this int
     * narrows each product to int.
     */
    private int cartPrice;
    /**
     * Starts with ConfirmOrderActivity as its class (set in initView); the CommitType branch
     * resets the class by user category and adds the store extras before each start.
     */
    private Intent turnToOrder = new Intent();
    private List<ShopAct> shopActList = new ArrayList<ShopAct>();
    private ConfirmOrder mOrderInfo;
    /**
     * Favourite state as the server reports it, 1 for collected and anything else for not;
     * DoCollected sends the current value and a successful response flips it between 0 and 1.
     */
    private int isCollect = 0;
    /**
     * Opened by the support dialog's confirm button while its label is "现在去".
     */
    private Intent turnToNoPay;
    private TextView cancelTV;
    private TextView confirmTV;
    private Dialog supportDialog;
    private TextView dialogContentTV;
    /**
     * Set by onClick just before LoadCart; the LoadCart response branch reads this field to choose
     * between showing the cart popup (true) and the checkout path (false).
     */
    private boolean isShow;
    private StatusBarCompat statusBarCompat = new StatusBarCompat();
    /**
     * Shared by every request method, and each one clears it before refilling, so at any moment it
     * holds only the entries of the request built last.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    // 组件型成员变量
    private FlexibleScrollView detailView;
    private ImageView backIV;
    private ImageView arrIV;
    private RelativeLayout cartRL;
    private RelativeLayout activityRL;
    private RelativeLayout searchRL;
    private RelativeLayout parentRL;
    private RelativeLayout goCartRL;
    private CircleTextView coutCV;
    private TextView deliFeeTV;
    private TextView cartPriceTV;
    private TextView couponTV;
    private TextView msgTV;
    private TextView actNumTV;
    private TextView commitTV;
    private ManeImageView shopMIV;
    private TextView shopNameTV;
    private TextView categoryTitleTV;
    private TextView detailInfoTv;
    private TextView detailSpecTv;
    private TextView detailNameTv;
    private TextView detailNumTv;
    private TextView detailOriginalPriceTv;
    private TextView detailPriceTv;
    private TextView detailBackTv;
    private TextView minAmountTV;
    private TextView dismissTV;
    private ImageView detailDelIv;
    private ImageView detailAddIv;
    private CircleTextView numCTV;
    private Toolbar tittleTB;
    private AppBarLayout appBarLayout;
    private RecyclerView goodsRV;
    private RecyclerView classRV;
    private RecyclerView actRV;
    private ConvenientBanner detailCb;
    private View headV;
    private CheckBox collectCB;
    private ShopInfoPopupWindow SIPW;  //店铺信息弹出框
    private ShopCartPopupWindow SCPW; //购物车弹出窗
    private LoadingDialog loadingDialog;
    /**
     * Together with the two AnimatorSets these are built only in initAnimation, which setData
     * skips for mode 1 stores, so they stay null there.
     */
    private ObjectAnimator goneAnim;
    private ObjectAnimator showAnim;
    private ObjectAnimator topAnim;
    private ObjectAnimator botAnim;
    private AnimatorSet upSet;
    private AnimatorSet downSet;
    private RecyclerView.LayoutManager mLayoutManager;
    private GoodsRecyclerViewAdapter goodsRecyclerViewAdapter;
    private ShopActRecyclerViewAdapter actRvAdapter;
    private StoreDetailClsRecyclerViewAdapter storeDetailClsRecyclerViewAdapter;
    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    private RelativeLayout detailOperateRl;
    /**
     * Set by setData from the first response; click handlers, event handlers and most request
     * builders dereference it.
     */
    private StoreInfo storeInfo;
    private Intent turnToSearch = new Intent();
    /**
     * The goods shown in the detail panel; the OperateCarResult and ClearCarEvent handlers update
     * its cartQuantity while the panel is visible.
     */
    private Goods mGoods;
    private TextView tv_to_board;
    /**
     * Page URLs for the detail banner; filled by showGoodsDetailInfo and emptied by
     * missGoodsDetailInfo.
     */
    private List<String> DetailImages = new ArrayList<>();
    private JCVideoPlayerStandard goodsVideoJCV;
    /**
     * Path of the first media item of the goods last shown; used to clear saved playback progress
     * on close and on destroy.
     */
    private String videoPath;
    private LinearLayout videoDetailLL;
    private ArrayList<ImageItem> previewItems = new ArrayList<>();
    private Intent turnPreview;
    private LinearLayout topLL;
    private TextView inventoryTV;

    /**
     * Runs before the layout exists. It reads the store id and coordinates from the intent,
     * defaulting missing coordinates to 0, and builds the shop-detail request from them plus the
     * current user id. The status-bar colour is applied here and again after setContentView in
     * onLoadFinish.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        statusBarCompat.compat(this, getResources().getColor(R.color.color_theme));
        // 店铺信息
        mLon = getIntent().getDoubleExtra(LONSITITUDE, 0);
        mLan = getIntent().getDoubleExtra(LANSTITUDE, 0);
        storeId = getIntent().getStringExtra(STOREID);
        // Optional; when it is non-empty, setData preselects the category with this id instead of
        // the first one.
        categoryId = getIntent().getStringExtra("categoryId");

        // The shared map may still hold entries from an earlier request, so it is emptied before
        // the four keys are written.
        params.clear();
        params.put(LONSITITUDE, mLon);
        params.put(LANSTITUDE, mLan);
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        params.put(STOREID, storeId);

        return new LoadConfig("", AppConfig.NetWork.URI_SHOP_DETAIL, params);
    }

    /**
     * Receives the shop-detail response, inflates the layout and fills it. initView must run
     * before setData, because setData writes into views that initView looks up, and the support
     * dialog must exist before any order response can show it.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
        setContentView(R.layout.activity_shop_detail);
        statusBarCompat.compat(this, getResources().getColor(R.color.color_theme));
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.clear();
        // 将该activity引用添加到组
        ((ICApp) getApplicationContext()).payAct.add(this);
        // Subscribes the onEventMainThread methods for OperateCarEvent, ClearCarEvent and
        // OperateCarResult; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        initView();
        initSupportDialog();
        setData(response);
    }
   /*********  购物车的变动相关  ************/
    public void onEventMainThread(OperateCarEvent event) {
        coutCV.setText(event.getQuantityAmount() + "");
        cartPriceTV.setText(getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(event.getMoneyAmount()));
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
     * Empties the cart display: every loaded goods gets cartQuantity 0, the list is redrawn and
     * checkout is disabled, because an empty cart is always below the minimum. The detail panel is
     * also reset when it is open.
     */
    public void onEventMainThread(ClearCarEvent event) {
        coutCV.setText("0");
        cartPriceTV.setText("¥0.00");
        for (Goods goods : goodsList) {
            goods.setCartQuantity(0);
        }
        goodsRecyclerViewAdapter.notifyDataSetChanged();
        commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
        commitTV.setEnabled(false);
        if (detailView.getVisibility() == View.VISIBLE) {
            mGoods.setCartQuantity(0);
            detailNumTv.setText("0");
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the intents, the image options (a placeholder for empty or failed URLs, cached in
     * memory and on disk) and the view references. Most buttons route to onClick through this
     * activity as listener.
     */
    private void initView() {

        turnToNoPay = new Intent(ShopDetailActivity.this, MyorderActivity.class);
        turnPreview = new Intent(ShopDetailActivity.this,
                ImagePreviewDelActivity.class);
        loadingDialog = new LoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.icon_empty_image)
                .showImageOnFail(R.mipmap.icon_empty_image).cacheInMemory(true)
                .cacheOnDisk(true).build();

        parentRL = (RelativeLayout) findViewById(R.id.rl_shop_parent);

        topLL = (LinearLayout) findViewById(R.id.ll_shop_top);
        topLL.setOnClickListener(this);
        headV = findViewById(R.id.view_shop_header);
        tittleTB = (Toolbar) findViewById(R.id.tb_shop_top_inner);
        appBarLayout = (AppBarLayout) findViewById(R.id.ab_shop_detail);
        goodsRV = (RecyclerView) findViewById(R.id.rv_shop_goods);
        classRV = (RecyclerView) findViewById(R.id.rv_shop_class);
        // A one-span vertical staggered grid, so categories form a single column.
        classRV.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL));

        // A one-column grid, so goods appear as a plain vertical list.
        mLayoutManager = new GridLayoutManager(this, 1);
        // 设置listVIew样式
        goodsRV.setLayoutManager(mLayoutManager);

        // The same id that numCTV looks up later, so coutCV and numCTV refer to the one badge
        // view: the event handlers write it through coutCV, and setData and checkout use numCTV.
        coutCV = (CircleTextView) findViewById(R.id.cv_cart_num);

        goCartRL = (RelativeLayout) findViewById(R.id.rl_go_shop_cart);
        goCartRL.setOnClickListener(this);

        searchRL = (RelativeLayout) findViewById(R.id.search_rl_shop);
        searchRL.setOnClickListener(this);

        commitTV = (TextView) findViewById(R.id.tv_detail_commit);
        commitTV.setOnClickListener(this);
        turnToOrder.setClass(this, ConfirmOrderActivity.class);
        turnToSearch.setClass(this, InnerSearchActivity.class);

        // Fades the toolbar in while the app bar collapses across the range between the top
        // block's height and the header's height.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout,
                                        int verticalOffset) {

                // The fade applies only while the offset lies between -(top height - header
                // height) and -10. Example: top 400px and header 100px give a 300px range; an
                // offset of -150 gives alpha 150/300*255 = 127.5, cast to 127.
                if (-(topLL.getMeasuredHeight() - headV.getMeasuredHeight()) <= verticalOffset
                        && verticalOffset < -10) {
                    // 标题栏透明度随折叠距离变化
                    float alpha = (float) -verticalOffset
                            / (topLL.getMeasuredHeight() - headV
                            .getMeasuredHeight()) * 255;
                    tittleTB.setBackgroundColor(Color.argb(((int) alpha), 238, 240, 244));
                }
                // The first 10px of scrolling keep the toolbar fully transparent; offsets past the
                // range keep whatever colour was set last.
                if (-10 <= verticalOffset && verticalOffset <= 0) {
                    tittleTB.setBackgroundColor(Color.argb(0, 238, 240, 244));
                }
            }
        });

        shopMIV = (ManeImageView) findViewById(R.id.miv_shop);
        deliFeeTV = (TextView) findViewById(R.id.tv_shop_deli_fee);
        shopNameTV = (TextView) findViewById(R.id.tv_shop_detail_name);
        // Looks up cv_cart_num again, the same badge view as coutCV.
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
        actRV.setLayoutManager(new GridLayoutManager(this, 1,
                GridLayoutManager.VERTICAL, false));
        arrIV = (ImageView) findViewById(R.id.iv_act_arr);
        couponTV = (TextView) findViewById(R.id.tv_shop_act_coupon);
        actNumTV = (TextView) findViewById(R.id.tv_shop_act_num);

        cartRL = (RelativeLayout) findViewById(R.id.rl_go_cart);

        //商品详情页的控件
        initDetailView();
        // Shown only when the store's isBoard is 1 (set in setData). A click needs a logged-in
        // user and opens HaveGoodsActivity for this store.
        tv_to_board = (TextView) findViewById(R.id.tv_to_board);
        tv_to_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                    ToastUtil.toast(ShopDetailActivity.this, R.string.warn_loggin);
                    return;
                }
                Intent intent = new Intent(ShopDetailActivity.this, HaveGoodsActivity.class);
                intent.putExtra("storeId",storeId);
                startActivity(intent);
            }
        });
    }

    /*
    * 初始化商品详情页的控件
    */
    private void initDetailView() {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
        detailView = (FlexibleScrollView) findViewById(R.id.view_goods_detail);
        detailOperateRl = (RelativeLayout) detailView.findViewById(R.id.rl_detail_operate);
        detailNumTv = (TextView) detailView.findViewById(R.id.tv_detail_num);
        detailDelIv = (ImageView) detailView.findViewById(R.id.iv_detail_del);
        detailAddIv = (ImageView) detailView.findViewById(R.id.iv_detail_add);
        detailNameTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_name);
        detailCb = (ConvenientBanner) detailView.findViewById(R.id.cb_goods_detail);
        inventoryTV = (TextView) detailView.findViewById(R.id.tv_inventory_num);
        ViewGroup.LayoutParams params = detailCb.getLayoutParams();
        params.height = screenWidth;//（像素）
        detailCb.setLayoutParams(params);
        detailInfoTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_info);
        detailSpecTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_spec);
        detailPageTv = (TextView) detailView.findViewById(R.id.tv_goods_page);
        detailOriginalPriceTv = (TextView) detailView
                .findViewById(R.id.tv_detail_goods_original_price);
        detailPriceTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_price);
        detailBackTv = (TextView) detailView.findViewById(R.id.tv_detail_back);
        detailBackTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                missGoodsDetailInfo();
            }
        });

        detailView.setLoseArea(detailCb);
        minAmountTV = (TextView) detailView.findViewById(R.id.min_amount_tv);
        dismissTV = (TextView) detailView.findViewById(R.id.tv_back);
        dismissTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                missGoodsDetailInfo();
            }
        });

        videoDetailLL = (LinearLayout) detailView.findViewById(R.id.video_ll);
        goodsVideoJCV = (JCVideoPlayerStandard) detailView.findViewById(R.id.jcv_video_player);
    }
    /**
     * Stops every video player whenever the screen leaves the foreground, so a video in the detail
     * panel does not keep playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayerStandard.releaseAllVideos();
    }

    /**
     * Created only by initAnimation, so both can be null for mode 1 stores; show, hide and
     * onDestroy check for null before using them.
     */
    private TranslateAnimation detailShowAnim;
    TranslateAnimation detailHideAnim;
    private TextView detailPageTv;
    /**
     * Builds the detail-panel slide (in from one own width to the right over 400ms, out the same
     * way over 350ms) and the promotion dropdown, which scales actRV and rotates the arrow
     * together. Both sets run for 500ms, which replaces the durations of their child animators.
     */
    private void initAnimation() {
        detailShowAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        detailShowAnim.setDuration(400);

        detailHideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        detailHideAnim.setDuration(350);

        // Each frame sets actRV's height to the coupon row's height × (promotion count - 1) × the
        // animated fraction. Example: a 60px row and 3 promotions give a full height of 120px, and
        // 60px halfway through.
        showAnim = ObjectAnimator.ofFloat(actRV, "scaleY", 0f, 1f);
        showAnim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ViewGroup.LayoutParams params = actRV.getLayoutParams();
                params.height = (int) (couponTV.getMeasuredHeight()
                        * (shopActList.size() - 1) * ((Float) animator
                        .getAnimatedValue()));
                actRV.setLayoutParams(params);
            }
        });
        // Mirrors showAnim from full height down to 0, using the same height formula.
        goneAnim = ObjectAnimator.ofFloat(actRV, "scaleY", 1f, 0f);
        goneAnim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ViewGroup.LayoutParams params = actRV.getLayoutParams();
                params.height = (int) (couponTV.getMeasuredHeight()
                        * (shopActList.size() - 1) * ((Float) animator
                        .getAnimatedValue()));
                actRV.setLayoutParams(params);
            }
        });

        // Expanding turns the arrow from 0 to 180 degrees and collapsing from 180 to 360, so after
        // each pair it points the original way again.
        topAnim = ObjectAnimator.ofFloat(arrIV, "rotation", 0f, 180f);
        botAnim = ObjectAnimator.ofFloat(arrIV, "rotation", 180f, 360f);

        upSet = new AnimatorSet();
        upSet.playTogether(showAnim, topAnim);
        upSet.setDuration(500);

        downSet = new AnimatorSet();
        downSet.playTogether(goneAnim, botAnim);
        downSet.setDuration(500);
    }

    /**
     * Unregisters this activity and, when it exists, the goods adapter from EventBus, cancels the
     * animations if they were built, clears the lists and releases video state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (goodsRecyclerViewAdapter != null) {
            EventBus.getDefault().unregister(goodsRecyclerViewAdapter);
        }

        // upSet and downSet exist only when initAnimation ran, and initAnimation creates the two
        // translate animations too, so those are non-null inside this block.
        if (null != upSet && null != downSet) {
            detailShowAnim.cancel();
            detailHideAnim.cancel();
            upSet.cancel();
            downSet.cancel();
        }
        cartList.clear();
        categoryList.clear();
        goodsList.clear();
        // Exceptions from releasing the player or clearing its progress are swallowed so that
        // teardown still finishes.
        try {
            JCVideoPlayerStandard.releaseAllVideos();
            JCVideoPlayer.clearSavedProgress(this, videoPath);
        } catch (Exception e) {
        }
    }

    /**
     * Parses the first response's data object (storeInfo, categorys, carts, isCollected,
     * preferentials) into fields, selects a category and starts loading its goods. The finally
     * block then fills the header, the promotions, the favourite state, the adapters and the cart
     * bar from those fields, even after a parse error.
     */
    private void setData(JSONObject response) {
        try {
            categoryList.clear();
            shopActList.clear();
            JSONObject dataJson = response.getJSONObject("data");
            storeInfo = JsonUtil.toBean(dataJson.getJSONObject("storeInfo"),
                    StoreInfo.class);

            JSONArray categoryJson = dataJson.getJSONArray("categorys");

            categoryList.addAll(JsonUtil.toBeanList(categoryJson, Category.class));

            JSONArray cartJson = dataJson.getJSONArray("carts");
            cartList.addAll(JsonUtil.toBeanList(cartJson, Cart.class));

            isCollect = dataJson.getInt("isCollected");
            // Replaces the list object rather than adding to it; the animators and adapter read
            // the field later, so they see this new list.
            shopActList = JsonUtil.toBeanList(dataJson.getJSONArray("preferentials"), ShopAct.class);

            // With no category passed in, the first category is checked and loaded; an empty
            // category list loads no goods.
            if (TextUtils.isEmpty(categoryId)) {
                // 默认点击第一个分类
                if (categoryList.size() > 0) {
                    categoryList.get(0).setChecked(true);
                    categoryTitleTV.setText(categoryList.get(0).getName());
                    LoadGoods(categoryList.get(0).getCategoryId());
                }
            } else {
                // 点击分类的goodsListFragment进入详情时，显示对应的分类
                for (int j = 0; j < categoryList.size(); j++) {
                    if (categoryList.get(j).getCategoryId().equals(categoryId)) {
                        categoryList.get(j).setChecked(true);
                        categoryTitleTV.setText(categoryList.get(j).getName());
                        // Only sends the request; the LoadGoods response branch notifies
                        // goodsRecyclerViewAdapter, which is created in the finally block below.
                        LoadGoods(categoryId);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Mode 1 stores hide the promotion row and the cart bar and skip initAnimation; other
            // stores show the delivery fee and the promotion summary.
            if (storeInfo.getMode() == 1) {
                activityRL.setVisibility(View.GONE);
                cartRL.setVisibility(View.GONE);
            } else {
                initAnimation();
                deliFeeTV.setText("配送费 ¥"
                        + MoneyUtil.format2Decimal(storeInfo.getDeliveryFee()));
                // No promotions hide the whole row; exactly one promotion only hides the expand
                // arrow, because there is nothing to drop down.
                if (shopActList.size() == 0) {
                    activityRL.setVisibility(View.GONE);
                } else if (shopActList.size() == 1) {
                    arrIV.setVisibility(View.GONE);
                }
                if (shopActList.size() != 0) {
                    // The first promotion is written into the row as "满amount减subtract", and the
                    // row also shows the promotion count.
                    couponTV.setText("满" +
                            MoneyUtil.format2Decimal(shopActList.get(0).getAmount()) + "减" +
                            MoneyUtil.format2Decimal(shopActList.get(0).getSubtract()));
                    actNumTV.setText(shopActList.size() + "个活动");

                    actRvAdapter = new ShopActRecyclerViewAdapter(
                            ShopDetailActivity.this, shopActList);
                    actRV.setAdapter(actRvAdapter);
                }
            }

            if (isCollect == 1) {
                collectCB.setChecked(true);
            } else {
                collectCB.setChecked(false);
            }
            mImageLoader.displayImage(storeInfo.getIconUrl(), shopMIV, mImageOptions);
            shopNameTV.setText(storeInfo.getName());
            storeDetailClsRecyclerViewAdapter = new StoreDetailClsRecyclerViewAdapter(ShopDetailActivity.this, categoryList);
            classRV.setAdapter(storeDetailClsRecyclerViewAdapter);
            goodsRecyclerViewAdapter = new GoodsRecyclerViewAdapter(ShopDetailActivity.this, goodsList, parentRL,
                    storeInfo.getStoreId(), mImageLoader, mImageOptions);
            // A goods tap passes the item's data as a string goods id to LoadGoodsDetail.
            goodsRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object data, int position) {
                    LoadGoodsDetail(data.toString());
                }
            });
            goodsRV.setAdapter(goodsRecyclerViewAdapter);

            // A category tap shows that category's name and reloads the goods list for it.
            storeDetailClsRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object data, int position) {
                    categoryTitleTV.setText(categoryList.get(position).getName());
                    LoadGoods(categoryList.get(position).getCategoryId());
                }
            });
            // The cart bar starts from the cart in the first response; after that, OperateCarEvent
            // keeps it current.
            numCTV.setText(countCart(cartList) + "");
            cartPriceTV.setText(getResources().getString(R.string.price_flag) + "" + settleCartPrice(cartList));
            // Both the cart total and the minimum are formatted and parsed back to Double, so they
            // are compared at the same precision. Example: a total of 18 against a minimum of 20
            // disables checkout, while 20 enables it.
            if (Double.valueOf(settleCartPrice(cartList)) < Double.valueOf(MoneyUtil.format2Decimal(storeInfo
                    .getMinDeliveryAmount()))) {
                commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
                commitTV.setEnabled(false);
            } else {
                commitTV.setText("去结算");
                commitTV.setEnabled(true);
            }

            // Opened from the cart with the showcart flag, the popup is created as soon as the
            // data is ready.
            if (getIntent().getBooleanExtra(FROMCART, false)) {
                SCPW = new ShopCartPopupWindow(getApplicationContext(), parentRL,
                        cartList, storeInfo);
            }
            if (storeInfo.getIsBoard() == 1) {
                tv_to_board.setVisibility(View.VISIBLE);
            } else {
                tv_to_board.setVisibility(View.INVISIBLE);
            }

        }


    }

    /**
     * Sums every cart line's quantity, stores the sum in cartNum and returns it; an empty list
     * gives 0.
     */
    private Integer countCart(List<Cart> cartList) {
        cartNum = 0;
        for (Cart cart : cartList) {
            cartNum += cart.getQuantity();
        }
        return cartNum;
    }

    /**
     * Handles the clicks registered with this activity in initView.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_shop_back:
                finish();
                break;

            case R.id.ll_shop_top:
                // The first tap only constructs the popup; later taps show it under msgTV when it
                // is not already showing.
                if (SIPW == null) {
                    SIPW = new ShopInfoPopupWindow(storeInfo,
                            getApplicationContext(), msgTV, mImageOptions);
                } else if (!SIPW.isShowing()) {
                    SIPW.showAsDropDown(msgTV);
                }
                break;

            // Toggles the promotion list by its measured height: 0 expands it, and exactly the
            // full height (row height × (count - 1)) collapses it. Example: with a 60px row and 3
            // promotions, a height of 0 expands, 120 collapses, and 80 (mid-animation) is ignored.
            case R.id.rl_shop_top_coupon:
                if (actRV.getMeasuredHeight() == 0) {
                    upSet.start();
                } else if (actRV.getMeasuredHeight() == couponTV
                        .getMeasuredHeight() * (shopActList.size() - 1)) {
                    downSet.start();
                }
                break;

            case R.id.cb_shop_collect:
                DoCollected();
                break;

            case R.id.rl_go_shop_cart:
                // Flags the cart response to open the popup instead of starting checkout.
                isShow = true;
                LoadCart(isShow);
                break;

            case R.id.tv_detail_commit:
                // Checkout needs a non-zero badge and a store that is not resting (isRest 1). The
                // badge text must parse as an integer, which holds because only numbers are
                // written into it.
                if (Integer.valueOf(numCTV.getText().toString()) == 0) {
                    ToastUtil.toast(getApplicationContext(), R.string.warn_cart);
                } else if (storeInfo.getIsRest() == 1) {
                    ToastUtil.toast(getApplicationContext(), R.string.warn_rest);
                } else {
                    // Refetches the cart first; the LoadCart branch then checks minimum quantities
                    // and calls LoadOrder.
                    isShow = false;
                    LoadCart(isShow);
                }
                break;

            case R.id.search_rl_shop:
                // Gives the in-store search the store id and the coordinates this screen received.
                turnToSearch.putExtra(STOREID, storeInfo.getStoreId());
                turnToSearch.putExtra(LANSTITUDE, mLan);
                turnToSearch.putExtra(LONSITITUDE, mLon);
                startActivity(turnToSearch);
                break;

            default:
                break;

        }
    }

    /**
     * The last total received from OperateCarEvent, kept as an int.
     */
    private int currentPrice;

    /**
     * Returns the formatted sum of price × quantity over all cart lines. Example: 5×2 and 3×1 give
     * 13 before formatting; an empty list gives 0.
     */
    private String settleCartPrice(List<Cart> cartList) {
        cartPrice = 0;
        for (Cart cart : cartList) {
            cartPrice += cart.getGoodsPrice() * cart.getQuantity();
        }
        return MoneyUtil.format2Decimal(cartPrice);
    }

    /**
     * 获取商品详情
     *
     * @param goodsId
     */
    private void LoadGoodsDetail(String goodsId) {
        params.clear();
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        params.put("goodsId", goodsId);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_GOODS_DETAIL, params,
                new NetResponseListener(LoadDetail)));

    }

    /**
     * 请求收藏或取消收藏
     */
    private void DoCollected() {
        params.clear();

        params.put(USERID, UserInfo.getUserInfo().getUserId());
        params.put(STOREID, storeInfo.getStoreId());
        params.put("isCollected", isCollect);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COLLECT, params,
                new NetResponseListener(DoCollect)));

    }

    /**
     * Builds the one dialog reused for order failures. Cancel closes the dialog and this screen;
     * confirm opens the order list and closes the screen only while its label is "现在去", and
     * otherwise just dismisses. The CommitType branch sets the label and the text before each
     * show.
     */
    private void initSupportDialog() {
        View v = LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.dialog_dufault, null);
        dialogContentTV = (TextView) v.findViewById(R.id.content_tv);
        cancelTV = (TextView) v.findViewById(R.id.cancel_tv);
        cancelTV.setText("取消");
        cancelTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
                finish();
            }
        });
        confirmTV = (TextView) v.findViewById(R.id.confirm_tv);
        confirmTV.setText("现在去");
        confirmTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmTV.getText().equals("现在去")) {
                    startActivity(turnToNoPay);
                    supportDialog.dismiss();
                    finish();
                } else {
                    supportDialog.dismiss();
                }
            }
        });
        // Default text, replaced by the server message when that message is non-empty.
        dialogContentTV.setText("您有一笔垫付订单尚未支付!");
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopDetailActivity.this);
        builder.setCancelable(true);
        builder.setView(v);

        supportDialog = builder.create();
    }

    /**
     * 请求提交订单接口
     */
    private void LoadOrder() {

        params.clear();
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        params.put(STOREID, storeInfo.getStoreId());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMIT_ORDER, params,
                new NetResponseListener(CommitType)));

    }

    /**
     * 获取商品
     *
     * @param categoryId
     */
    private void LoadGoods(String categoryId) {

        params.clear();
        params.put(STOREID, storeInfo.getStoreId());
        params.put("categoryId", categoryId);
        params.put(USERID, UserInfo.getUserInfo().getUserId());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_GOODS, params,
                new NetResponseListener(LoadGoods)));

    }

    /**
     * 加载购物车数据
     */
    private void LoadCart(boolean isShow) {
        params.clear();
        params.put(LONSITITUDE, mLon);
        params.put(LANSTITUDE, mLan);
        params.put("storeId", storeId);
        params.put(USERID, UserInfo.getUserInfo().getUserId());

        // 复用店铺详情接口获取购物车数据
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SHOP_DETAIL, params,
                new NetResponseListener(LoadCart)));
    }

    /**
     * Created once per request with one operation code. It shows the loading dialog before the
     * request and hides it when the request finishes, unless the activity is finishing. onSuccess
     * runs only the branch whose code matches.
     */
    private class NetResponseListener extends
            BasicResponseListener<JSONObject> {

        private int operateType;

        public NetResponseListener(int operateType) {
            this.operateType = operateType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (operateType == LoadGoods) {

                    logger.info(response);
                    // The goods list is replaced, not appended, and each item is tagged with the
                    // store's mode so that the detail panel can hide the add and remove controls
                    // for mode 1.
                    goodsList.clear();
                    JSONArray goodsJson = response.getJSONArray("data");
                    goodsList.addAll(JsonUtil.toBeanList(goodsJson,
                            Goods.class));
                    for (Goods goods : goodsList) {
                        goods.setStoreMode(storeInfo.getMode());
                    }
                    goodsRecyclerViewAdapter.notifyDataSetChanged();
                }
                // Replaces cartList with the fresh cart. The activity's isShow field then decides
                // between the popup and the checkout path.
                if (operateType == LoadCart) {
                    cartList.clear();
                    JSONObject dataJson = response.getJSONObject("data");
                    JSONArray cartJson = dataJson.getJSONArray("carts");
                    cartList.addAll(JsonUtil.toBeanList(cartJson, Cart.class));

                    if (isShow) {
                        // The first request only constructs the popup; later ones show it at the
                        // bottom of the screen when it is not already showing.
                        if (SCPW == null) {
                            SCPW = new ShopCartPopupWindow(getApplicationContext(),
                                    parentRL, cartList, storeInfo);
                        } else if (!SCPW.isShowing()) {
                            SCPW.showAtLocation(parentRL, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        // 判断是否满足最低起购数量
                        for (Cart cart : cartList) {
                            if (cart.getQuantity() < cart.getMinAmount()) {
                                ToastUtil.toast(
                                        getApplicationContext(),
                                        cart.getGoodsName() + "需"
                                                + cart.getMinAmount() + "份起购");
                                return;
                            }
                        }
                        // Disabled so that the order cannot be sent twice; the CommitType branch
                        // re-enables it after a success or a failure without the marker.
                        commitTV.setEnabled(false);
                        LoadOrder();

                    }
                }

                if (operateType == CommitType) {
                    // 去结算
                    boolean success = response.getBoolean("success");
                    if (success) {
                        mOrderInfo = JsonUtil.toBean(response.getJSONObject("data"),
                                ConfirmOrder.class);
                        if (UserInfo.getUserInfo().getUserCategory() == 2) {
                            // 业主
                            turnToOrder.setClass(ShopDetailActivity.this,
                                    ConfirmPropertyOrderActivity.class);
                        } else {
                            // 非业主
                            turnToOrder.setClass(ShopDetailActivity.this,
                                    ConfirmOrderActivity.class);
                        }
                        // Extras the confirm screens receive: store id, current community id and
                        // name, delivery flag and delivery text.
                        turnToOrder.putExtra(STOREID,
                                storeInfo.getStoreId());
                        turnToOrder.putExtra("curCommunityId",
                                storeInfo.getCurCommunityId());
                        turnToOrder.putExtra("curCommunityName",
                                storeInfo.getCurCommunityName());
                        turnToOrder.putExtra("isDelivery", storeInfo.getIsDelivery());
                        turnToOrder.putExtra("deliveryText", storeInfo.getDeliveryText());
                        startActivity(turnToOrder);
                        commitTV.setEnabled(true);
                    } else {
                        String msg = response.getString("msg");
                        // A message containing "S" marks an unpaid advance order. The marker is
                        // removed before display, and the confirm label is set to "现在去", so confirming
                        // opens MyorderActivity and finishes this screen.
                        if (msg.contains("S")) {
                            // 提示用户去付款
                            confirmTV.setText("现在去");
                            msg = msg.replace("S", "");
                            if (!TextUtils.isEmpty(msg)) {
                                dialogContentTV.setText(msg);
                            }
                            supportDialog.show();
                        } else {
                            // 显示提示框
                            if (!TextUtils.isEmpty(msg)) {
                                dialogContentTV.setText(msg);
                            }
                            confirmTV.setText("确定");
                            supportDialog.show();
                            commitTV.setEnabled(true);
                        }

                    }
                }
                // The server's message is shown as a toast on success and on failure alike.
                if (operateType == DoCollect) {
                    boolean success = response.getBoolean("success");
                    if (success) {
                        // abs(x - 1) swaps 0 and 1. The checkbox is then reset from this value.
                        isCollect = Math.abs(isCollect - 1);
                        if (isCollect == 1) {
                            collectCB.setChecked(true);
                        } else {
                            collectCB.setChecked(false);
                        }
                    } else {
                        // A failed request puts the checkbox back to the state held in isCollect,
                        // undoing the tap.
                        collectCB.setChecked(isCollect == 1);
                    }
                    ToastUtil.toast(getApplicationContext(),
                            response.getString("msg"));

                }

                // A successful response becomes a new Goods. Its storeMode is copied from the
                // matching goods in goodsList, which LoadGoods tagged with the store mode; when
                // nothing matches, the parsed value stays.
                if (operateType == LoadDetail) {
                    boolean success = response.getBoolean("success");
                    if (success) {

                        Goods goodsNew = JsonUtil.toBean(
                                response.getJSONObject("data"), Goods.class);
                        for (Goods goods : goodsList) {
                            if (goods.getGoodsId().equals(goodsNew.getGoodsId())) {
                                goodsNew.setStoreMode(goods.getStoreMode());
                            }
                        }
                        // The panel opens only while it is hidden, so a response that arrives
                        // while a panel is open is dropped.
                        if (detailView.getVisibility() == View.GONE) {
                            showGoodsDetailInfo(goodsNew);
                        }
                    } else {
                        ToastUtil.toast(getApplicationContext(),
                                response.getString("msg"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Any failed request puts the favourite checkbox back when it was a collect request.
         * Timeouts and lost connections get a network warning, and other errors a generic failure
         * toast.
         */
        @Override
        public void onError(NetroidError error) {
            if (operateType == DoCollect) {
                collectCB.setChecked(isCollect == 1);
            }
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }

        /**
         * Pairs with onPreExecute so that the loading dialog closes after success and after error.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Closes the detail panel: it slides out when the animation exists, scrolls back to the top,
     * hides, empties the banner's image lists and releases the video when the video area was
     * shown.
     */
    private void missGoodsDetailInfo() {
        if (detailHideAnim != null) {
            detailView.startAnimation(detailHideAnim);
        }
        detailView.scrollTo(0, 0);
        detailView.setVisibility(View.GONE);
        previewItems.clear();
        DetailImages.clear();
        // Redraws the banner after DetailImages has been emptied, so the next opening does not
        // start with stale pages.
        if (detailCb.getVisibility() == View.VISIBLE) {
            detailCb.notifyDataSetChanged();
        }
        if (videoDetailLL.getVisibility() == View.VISIBLE) {
            try {
                JCVideoPlayerStandard.releaseAllVideos();
                // Clears the saved progress for the closed video, so it starts from the beginning
                // when it is opened again.
                JCVideoPlayer.clearSavedProgress(this, videoPath);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 商品详情
     */
    private void showGoodsDetailInfo(final Goods goods) {
        mGoods = goods;
        // The count and the minus button are hidden until the goods has a quantity in the cart.
        if (goods.getCartQuantity() <= 0) {
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        } else {
            detailNumTv.setVisibility(View.VISIBLE);
            detailDelIv.setVisibility(View.VISIBLE);
        }

        // Mode 1 hides the add and remove row, matching the store-level hiding in setData.
        if (goods.getStoreMode() == 1) {
            detailOperateRl.setVisibility(View.GONE);
        } else {
            detailOperateRl.setVisibility(View.VISIBLE);
        }
        detailNameTv.setText(goods.getName());
        detailPriceTv.setText(MoneyUtil.format2Decimal(goods.getPrice()));
        // Strike-through is added to the view's paint flags already set.
        detailOriginalPriceTv.setPaintFlags(detailOriginalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        detailOriginalPriceTv.setText(getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(goods.getOriginPrice()));

        detailNumTv.setText(mGoods.getCartQuantity() + "");
        // The spec is written after the label and a backspace character.
        detailSpecTv.setText("规格:\b" + goods.getSpec());
        detailInfoTv.setText(goods.getInfo());

        // The "份起购" note appears only for a minimum above 1.
        if (goods.getMinAmount() > 1) {
            minAmountTV.setVisibility(View.VISIBLE);
            minAmountTV.setText(goods.getMinAmount() + "份起购");
        } else {
            minAmountTV.setVisibility(View.GONE);
        }
        inventoryTV.setText("库存：" + goods.getInventory());
        // Inventory is shown only when it is 10 or less. Example: 8 shows "库存：8" and 11 hides the
        // line.
        if (goods.getInventory() <= 10) {
            inventoryTV.setVisibility(View.VISIBLE);
        } else {
            inventoryTV.setVisibility(View.GONE);
        }

        if (goods.getMedias().size() > 0) {
            videoPath = goods.getMedias().get(0).getHttpPath();
            // The extension is taken from the last dot and lowercased, so "photo.PNG" gives ".png"
            // and counts as an image.
            String suxxis = videoPath.substring(videoPath.lastIndexOf("."));
            suxxis = suxxis.toLowerCase();
            if (suxxis.equals(".jpg") ||
                    suxxis.equals(".jpeg") ||
                    suxxis.equals(".png") ||
                    suxxis.equals(".bmp")) {
                // In image mode the goods icon comes first and every media path follows, so 2
                // media items make 3 banner pages.
                DetailImages.add(goods.getIconUrl());
                for (Media media : goods.getMedias()) {
                    DetailImages.add(media.getHttpPath());
                }
                if (DetailImages.size() <= 0) {
                    DetailImages.add(goods.getIconUrl());
                }
                detailCb.setPages(new CBViewHolderCreator<PhotoViewHolder>() {
                    @Override
                    public PhotoViewHolder createHolder() {
                        return new PhotoViewHolder();
                    }
                }, DetailImages);
                // 设置翻页监听器
                detailCb.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The page indicator shows the banner's current item + 1 over the page
                        // count and is refreshed while scrolling. Example: the second of 3 pages
                        // shows "2/3".
                        detailPageTv.setText((detailCb.getCurrentItem() + 1) + "/" + DetailImages.size());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }
                });
                detailCb.notifyDataSetChanged();
                flow(goods);
                detailCb.setVisibility(View.VISIBLE);
                videoDetailLL.setVisibility(View.GONE);
            } else if (suxxis.equals(".mp4") ||
                    suxxis.equals(".m3u8") ||
                    suxxis.equals(".avi") ||
                    suxxis.equals(".mov")
                    ) {
                goodsVideoJCV.setUp(videoPath,
                        JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "商品详情");
                goodsVideoJCV.startVideo();
                flow(goods);
                detailCb.setVisibility(View.GONE);
                videoDetailLL.setVisibility(View.VISIBLE);
            }
        } else {
            // With no media items, the banner gets just one page, the goods icon.
            for (Media media : goods.getMedias()) {
                DetailImages.add(media.getHttpPath());
            }
            if (DetailImages.size() <= 0) {
                DetailImages.add(goods.getIconUrl());
            }
            detailCb.setPages(new CBViewHolderCreator<PhotoViewHolder>() {
                @Override
                public PhotoViewHolder createHolder() {
                    return new PhotoViewHolder();
                }
            }, DetailImages);
            // 设置翻页监听器
            detailCb.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    detailPageTv.setText((detailCb.getCurrentItem() + 1) + "/" + DetailImages.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });
            detailCb.notifyDataSetChanged();
            flow(goods);
            detailCb.setVisibility(View.VISIBLE);
            videoDetailLL.setVisibility(View.GONE);
        }

        // The indicator starts at page 1 whichever branch ran.
        detailPageTv.setText("1/" + DetailImages.size());
        if (detailShowAnim != null) {
            detailView.startAnimation(detailShowAnim);
        }
        detailView.setVisibility(View.VISIBLE);
    }

    /**
     * Installs the add and remove handlers for the goods now shown. Subscribing runs each
     * Flowable's subscribe body at once, so the click listeners set here replace those from the
     * previous goods. goods is the same object as mGoods, whose cartQuantity the OperateCarResult
     * handler keeps current, so the inventory and zero checks see the latest count.
     */
    private void flow(final Goods goods) {

        Flowable<Object> add = Flowable.create(new FlowableOnSubscribe<Object>() {

            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                // A click needs a logged-in user; the checks in the existing note below then
                // decide whether to emit.
                detailAddIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(ShopDetailActivity.this, R.string.warn_loggin);
                            return;
                        }
                        // Adding is refused when inventory is zero or the cart quantity already
                        // reaches inventory. Otherwise the goods id is recorded on
                        // ShoppingCarCommander before the emit, because addCart receives it from
                        // there.
                        if (goods.getInventory() <= 0) {
                            ToastUtil.toast(ShopDetailActivity.this, "库存不足");
                        } else if (goods.getCartQuantity() >= goods.getInventory()) {
                            ToastUtil.toast(ShopDetailActivity.this, "库存不足,剩余数量" + goods.getInventory());
                        } else {
                            ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                            e.onNext(goods);
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER);

        // debounce without an explicit scheduler emits on RxJava's computation scheduler, so
        // doOnNext runs off the main thread. Only the logging consumer is moved back to the main
        // thread by observeOn. Each emission builds its own params map.
        add.debounce(0, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {

                    @Override
                    public void accept(Object o) throws Exception {
                        // Every add sends the cart id, user, store and goods. count is the minimum
                        // purchase for the first add of a goods with a minimum above 1, otherwise
                        // 1. Example: minimum 3 sends 3 while the cart quantity is 0, and 1 after
                        // that.
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        params.put("cartId", ((Goods) o).getCurrentCartId());
                        params.put(USERID, UserInfo.getUserInfo().getUserId());
                        params.put(STOREID, storeId);
                        params.put("goodsId", ((Goods) o).getGoodsId());
                        if (((Goods) o).getCartQuantity() <= 0) {
                            if (((Goods) o).getMinAmount() > 1) {
                                params.put("count", ((Goods) o).getMinAmount());
                            } else {
                                params.put("count", 1);
                            }
                        } else {
                            params.put("count", 1);
                        }
                        ShoppingCarCommander.addCart(params, ShopDetailActivity.this,
                                false, ShoppingCarCommander.currentGoodsId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {

                    @Override
                    public void accept(Object o) throws Exception {
                        Log.v("add", "addFinish");
                    }
                });

        // Builds the remove handler the same way as add. A click does nothing without a logged-in
        // user or when the cart quantity is already 0.
        Flowable<Object> delete = Flowable.create(new FlowableOnSubscribe<Object>() {

            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                detailDelIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(ShopDetailActivity.this, R.string.warn_loggin);
                            return;
                        }
                        if (goods.getCartQuantity() == 0) {
                            return;
                        }
                        ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                        e.onNext(goods);
                    }
                });

            }
        }, BackpressureStrategy.BUFFER);

        delete.debounce(0, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // A remove sends the cart id, user, store and goods id, with no count.
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        params.put("cartId", ((Goods) o).getCurrentCartId());
                        params.put(USERID, UserInfo.getUserInfo().getUserId());
                        params.put(STOREID, storeId);
                        params.put("goodsId", ((Goods) o).getGoodsId());
                        ShoppingCarCommander.delCart(params, ShopDetailActivity.this, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.v("delete", "deleteFinish!");

                    }
                });
    }

    /**
     * OperateCarResult回调
     *
     * @param result 回调接收参数
     */
    public void onEventMainThread(OperateCarResult result) {

        if (detailView.getVisibility() == View.VISIBLE) {
            int goodsNum = Integer.valueOf(detailNumTv.getText().toString().trim());
            // 判断是否为添加购物车操作
            if (TextUtils.equals(result.getResult(), "goodsaddsucc")) {
                // The first successful add of a goods with a minimum above 1 jumps by that
                // minimum, matching the count sent in flow. Example: minimum 3 and a displayed
                // count of 0 give 3.
                if (mGoods.getCartQuantity() == 0) {
                    // 有起购数量时按起购数量添加
                    if (mGoods.getMinAmount() > 1) {
                        // The numbers are added before the string literal is appended, so the text
                        // is their numeric sum.
                        detailNumTv.setText(goodsNum + mGoods.getCartQuantity()
                                + mGoods.getMinAmount() + "");
                        mGoods.setCartQuantity(mGoods.getCartQuantity() + goodsNum
                                + mGoods.getMinAmount());
                    } else {
                        detailNumTv.setText((goodsNum + 1) + "");
                        mGoods.setCartQuantity(goodsNum + 1);
                    }
                } else {
                    detailNumTv.setText((goodsNum + 1) + "");
                    mGoods.setCartQuantity(goodsNum + 1);
                }
                if (mGoods.getCartQuantity() > 0) {
                    detailNumTv.setVisibility(View.VISIBLE);
                    detailDelIv.setVisibility(View.VISIBLE);
                }
                // 判断是否为移除购物车操作
            } else if (TextUtils.equals(result.getResult(), "goodsdelsucc")) {
                // The count only goes down while it is above 0; when it reaches 0, the count and
                // the minus button are hidden.
                if (Integer.valueOf(detailNumTv.getText().toString()) > 0) {
                    detailNumTv.setText((goodsNum - 1) + "");
                    mGoods.setCartQuantity(goodsNum - 1);
                    if (mGoods.getCartQuantity() <= 0) {
                        detailNumTv.setVisibility(View.INVISIBLE);
                        detailDelIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The video player gets the back press first and consumes it when backPress returns true.
     * Otherwise an open detail panel is closed, and only when no panel is open does the screen
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        if (detailView != null && detailView.getVisibility() == View.VISIBLE) {
            missGoodsDetailInfo();
        } else {
            finish();
        }
    }


}
