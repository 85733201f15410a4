/*
 * Shows one store's page: a category column, the goods in the chosen category, a cart bar with
 * badge, total and checkout button, a promotion bar that can expand, and a goods-detail panel that
 * slides in over the list. setData builds the page from a JSON result whose data object holds the
 * store info, categories, carts, collect flag and promotions. Category taps, goods taps, collect
 * toggles and cart loads each send a Netroid POST, and the reply goes to a NetResponseListener
 * tagged with an int operation type. Every request method clears and refills the shared params map
 * before sending. Cart changes come back as EventBus events that update the badge, the total, the
 * checkout button and the detail panel's count.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
 * Serves as the click listener for the views registered in initView and dispatches on view id.
 * Several other views get their own anonymous listeners.
 */
public class SpecialShopDetailActivity extends LoadingBaseCompatActivity implements View.OnClickListener {

    /**
     * 商铺编号
     */
    private String storeId;

    /**
     * 临时购物车跳转至结算页面
     */
    private Intent turnToOrder = new Intent();

    /**
     * 搜索Activity
     */
    private Intent turnToSearch = new Intent();

    /**
     * Applied twice: in getLoadConfig before any layout exists, and again in onLoadFinish after
     * setContentView.
     */
    private StatusBarCompat statusBarCompat = new StatusBarCompat();

    /**
     * Activity根view
     */
    private RelativeLayout parentRL;

    /**
     * Shared image loader instance, set in initView and passed to the goods adapter together with
     * mImageOptions.
     */
    private ImageLoader mImageLoader;

    private DisplayImageOptions mImageOptions;

    /**
     * 纬度
     */

    public static final String LANSTITUDE = "lan";

    /**
     * 经度
     */

    public static final String LONSITITUDE = "lon";

    /**
     * 用户ID
     */
    public static final String USERID = "userId";

    /**
     * 商铺ID
     */
    public static final String STOREID = "storeId";

    /**
     * 标记加载商品
     */
    protected final int LoadGoods = 0;

    /**
     * 标记加载购物车
     */
    protected final int LoadCart = 1;

    /**
     * 收藏
     */
    protected final int DoCollect = 2;

    /**
     * 商品详情
     */
    protected final int LoadDetail = 3;

    /**
     * One map shared by every request in this activity, including the add and remove streams in
     * flow. Each sender clears it before filling, so values from an earlier request never carry
     * over into the next.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    /**
     * Longitude read from the launching intent, or 0 when the extra is missing. It is sent again
     * with cart loads and passed on to search.
     */
    private Double mLon;

    private Double mLan;

    /**
     * Set in initView to target ImagePreviewDelActivity.
     */
    private Intent turnPreview;

    /**
     * 显示网络加载对话框
     */
    private LoadingDialog loadingDialog;

    /**
     * 标题栏布局
     */
    private Toolbar tittleTB;

    /**
     * 商品、分类列表。
     */
    private RecyclerView goodsRV, classRV;

    /**
     * Single-column GridLayoutManager for goodsRV.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * 经营的商品
     */
    private List<Goods> goodsList = new ArrayList<>();

    /**
     * 商铺信息
     */
    private StoreInfo storeInfo;

    /**
     * 返回箭头
     */
    private ImageView backIV;

    /**
     * 商铺一级标题栏
     */
    private LinearLayout topLL;

    /**
     * Text back button whose click simply finishes the activity.
     */
    private TextView back_tv;
    /**
     * 商铺一级标题以上部分高度。
     */
    private View headV;

    /**
     * 返回按钮
     */
    private TextView dismissTV;

    /**
     * 购物车商品集合。
     */
    private List<Cart> cartList = new ArrayList<>();

    /**
     * 购物车价格
     */
    private int cartPrice;

    /**
     * Money total from the last OperateCarEvent. It is compared raw against
     * storeInfo.getMinDeliveryAmount(), so both are in the same units.
     */
    private int currentPrice;

    /**
     * 商铺名称、分类标题
     */
    private TextView shopNameTV, categoryTitleTV, storeNameTV;

    /**
     * Store icon, loaded in setData from storeInfo.getIconUrl().
     */
    private ManeImageView shopMIV;

    /**
     * 营业时间
     */
    private TextView deliFeeTV;

    /**
     * 购物车件数
     */
    private CircleTextView numCTV, coutCV;

    /**
     * 购物车价格
     */
    private TextView cartPriceTV;

    /**
     * 起购数量
     */
    private TextView minAmountTV;

    /**
     * 分类集合
     */
    private List<Category> categoryList = new ArrayList<>();

    /**
     * 商品分类适配器
     */
    private StoreDetailClsRecyclerViewAdapter storeDetailClsRecyclerViewAdapter;

    /**
     * 商品列表适配器
     */
    private GoodsRecyclerViewAdapter goodsRecyclerViewAdapter;

    /**
     * 购物车布局。
     */
    private RelativeLayout cartRL, goCartRL;

    /**
     * 店铺内搜索布局
     */
    private RelativeLayout searchRL;

    /**
     * 店铺信息显示
     */
    private TextView msgTV;

    /**
     * 提交订单
     */
    private TextView commitTV;

    /**
     * 顶部折叠布局
     */
    private AppBarLayout appBarLayout;

    /**
     * 商品总件数
     */
    private Integer cartNum = 0;

    /**
     * 购物车弹出窗口
     */
    private ShopCartPopupWindow SCPW;

    /**
     * 标识来自购物车的点击事件
     */
    protected final String FROMCART = "showcart";

    /**
     * 店铺信息弹出窗口
     */
    private ShopInfoPopupWindow SIPW;

    /**
     * 收藏图标
     */
    private CheckBox collectCB;

    /**
     * 折叠布局、活动数量
     */
    private TextView couponTV, actNumTV;

    /**
     * 展开箭头
     */
    private ImageView arrIV;

    /**
     * 店铺活动布局
     */
    private RelativeLayout activityRL;

    /**
     * 活动列表
     */
    private RecyclerView actRV;

    /**
     * 店铺活动
     */
    private List<ShopAct> shopActList = new ArrayList<ShopAct>();

    /**
     * 活动适配器
     */
    private ShopActRecyclerViewAdapter actRvAdapter;

    /**
     * 顶部展开伸缩效果
     */
    private AnimatorSet downSet, upSet;

    /**
     * Y轴压缩回弹。
     */
    private ObjectAnimator goneAnim, showAnim;

    /**
     * 箭头翻转动画
     */
    private ObjectAnimator topAnim, botAnim;

    /**
     * 是否显示购物车弹窗
     */
    private boolean isShow;

    /**
     * 判断收藏状态
     */
    private int isCollect = 0;

    /**
     * 图片预览相关
     */
    private ArrayList<ImageItem> previewItems = new ArrayList();


    //商品详情相关
    private FlexibleScrollView detailView;
    /**
     * Holds the detail panel's add and remove controls. It is hidden when the goods' store mode is
     * 1.
     */
    private RelativeLayout detailOperateRl;
    private TextView detailNumTv;
    private ImageView detailDelIv;
    private ImageView detailAddIv;
    private TextView detailNameTv;
    private ConvenientBanner detailCb;
    private TextView detailInfoTv;
    private TextView detailSpecTv;
    private TextView detailPageTv;
    private TextView detailOriginalPriceTv;
    private TextView detailPriceTv;
    private TextView detailBackTv;

    /**
     * Video player used by the detail panel when the first media file has a video suffix.
     */
    private JCVideoPlayerStandard goodsVideoJCV;
    //详情页轮播图集合
    private List<String> DetailImages = new ArrayList<String>();
    //记录商品详情
    private Goods mGoods;

    /**
     * Link to HaveGoodsActivity. It is visible only when storeInfo.getIsBoard() is 1.
     */
    private TextView tv_to_board;

    /**
     * Slides the detail panel in from the right over 400 ms. It is built in initAnimation, which
     * setData calls only when the store mode is not 1.
     */
    private TranslateAnimation detailShowAnim;
    /**
     * Slides the detail panel back out to the right over 350 ms.
     */
    TranslateAnimation detailHideAnim;

    /**
     * Wraps the video player. Its visibility tells missGoodsDetailInfo whether there is a video to
     * release.
     */
    private LinearLayout videoDetailLL;
    /**
     * Path of the first media file of the last goods shown, even when that file is an image.
     * onDestroy and missGoodsDetailInfo also use it to clear saved playback progress.
     */
    private String videoPath;

    /**
     * Builds the first request from the intent's coordinates and the current user id. The
     * LoadConfig is made from an empty string, the special homepage URI and the shared params map.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        // 设置状态栏颜色
        statusBarCompat.compat(SpecialShopDetailActivity.this, getResources().getColor(R.color.color_theme));

        // The literal keys "lon" and "lan" equal LONSITITUDE and LANSTITUDE. A missing extra gives
        // 0.0, not null.
        mLon = getIntent().getDoubleExtra("lon", 0);
        mLan = getIntent().getDoubleExtra("lan", 0);

        // Cleared first because params is shared with every later request.
        params.clear();
        params.put(LONSITITUDE, mLon);
        params.put(LANSTITUDE, mLan);
        params.put(USERID, UserInfo.getUserInfo().getUserId());

        return new LoadConfig("", AppConfig.NetWork.URI_ONLINE_HOMEPAGE_SPECIAL, params);
    }

    /**
     * Sets the layout, registers the activity in the application's lists and on EventBus, then
     * builds the views and fills them. initView must run before setData, because setData writes
     * into the views that initView looks up.
     */
    @Override
    protected void onLoadFinish(Bundle saveInstanceState, JSONObject requestResult) throws Exception {
        setContentView(R.layout.activity_special_shop_detail);

        // 设置状态栏颜色
        statusBarCompat.compat(SpecialShopDetailActivity.this, getResources().getColor(R.color.color_theme));

        //加入Activity集合
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);
        // Registered before setData, so cart events posted from then on reach the
        // onEventMainThread handlers. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        initView();
        setData(requestResult);

    }

    /**
     * Refreshes the cart badge and total, then gates checkout against the minimum delivery amount.
     * With a minimum of 2000 and a money amount of 1500, the button is disabled and shows the
     * minimum. At exactly 2000 it is enabled, because the test is strictly less than.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(OperateCarEvent operateCarEvent) {
        coutCV.setText("" + operateCarEvent.getQuantityAmount());
        cartPriceTV.setText(getResources().getString(R.string.price_flag)
                + MoneyUtil.format2Decimal(operateCarEvent.getMoneyAmount()));
        // Kept so the raw total can be compared before formatting.
        currentPrice = operateCarEvent.getMoneyAmount();
        if (currentPrice < storeInfo.getMinDeliveryAmount()) {
            commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
            commitTV.setEnabled(false);
        } else {
            commitTV.setText("去结算");
            commitTV.setEnabled(true);
        }
    }

    /**
     * 清空购物车后刷新页面
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ClearCarEvent event) {
        coutCV.setText("0");
        cartPriceTV.setText("¥0.00");
        // Only goods in the currently loaded category are in goodsList. Other categories get their
        // quantities when their goods are reloaded.
        for (Goods goods : goodsList) {
            goods.setCartQuantity(0);
        }
        goodsRecyclerViewAdapter.notifyDataSetChanged();
        commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
        commitTV.setEnabled(false);

        // The detail panel's count is touched only while the panel is showing. Otherwise it is
        // filled fresh the next time showGoodsDetailInfo runs.
        if (detailView.getVisibility() == View.VISIBLE) {
            detailNumTv.setText("0");
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the page's views, sets the click handlers, fades the toolbar on scroll and prepares
     * the detail panel. It also sets up the two reusable intents for checkout and in-store search.
     */
    private void initView() {
        back_tv = (TextView) findViewById(R.id.back_tv);
        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        storeNameTV = (TextView) findViewById(R.id.store_name_tv);
        // Preview intent, prepared here.
        turnPreview = new Intent(this, ImagePreviewDelActivity.class);
        loadingDialog = new LoadingDialog(this);

        mImageLoader = ImageLoader.getInstance();
        // Falls back to the empty-image icon when a URL is empty or loading fails, and caches
        // images in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.icon_empty_image)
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

        // A staggered grid with a single vertical span, so categories appear as one column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        classRV.setLayoutManager(staggeredGridLayoutManager);

        mLayoutManager = new GridLayoutManager(this, 1);
        goodsRV.setLayoutManager(mLayoutManager);

        // numCTV is bound to the same id below, so both fields point to one badge view and either
        // can update it.
        coutCV = (CircleTextView) findViewById(R.id.cv_cart_num);

        goCartRL = (RelativeLayout) findViewById(R.id.rl_go_shop_cart);
        goCartRL.setOnClickListener(this);

        searchRL = (RelativeLayout) findViewById(R.id.search_rl_shop);
        searchRL.setOnClickListener(this);

        commitTV = (TextView) findViewById(R.id.tv_detail_commit);
        commitTV.setOnClickListener(this);

        // 结算activity
        turnToOrder.setClass(this, ConfirmOrderActivity.class);

        // 内部搜索activity
        turnToSearch.setClass(this, InnerSearchActivity.class);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows more negative while collapsing.
                // Between -10 and -(topLL height - headV height) the toolbar alpha grows linearly.
                // For example, topLL 300 and headV 100 give a range of 200, and verticalOffset = -50
                // gives rate 0.25 and alpha 63. Past the range neither branch runs, so the last
                // colour stays.
                if (-(topLL.getMeasuredHeight() - headV.getMeasuredHeight()) <= verticalOffset && verticalOffset < -10) {
                    // 根据滑动距离改变toolBar透明度
                    float rate = -verticalOffset / (float) (topLL.getMeasuredHeight() - headV.getMeasuredHeight());
                    tittleTB.setBackgroundColor(Color.argb((int) (255 * rate), 238, 240, 244));

                }

                // Near the fully expanded position the toolbar is reset to fully transparent.
                // Scrolling back to the top therefore clears any alpha left over from the fade
                // band.
                if (-10 <= verticalOffset && verticalOffset <= 0) {
                    tittleTB.setBackgroundColor(Color.argb(0, 238, 240, 244));
                }
            }
        });

        shopMIV = (ManeImageView) findViewById(R.id.miv_shop);
        deliFeeTV = (TextView) findViewById(R.id.tv_shop_deli_fee);
        shopNameTV = (TextView) findViewById(R.id.tv_shop_detail_name);
        numCTV = (CircleTextView) findViewById(R.id.cv_cart_num);        // 购物车件数
        cartPriceTV = (TextView) findViewById(R.id.tv_cart_price);
        // 顶部显示店铺某一分类名称的布局
        categoryTitleTV = (TextView) findViewById(R.id.category_title_tv);

        backIV = (ImageView) findViewById(R.id.iv_shop_back);
        backIV.setOnClickListener(this);

        msgTV = (TextView) findViewById(R.id.tv_shop_detail_msg);

        collectCB = (CheckBox) findViewById(R.id.cb_shop_collect);
        collectCB.setOnClickListener(this);

        activityRL = (RelativeLayout) findViewById(R.id.rl_shop_top_coupon);
        activityRL.setOnClickListener(this);

        actRV = (RecyclerView) findViewById(R.id.rv_activity);
        actRV.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false));

        arrIV = (ImageView) findViewById(R.id.iv_act_arr);
        couponTV = (TextView) findViewById(R.id.tv_shop_act_coupon);
        actNumTV = (TextView) findViewById(R.id.tv_shop_act_num);

        // Floating cart bar. setData hides it when the store mode is 1.
        cartRL = (RelativeLayout) findViewById(R.id.rl_go_cart);        // 浮动布局

        // Must run here, because setData and the event handlers read the detail panel's views.
        initDetailView();

        tv_to_board = (TextView) findViewById(R.id.tv_to_board);
        // Sends the storeId field, which setData sets from storeInfo. A click before setData has
        // run would send null.
        tv_to_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转HaveGoodsActivity
                Intent intent = new Intent(SpecialShopDetailActivity.this, HaveGoodsActivity.class);
                intent.putExtra(STOREID, storeId);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up every detail-panel view inside detailView, so those ids only need to be unique
     * within the panel. Both back buttons close the panel the same way.
     */
    private void initDetailView() {
        //商品详情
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
            public void onClick(View view) {
                missGoodsDetailInfo();
            }
        });
        detailView.setLoseArea(detailCb);


        // Minimum-purchase label. showGoodsDetailInfo shows it only when the goods' minimum is
        // above 1.
        minAmountTV = (TextView) detailView.findViewById(R.id.min_amount_tv);
        dismissTV = (TextView) detailView.findViewById(R.id.tv_back);
        dismissTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                missGoodsDetailInfo();
            }
        });

        videoDetailLL = (LinearLayout) detailView.findViewById(R.id.video_ll);
        goodsVideoJCV = (JCVideoPlayerStandard) detailView.findViewById(R.id.jcv_video_player);

    }

    /**
     * Stops every video player when the page leaves the foreground, so playback does not continue
     * in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * 初始化动画。
     */
    private void initAnimation() {
        //商品详情页面的动画效果
        detailShowAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        detailShowAnim.setDuration(400);

        detailHideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        detailHideAnim.setDuration(350);

        // Scales actRV from 0 to 1 and also sets its layout height from the same animated fraction
        // on every frame. This lets the views below the list move with it.
        showAnim = ObjectAnimator.ofFloat(actRV, "scaleY", 0, 1);
        showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = actRV.getLayoutParams();
                layoutParams.height = (int) (couponTV.getMeasuredHeight() * (shopActList.size() - 1)
                        * (float) animation.getAnimatedValue());
                actRV.setLayoutParams(layoutParams);
            }
        });

        goneAnim = ObjectAnimator.ofFloat(actRV, "scaleY", 1, 0);
        goneAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = actRV.getLayoutParams();
                layoutParams.height = (int) (couponTV.getMeasuredHeight() * (shopActList.size() - 1)
                        * (float) animation.getAnimatedValue());
                actRV.setLayoutParams(layoutParams);

            }
        });

        // topAnim turns the arrow to point the other way. botAnim goes from 180 to 360, which
        // looks the same as 0, so repeated toggles alternate cleanly.
        topAnim = ObjectAnimator.ofFloat(arrIV, "rotation", 0, 180);
        botAnim = ObjectAnimator.ofFloat(arrIV, "rotation", 180, 360);

        // setDuration on the set overrides the children's durations, so both parts of each toggle
        // run for 500 ms together.
        upSet = new AnimatorSet();
        upSet.playTogether(showAnim, topAnim);
        upSet.setDuration(500);

        downSet = new AnimatorSet();
        downSet.playTogether(goneAnim, botAnim);
        downSet.setDuration(500);
    }

    /**
     * Unregisters the activity and, if it exists, the goods adapter from EventBus, stops the
     * animations, empties the lists and releases video. Clearing saved progress uses videoPath,
     * which may never have been set. Any exception is swallowed so that teardown still finishes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (goodsRecyclerViewAdapter != null) {
            EventBus.getDefault().unregister(goodsRecyclerViewAdapter);
        }
        // upSet and downSet exist only when initAnimation has run, and that same call creates the
        // detail animations. The pair is therefore used as a sign that all four can be cancelled.
        if (upSet != null && downSet != null) {
            detailShowAnim.cancel();
            detailHideAnim.cancel();
            upSet.cancel();
            downSet.cancel();
        }
        cartList.clear();
        categoryList.clear();
        goodsList.clear();
        try {
            JCVideoPlayer.releaseAllVideos();
            JCVideoPlayer.clearSavedProgress(this, videoPath);
        } catch (Exception e) {

        }

    }

    /**
     * Parses the initial result into storeInfo, categories, carts, collect state and promotions,
     * then fills the views in finally. Because finally runs even after a JSONException, the fields
     * read before the bad key keep their values. For example, a missing "preferentials" key leaves
     * shopActList empty, so the promotion bar is hidden.
     */
    private void setData(JSONObject requestResult) {
        try {
            categoryList.clear();
            shopActList.clear();
            // 店铺信息
            JSONObject data = requestResult.getJSONObject("data");
            storeInfo = JsonUtil.toBean(data.getJSONObject("storeInfo"), StoreInfo.class);
            JSONArray categoryArray = data.getJSONArray("categorys");
            categoryList.addAll(JsonUtil.toBeanList(categoryArray, Category.class));
            // Marks the first category as selected, shows its name and starts loading its goods.
            // With no categories, no goods request is sent and the title stays as laid out.
            if (categoryList.size() > 0) {
                categoryList.get(0).setChecked(true);
                categoryTitleTV.setText(categoryList.get(0).getName());
                LoadGoods(categoryList.get(0).getCategoryId());
            }

            // Appended without clearing. setData is only reached from onLoadFinish, and cartList
            // starts empty.
            JSONArray carts = data.getJSONArray("carts");
            cartList.addAll(JsonUtil.toBeanList(carts, Cart.class));

            // 1 means the store is already collected. DoCollected sends this value, and a
            // successful reply flips it.
            isCollect = data.getInt("isCollected");
            // Replaces the list object instead of adding to it. The promotion adapter built below
            // is handed this new list.
            shopActList = JsonUtil.toBeanList(data.getJSONArray("preferentials"), ShopAct.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // In store mode 1 the cart bar and promotion bar are hidden and initAnimation is
            // skipped, so the hours line and promotions are not filled.
            if (storeInfo.getMode() == 1) {
                cartRL.setVisibility(View.GONE);
                activityRL.setVisibility(View.GONE);
            } else {
                //初始化动画效果
                initAnimation();
                deliFeeTV.setText("营业时间：" + storeInfo.getBusinessBegin() + "-" + storeInfo.getBusinessEnd());
                // With no promotions the bar is hidden. With one, the arrow is hidden because
                // there is nothing more to expand. Otherwise couponTV shows the first promotion's
                // amount and discount, and actNumTV shows the count.
                if (shopActList.size() == 0) {
                    activityRL.setVisibility(View.GONE);
                } else {
                    if (shopActList.size() == 1) {
                        arrIV.setVisibility(View.GONE);
                    }
                    // 折叠栏的数据
                    couponTV.setText("满" + MoneyUtil.format2Decimal(shopActList.get(0).getAmount())
                            + "减" + MoneyUtil.format2Decimal(shopActList.get(0).getSubtract()));
                    actNumTV.setText(shopActList.size() + "个活动");
                    // 展开布局的数据
                    actRvAdapter = new ShopActRecyclerViewAdapter(SpecialShopDetailActivity.this, shopActList);
                    actRV.setAdapter(actRvAdapter);
                }

            }

            // Set here and read later by the board link and by the add and remove streams in flow.
            storeId = storeInfo.getStoreId();
            storeNameTV.setText(storeInfo.getName());

            if (isCollect == 1) {
                collectCB.setChecked(true);
            } else {
                collectCB.setChecked(false);
            }

            mImageLoader.displayImage(storeInfo.getIconUrl(), shopMIV, mImageOptions);
            shopNameTV.setText(storeInfo.getName());
            // 商品列表、分类列表
            storeDetailClsRecyclerViewAdapter = new StoreDetailClsRecyclerViewAdapter(SpecialShopDetailActivity.this,
                    categoryList);
            classRV.setAdapter(storeDetailClsRecyclerViewAdapter);
            // The goods adapter receives the page root, the store id and the image loader and
            // options. The row views are its own concern.
            goodsRecyclerViewAdapter = new GoodsRecyclerViewAdapter(SpecialShopDetailActivity.this, goodsList,
                    parentRL, storeInfo.getStoreId(), mImageLoader, mImageOptions);
            // The tapped item's toString() is used as the goods id for the detail request.
            goodsRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object object, int position) {
                    LoadGoodsDetail(object.toString());
                }
            });
            goodsRV.setAdapter(goodsRecyclerViewAdapter);
            // Switching category updates the title and reloads goods. The LoadGoods reply replaces
            // goodsList in place.
            storeDetailClsRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object object, int position) {
                    categoryTitleTV.setText(categoryList.get(position).getName());
                    LoadGoods(categoryList.get(position).getCategoryId());
                }
            });
            // Sets the badge and total from the carts in the initial result. countCart also stores
            // its sum in cartNum.
            numCTV.setText("" + countCart(cartList));
            cartPriceTV.setText(getResources().getString(R.string.price_flag) + settleCartPrice(cartList));

            // Both sides are strings from format2Decimal parsed back to doubles, so they are
            // compared in the same units. For example, a total of "15.00" against a minimum of
            // "20.00" disables the button.
            if (Double.valueOf(settleCartPrice(cartList)) < Double.valueOf(MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()))) {
                commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
                commitTV.setEnabled(false);
            } else {
                commitTV.setText("去结算");
                commitTV.setEnabled(true);
            }
            // 如果Intent带有此参数则显示购物车弹窗
            if (getIntent().getBooleanExtra(FROMCART, false)) {
                SCPW = new ShopCartPopupWindow(getApplicationContext(), parentRL, cartList, storeInfo);
            }
            // Any value other than 1 keeps the link invisible while it still takes up its space.
            if (storeInfo.getIsBoard() == 1) {
                tv_to_board.setVisibility(View.VISIBLE);
            } else {
                tv_to_board.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Adds up the quantities of all carts into cartNum and returns that sum. For example,
     * quantities 2 and 3 give 5, and an empty list gives 0.
     */
    private Integer countCart(List<Cart> cartList) {
        cartNum = 0;
        for (Cart cart : cartList) {
            cartNum += cart.getQuantity();
        }
        return cartNum;
    }

    /**
     * 点击事件
     * <p>
     * 查看商铺信息、查看活动信息、进入购物车
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_detail_commit:
                // Reads the count from the badge text, which countCart and OperateCarEvent keep as
                // a plain integer string.
                if (Integer.valueOf(numCTV.getText().toString()) == 0) {
                    // 购物车没有商品时提示
                    ToastUtil.toast(getApplicationContext(), R.string.warn_cart);
                    return;
                }
                if (storeInfo.getIsRest() == 1) {
                    // 如果商家休息
                    ToastUtil.toast(getApplicationContext(), R.string.warn_rest);
                    return;
                }
                // The reply handler reads the isShow field, so it must be set before the request
                // is sent.
                isShow = false;
                LoadCart(isShow);
                break;

            case R.id.cb_shop_collect:
                // 收藏or取消收藏
                DoCollected();
                break;

            case R.id.iv_shop_back:
                finish();
                break;

            // The first tap creates the store info popup. Later taps show it again only if it is
            // hidden.
            case R.id.ll_shop_top:
                // 点击顶部弹出商铺信息
                if (null == SIPW) {
                    SIPW = new ShopInfoPopupWindow(storeInfo, getApplicationContext(), msgTV, mImageOptions);
                } else if (!SIPW.isShowing()) {
                    SIPW.showAsDropDown(msgTV);
                }
                break;

            // isShow true makes the cart reply open the cart popup.
            case R.id.rl_go_shop_cart:
                // 进入购物车
                isShow = true;
                LoadCart(isShow);
                break;
            // The list expands only when its measured height is 0 and collapses only when it is
            // exactly the full height. While an animation is running, neither test matches and the
            // tap is ignored. For example, with couponTV at 40 px and 3 promotions, the full
            // height is 80 px.
            case R.id.rl_shop_top_coupon:
                // 顶部活动布局
                if (actRV.getMeasuredHeight() == 0) {
                    upSet.start();
                } else if (actRV.getMeasuredHeight() == couponTV.getMeasuredHeight() * (shopActList.size() - 1)) {
                    downSet.start();
                }
                break;
            //进入店铺内部搜索
            case R.id.search_rl_shop:
                turnToSearch.putExtra(STOREID, storeInfo.getStoreId());
                turnToSearch.putExtra(LANSTITUDE, mLan);
                turnToSearch.putExtra(LONSITITUDE, mLon);
                startActivity(turnToSearch);
                break;
        }

    }

    /**
     * 计算购物车金额
     */
    private String settleCartPrice(List<Cart> cartList) {
        cartPrice = 0;
        for (Cart cart : cartList) {
            cartPrice += cart.getGoodsPrice() * cart.getQuantity();
        }
        return MoneyUtil.format2Decimal(cartPrice);
    }

    /**
     * 网络请求加载 商品详情
     */
    private void LoadGoodsDetail(String goodsId) {
        params.clear();
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        params.put("goodsId", goodsId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_GOODS_DETAIL, params,
                new NetResponseListener(LoadDetail)));
    }

    /**
     * 网络请求 收藏or取消收藏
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
     * 跳转至订单确认页面
     */
    private void LoadOrder() {
        Intent orderIntent = new Intent(this, ConfirmOrderActivity.class);
        orderIntent.putExtra(STOREID, storeInfo.getStoreId());
        orderIntent.putExtra("curCommunityId", storeInfo.getCurCommunityId());
        orderIntent.putExtra("curCommunityName", storeInfo.getCurCommunityName());
        orderIntent.putExtra("isDelivery", storeInfo.getIsDelivery());
        startActivity(orderIntent);
        commitTV.setEnabled(true);
    }

    /**
     * 加载分类下的商品。
     */
    private void LoadGoods(String categoryId) {
        params.clear();
        params.put("categoryId", categoryId);
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ONLINE_GOODS_SPECIAL, params,
                new NetResponseListener(LoadGoods)));
    }

    /**
     * 加载购物车商品。
     */
    private void LoadCart(boolean isShow) {
        params.clear();
        params.put(LONSITITUDE, mLon);
        params.put(LANSTITUDE, mLan);
        params.put(STOREID, storeInfo.getStoreId());
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SHOP_DETAIL, params,
                new NetResponseListener(LoadCart)));
    }

    /**
     * 消失商品详情
     */

    private void missGoodsDetailInfo() {
        detailView.startAnimation(detailHideAnim);
        detailView.setVisibility(View.GONE);
        previewItems.clear();
        DetailImages.clear();

        // Tells the banner its page list is now empty, so stale pages are not kept.
        if (detailCb.getVisibility() == View.VISIBLE) {
            detailCb.notifyDataSetChanged();
        }

        // Only releases video when the panel was in video mode.
        if (videoDetailLL.getVisibility() == View.VISIBLE) {
            try {
                JCVideoPlayer.releaseAllVideos();
                JCVideoPlayer.clearSavedProgress(this, videoPath);
            } catch (Exception e) {

            }
        }
    }


    /**
     * 商品详情
     */
    private void showGoodsDetailInfo(Goods goods) {

        mGoods = goods;
        // A quantity of zero or less hides both the count and the remove button, so nothing can be
        // removed.
        if (goods.getCartQuantity() <= 0) {
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        } else {
            detailNumTv.setVisibility(View.VISIBLE);
            detailDelIv.setVisibility(View.VISIBLE);
        }

        //店铺模式为1时隐藏购物车操作按钮
        if (goods.getStoreMode() == 1) {
            detailOperateRl.setVisibility(View.GONE);
        } else {
            detailOperateRl.setVisibility(View.VISIBLE);
        }

        detailNameTv.setText(goods.getName());
        detailPriceTv.setText(MoneyUtil.format2Decimal(goods.getPrice()));
        // STRIKE_THRU_TEXT_FLAG is ORed in, so the view's other paint flags are kept.
        detailOriginalPriceTv.setPaintFlags(detailOriginalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        detailOriginalPriceTv.setText(getResources().getString(R.string.price_flag) +
                MoneyUtil.format2Decimal(goods.getOriginPrice()));


        detailNumTv.setText("" + mGoods.getCartQuantity());
        detailSpecTv.setText("规格:\b" + goods.getSpec());
        detailInfoTv.setText(goods.getInfo());

        // A minimum of 3, for example, shows "3份起购". A minimum of 0 or 1 hides the label.
        if (goods.getMinAmount() > 1) {
            minAmountTV.setVisibility(View.VISIBLE);
            minAmountTV.setText(goods.getMinAmount() + "份起购");
        } else {
            minAmountTV.setVisibility(View.GONE);
        }

        if (goods.getMedias().size() > 0) {
            videoPath = goods.getMedias().get(0).getHttpPath();
            //视频或者图片。
            //获取第一个媒体文件的后缀。

            String firstMediaPath = goods.getMedias().get(0).getHttpPath();
            // Takes everything from the last dot on, including the dot: ".../a.png" gives ".png".
            // The comparisons below are case-sensitive, so ".PNG" matches neither list, and
            // neither the banner nor the video view changes.
            String suffix = firstMediaPath.substring(firstMediaPath.lastIndexOf("."));
            if (suffix.equals(".jpg") || suffix.equals(".jpeg") || suffix.equals(".png") || suffix.equals(".bmp")) {
                // Every media path is added as a banner page, not only the image ones.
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
                // The page label is updated while scrolling, using the banner's current item. With
                // 3 images, the second page shows "2/3".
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
                // Binds the add and remove buttons to this goods.
                flow(goods);
                detailCb.setVisibility(View.VISIBLE);
                videoDetailLL.setVisibility(View.GONE);
            } else if (suffix.equals(".mp4") || suffix.equals(".m3u8") || suffix.equals(".avi") ||
                    suffix.equals(".mov")) {
                //播放网络视频
                goodsVideoJCV.setUp(videoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "商品详情");
                goodsVideoJCV.startVideo();

                flow(goods);
                detailCb.setVisibility(View.GONE);
                videoDetailLL.setVisibility(View.VISIBLE);


            }

        } else {
            //没有媒体文件时展示商品图标。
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

        // The label starts at the first page, with the total number of banner pages.
        detailPageTv.setText("1/" + DetailImages.size());
        // The panel becomes visible while the slide-in animation runs.
        detailView.startAnimation(detailShowAnim);
        detailView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the add and remove clicks into two Flowables whose handlers build the cart request on
     * the main thread. Subscribing installs the click listeners. Each later call replaces those
     * listeners, so clicks reach only the emitters created for the goods shown last.
     */
    private void flow(final Goods goods) {
        final Flowable<Object> requestAdd = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                detailAddIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a user id, the tap only shows the login warning and nothing is
                        // emitted.
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            //未登录
                            ToastUtil.toast(SpecialShopDetailActivity.this, R.string.warn_loggin);
                        } else {
                            // The static current goods id is set before emitting, and addCart
                            // receives it as an argument.
                            ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                            //购物车添加操作
                            e.onNext(goods);
                        }
                    }
                });

            }
        }, BackpressureStrategy.BUFFER);
        // debounce with a time argument delivers on RxJava's computation scheduler, so the first
        // observeOn moves this doOnNext and the cart request it starts back to the main thread,
        // where the shared params map is used. A zero-delay
        // debounce can still drop a click if a newer one arrives before the earlier one is
        // delivered.
        requestAdd.debounce(0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                params.clear();
                params.put("cartId", ((Goods) object).getCurrentCartId());
                params.put(USERID, UserInfo.getUserInfo().getUserId());
                params.put(STOREID, storeId);
                params.put("goodsId", ((Goods) object).getGoodsId());

                // The first add uses the minimum purchase amount when it is above 1. For example,
                // a minimum of 3 with a quantity of 0 sends count 3. Later adds send 1.
                if (((Goods) object).getCartQuantity() <= 0) {
                    //第一次添加
                    if (((Goods) object).getMinAmount() > 1) {
                        params.put("count", ((Goods) object).getMinAmount());
                    } else {
                        params.put("count", 1);
                    }
                } else {
                    //非第一次，添加1件
                    params.put("count", 1);
                }

                //购物车添加操作
                ShoppingCarCommander.addCart(params, SpecialShopDetailActivity.this, false,
                        ShoppingCarCommander.currentGoodsId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            // Runs after the doOnNext for each click and only logs.
            @Override
            public void accept(Object o) throws Exception {
                Log.v("add", "addFinish");
            }
        });


        final Flowable<Object> requestDelete = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> e) throws Exception {
                detailDelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            //未登录
                            ToastUtil.toast(SpecialShopDetailActivity.this, R.string.warn_loggin);
                        } else {
                            // A goods with a quantity of 0 emits nothing, so no remove request is
                            // sent.
                            if (goods.getCartQuantity() == 0) {
                                //数量为0时不再删除
                                return;
                            }
                            ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                            //购物车删除操作
                            e.onNext(goods);
                        }
                    }
                });

            }
        }, BackpressureStrategy.BUFFER);

        requestDelete.debounce(0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                // Removal sends the same identifiers as adding but no count.
                params.clear();
                params.put("cartId", ((Goods) object).getCurrentCartId());
                params.put(USERID, UserInfo.getUserInfo().getUserId());
                params.put(STOREID, storeId);
                params.put("goodsId", ((Goods) object).getGoodsId());

                //购物车删除操作
                ShoppingCarCommander.delCart(params, SpecialShopDetailActivity.this, false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Log.v("delete", "deleteFinish!");
            }
        });
    }

    /**
     * Updates the detail panel's count from the number shown in it when the add or remove result
     * arrives. On a first add with a minimum of 3, a shown 0 becomes 0 + 0 + 3 = 3. A later add
     * turns 4 into 5, and a removal turns 5 into 4. Dropping to 0 hides the count and the remove
     * button.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(OperateCarResult operateResult) {
        //根据操作结果刷新商品详情中的数量。

        if (detailView.getVisibility() == View.VISIBLE) {
            // Parses the count text that showGoodsDetailInfo and this handler set, as a plain
            // integer.
            int num = Integer.valueOf(detailNumTv.getText().toString().trim());
            if (TextUtils.equals(operateResult.getResult(), "goodsaddsucc")) {
                if (mGoods.getCartQuantity() == 0) {

                    //首次添加按起购数量计算。
                    if (mGoods.getMinAmount() > 1) {
                        detailNumTv.setText("" + (mGoods.getCartQuantity()
                                + num + mGoods.getMinAmount()));
                        mGoods.setCartQuantity(mGoods.getCartQuantity() + num
                                + mGoods.getMinAmount());

                    } else {
                        detailNumTv.setText("" + (num + 1));
                        mGoods.setCartQuantity(num + 1);

                    }
                } else {
                    detailNumTv.setText("" + (num + 1));
                    mGoods.setCartQuantity(num + 1);
                }
                if (mGoods.getCartQuantity() > 0) {
                    detailNumTv.setVisibility(View.VISIBLE);
                    detailDelIv.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(operateResult.getResult(), "goodsdelsucc")) {
                // A removal result is applied only while the shown count is positive, so the count
                // cannot go below zero.
                if (Integer.valueOf(detailNumTv.getText().toString()) > 0) {
                    detailNumTv.setText("" + (num - 1));
                    mGoods.setCartQuantity(num - 1);
                    if (mGoods.getCartQuantity() <= 0) {
                        detailNumTv.setVisibility(View.INVISIBLE);
                        detailDelIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The video player handles back first, for example to leave full screen. Next, an open detail
     * panel is closed. Only otherwise does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        if (detailView != null && detailView.getVisibility() == View.VISIBLE) {
            missGoodsDetailInfo();
        } else {
            finish();
        }

    }

    /**
     * One listener class serves all four request types. The type passed in picks which branch of
     * onSuccess runs. It shows the loading dialog before a request and dismisses it afterwards.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * 操作类型标识
         */
        private int operateType;

        public NetResponseListener(int operateType) {
            this.operateType = operateType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is skipped once the activity is finishing, so it is not shown over a
            // closing window.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Replaces the goods in place so the adapter's list object stays the same. Each
                // goods is tagged with the store mode, which the detail panel later uses to hide
                // its cart controls.
                if (operateType == LoadGoods) {
                    logger.info(response);
                    goodsList.clear();
                    goodsList.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), Goods.class));
                    for (Goods goods : goodsList) {
                        //设置商铺模式
                        goods.setStoreMode(storeInfo.getMode());
                    }
                    goodsRecyclerViewAdapter.notifyDataSetChanged();
                }

                // Replaces the carts with the reply's carts. The isShow field decides whether to
                // open the cart popup or go to checkout.
                if (operateType == LoadCart) {
                    cartList.clear();
                    JSONObject data = response.getJSONObject("data");
                    JSONArray array = data.getJSONArray("carts");

                    cartList.addAll(JsonUtil.toBeanList(array, Cart.class));
                    if (isShow) {
                        if (null == SCPW) {
                            SCPW = new ShopCartPopupWindow(getApplicationContext(), parentRL, cartList, storeInfo);
                        } else if (!SCPW.isShowing()) {
                            SCPW.showAtLocation(parentRL, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        //起购验证
                        for (Cart cart : cartList) {
                            // The first cart below its minimum stops checkout with a toast. For
                            // example, quantity 1 with a minimum of 2 returns before LoadOrder.
                            if (cart.getQuantity() < cart.getMinAmount()) {
                                ToastUtil.toast(getApplicationContext(),
                                        cart.getGoodsName() + "需" + cart.getMinAmount() + "份起购");
                                return;
                            }
                        }
                        // Disabled before LoadOrder runs, and LoadOrder enables it again after
                        // starting the order screen.
                        commitTV.setEnabled(false);
                        LoadOrder();
                    }
                }

                if (operateType == DoCollect) {
                    if (response.getBoolean("success")) {
                        // Flips the flag: |0 - 1| = 1 and |1 - 1| = 0. On failure the checkbox is
                        // set back to the unchanged flag, and the server message is shown either
                        // way.
                        isCollect = Math.abs(isCollect - 1);
                        if (isCollect == 1) {
                            collectCB.setChecked(true);
                        } else {
                            collectCB.setChecked(false);
                        }
                    } else {
                        collectCB.setChecked(isCollect == 1);
                    }
                    ToastUtil.toast(getApplicationContext(), response.getString("msg"));
                }

                if (operateType == LoadDetail) {
                    if (response.getBoolean("success")) {
                        // The store mode is copied from the goods-list entry with the same id. If
                        // no entry matches, the mode stays as parsed from the reply.
                        Goods goods = JsonUtil.toBean(response.getJSONObject("data"), Goods.class);
                        for (Goods g : goodsList) {
                            if (g.getGoodsId().equals(goods.getGoodsId())) {
                                goods.setStoreMode(g.getStoreMode());
                            }
                        }

                        // A detail reply that arrives while the panel is already open is dropped.
                        if (detailView.getVisibility() == View.GONE) {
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
            // A failed collect request puts the checkbox back to the stored state. Timeouts and
            // missing connections get a network warning, and any other failure gets a generic one.
            if (operateType == DoCollect) {
                collectCB.setChecked(isCollect == 1);
            }
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The dialog is dismissed only while the activity is not finishing, matching the guard
            // in onPreExecute.
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
