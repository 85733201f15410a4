/*
 * Shows a store's next-day goods in a list, with a cart bar, a slide-in goods detail panel and
 * order submission. The first load fills nextDayGoodsList and cartList. OperateNextDayCarResult
 * events recompute the badge, the total and the checkout button from cartList, and a ClearCarEvent
 * resets all of them. Tapping a row requests that goods' detail; the response becomes mGoods,
 * opens the panel and, through flow, wires its plus and minus buttons, while OperateCarResult
 * events update the count the panel shows. The shared params map is cleared and refilled before
 * each activity-level request, and NetResponseListener routes each response by its LoadDetail or
 * CommitType code.
 */
package com.sydanix.icommunity.ui.shopping.prePurchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.ClearCarEvent;
import com.sydanix.icommunity.data.shopping.ConfirmOrder;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.OperateCarResult;
import com.sydanix.icommunity.data.shopping.OperateNextDayCarResult;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.order.ConfirmNextDayOrderActivity;
import com.sydanix.icommunity.ui.shopping.shoppingCar.ShoppingCarCommander;
import com.sydanix.icommunity.widget.CircleTextView;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.NextDayShopCartPopupWindow;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.PhotoViewHolder;
import com.sydanix.icommunity.widget.adapter.NextDayGoodsRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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
 * 次日达模块
 */
public class NextDayModuleActivity extends LoadingBaseActivity implements View.OnClickListener {

    /**
     * Cart badge showing the total quantity; initView binds it to the same view as coutCV.
     */
    private CircleTextView numCTV;
    private TextView cartPriceTV;
    private RelativeLayout parentRL;
    private RecyclerView nextDayModuleRV;
    private RelativeLayout goCartRL;
    private NextDayGoodsRecyclerViewAdapter goodsRecyclerViewAdapter;
    /**
     * Goods returned by the first load. The adapter is built over this same list, so changing an
     * entry and notifying the adapter redraws its row.
     */
    private List<Goods> nextDayGoodsList = new ArrayList<>();
    /**
     * Cart lines, one per goodsId, taken from the first load and kept in step by the
     * OperateNextDayCarResult handler; the cart popup is given this list too.
     */
    private List<Cart> cartList = new ArrayList<>();
    /**
     * Running total that countCart resets and refills on each call.
     */
    private Integer cartNum = 0;
    /**
     * Sum checked against the store's minimum delivery amount to decide whether checkout is
     * enabled.
     */
    private int currentPrice;
    /**
     * Running total that settleCartPrice resets and refills on each call.
     */
    private int cartPrice;
    private TextView commitTV;
    /**
     * Created on the first click of the cart bar and null until then, so the event handler checks
     * it before pushing data.
     */
    private NextDayShopCartPopupWindow NDSCPW;

    /* 商品加减dialog */
    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    private FlexibleScrollView detailView;
    private RelativeLayout detailOperateRl;
    private TextView detailNumTv;
    private ImageView detailDelIv;
    private ImageView detailAddIv;
    private TextView detailNameTv;
    private ConvenientBanner detailCb;
    private ArrayList<ImageItem> previewItems = new ArrayList<>();
    private TranslateAnimation detailShowAnim;
    TranslateAnimation detailHideAnim;
    private TextView detailPriceTv;
    private TextView detailOriginalPriceTv;
    private TextView detailSpecTv, detailInfoTv, detailPageTv;
    private TextView detailBackTv;
    /**
     * Goods currently in the detail panel. It is a new object built from the detail response, not
     * an entry of nextDayGoodsList, and OperateCarResult updates it while the panel is open.
     */
    private Goods mGoods;
    /**
     * Banner image URLs. showGoodsDetailInfo fills the list and missGoodsDetailInfo empties it, so
     * each opening of the panel starts from an empty list.
     */
    private List<String> DetailImages = new ArrayList<>();
    private TextView inventoryTV, minAmountTV, dismissTV;

    /* 视频展示 */
    private LinearLayout videoDetailLL;
    private JCVideoPlayerStandard goodsVideoJCV;
    /**
     * Path of the first media of the shown goods, kept so its saved playback progress can be
     * cleared on close and on destroy.
     */
    private String videoPath;
    /** 用户信息 */
    public static final String USERID = "userId";
    public static final String LONSITITUDE = "lon";
    public static final String LANSTITUDE = "lan";
    private StoreInfo storeInfo;
    private String storeId;
    private ConfirmOrder mOrderInfo;
    /**
     * Parameters shared by getLoadConfig, LoadGoodsDetail and LoadOrder. Each one clears the map
     * before filling it, so a goodsId from a detail request never reaches the order request.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private LoadingDialog loadingDialog;
    /**
     * One intent reused for every successful commit; its extras are overwritten each time.
     */
    private Intent turnToOrder = new Intent();
    private Intent turnToNoPay;
    private Dialog supportDialog;
    private TextView dialogContentTV, cancelTV, confirmTV;

    /**
     * Request codes given to NetResponseListener to pick the branch in onSuccess.
     */
    protected final int LoadDetail = 1;
    protected final int CommitType = 4;

    @Override
    protected LoadConfig getLoadConfig() {
        // The store id comes from the launching intent and is kept for the cart and order requests
        // made later.
        storeId = getIntent().getStringExtra("storeId");
        params.clear();
        params.put("storeId", storeId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        return new LoadConfig("次日达商品", AppConfig.NetWork.URI_USER_NEXT_DAY_MODULE, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
        // The layout must be set before initView and initDetailView look up their views.
        setContentView(R.layout.activity_next_day_module);
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.add(this);
        // storeInfo feeds the minimum-delivery text, the cart popup and the order extras.
        storeInfo = (StoreInfo) getIntent().getSerializableExtra("storeInfo");
        // Registers the three onEventMainThread handlers, which run on the main thread.
        EventBus.getDefault().register(this);

        // initView also builds the detail panel, and setData needs those views and creates the
        // adapter, so these calls must keep this order.
        initView();
        initSupportDialog();
        setData(response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The adapter is still null if setData never ran, hence the check.
        if (goodsRecyclerViewAdapter != null) {
            EventBus.getDefault().unregister(goodsRecyclerViewAdapter);
        }
        cartList.clear();
        nextDayGoodsList.clear();
        // Exceptions from releasing the player are swallowed so that teardown always completes.
        try {
            JCVideoPlayerStandard.releaseAllVideos();
            JCVideoPlayer.clearSavedProgress(this, videoPath);
        } catch (Exception e) {
        }
    }

    /**
     * 监听 清空购物车
     */
    public void onEventMainThread(ClearCarEvent event) {
        // Resets every cart figure locally: the list, the badge, the total and each goods
        // quantity. The rows are then redrawn.
        cartList.clear();
        coutCV.setText("0");
        cartPriceTV.setText("¥0.00");
        for (Goods goods : nextDayGoodsList) {
            goods.setCartQuantity(0);
        }
        goodsRecyclerViewAdapter.notifyDataSetChanged();
        // With an empty cart, checkout is disabled and the button shows the store's minimum
        // delivery amount.
        commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
        commitTV.setEnabled(false);
        // If the detail panel is open, its count and minus button are reset and hidden as well.
        if (detailView.getVisibility() == View.VISIBLE) {
            detailNumTv.setText("0");
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 监听 添加 结果
     */
    public void onEventMainThread(OperateNextDayCarResult result) {
        // An add success either creates the cart line or increments it. For example, goods at 0
        // move to 1 and get a new Cart with an empty cartId; a second add raises both the goods
        // and the cart line to 2.
        if (TextUtils.equals(result.getResult(), "goodsaddsucc")) {
            for (Goods goods : nextDayGoodsList) {
                if (TextUtils.equals(result.getGoodsId(), goods.getGoodsId())) {
                    if (goods.getCartQuantity() == 0) {
                        goods.setCartQuantity(goods.getCartQuantity() + 1);
                        Cart cart = new Cart();
                        cart.setCartId("");
                        cart.setGoodsId(result.getGoodsId());
                        cart.setQuantity(goods.getCartQuantity());
                        cart.setGoodsName(goods.getName());
                        cart.setGoodsPrice(goods.getPrice());
                        cart.setGoodsIcon(goods.getIcon());
                        cart.setGoodsIconUrl(goods.getIconUrl());
                        cartList.add(cart);
                    } else {
                        // Only a line with the same goodsId is incremented; if no line matches,
                        // neither count changes.
                        for (Cart cart : cartList) {
                            if (TextUtils.equals(cart.getGoodsId(), result.getGoodsId())) {
                                goods.setCartQuantity(goods.getCartQuantity() + 1);
                                cart.setQuantity(cart.getQuantity() + 1);
                            }
                        }
                    }
                }
            }
        } else if (TextUtils.equals(result.getResult(), "goodsdelsucc")) {
            for (Goods goods : nextDayGoodsList) {
                if (TextUtils.equals(result.getGoodsId(), goods.getGoodsId())) {
                    for (Cart cart : cartList) {
                        if (result.getGoodsId().equals(cart.getGoodsId())) {
                            // Removing the last unit drops the whole line. The break right after
                            // remove exits the for-each before its iterator advances over the
                            // changed list, which would throw ConcurrentModificationException.
                            if (cart.getQuantity() == 1) {
                                goods.setCartQuantity(0);
                                cartList.remove(cart);
                                break;
                            }
                            // Otherwise both counts drop by one, and the break stops at the first
                            // matching line.
                            cart.setQuantity(cart.getQuantity() - 1);
                            goods.setCartQuantity(goods.getCartQuantity() - 1);
                            break;
                        }
                    }
                }
            }
        }
        // After either result, the badge, the total, the rows and an open popup are all rebuilt
        // from cartList.
        coutCV.setText("" + countCart(cartList));
        cartPriceTV.setText(getResources().getString(R.string.price_flag) + settleCartPrice(cartList));
        goodsRecyclerViewAdapter.setData(nextDayGoodsList);
        goodsRecyclerViewAdapter.notifyDataSetChanged();
        if (NDSCPW != null) {
            NDSCPW.setData(cartList);
        }
        // currentPrice adds getGoodsPrice of each cart line. Checkout is enabled only once that
        // sum reaches the store's minimum delivery amount.
        currentPrice = 0;
        for (int i = 0; i < cartList.size(); i++) {
            currentPrice += cartList.get(i).getGoodsPrice();
        }
        if (currentPrice < storeInfo.getMinDeliveryAmount()) {
            commitTV.setText("起送" + MoneyUtil.format2Decimal(storeInfo.getMinDeliveryAmount()) + "元");
            commitTV.setEnabled(false);
        } else {
            commitTV.setText("去结算");
            commitTV.setEnabled(true);
        }
    }

    /**
     * Bound in initView to the same view id as numCTV, so both fields name the one badge.
     */
    private CircleTextView coutCV;

    /**
     * 加载view
     */
    private void initView() {
        mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Images scale exactly, use RGB_565 bitmaps and are cached in memory and on disk, with a
        // placeholder for empty or failed URLs; the adapter receives these options.
        mImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loadingDialog = new LoadingDialog(this);

        numCTV = (CircleTextView) findViewById(R.id.cv_cart_num);
        // Same view id as numCTV. setData writes the badge through numCTV, the event handlers
        // write through this field, and onClick reads numCTV.
        coutCV = (CircleTextView) findViewById(R.id.cv_cart_num);
        cartPriceTV = (TextView) findViewById(R.id.tv_cart_price);
        parentRL = (RelativeLayout) findViewById(R.id.rl_shop_parent);
        nextDayModuleRV = (RecyclerView) findViewById(R.id.rv_next_day_goods);
        // A grid with one span and vertical orientation lays the goods out as a single-column
        // list.
        nextDayModuleRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        goCartRL = (RelativeLayout) findViewById(R.id.rl_go_shop_cart);
        goCartRL.setOnClickListener(this);

        commitTV = (TextView) findViewById(R.id.tv_detail_commit);
        commitTV.setOnClickListener(this);
        // Looks up the detail panel here so its views exist before any event handler reads
        // detailView.
        initDetailView();
    }

    /**
     * 为各个控件设置数据
     */
    private void setData(JSONObject result) {
        try {
            // If success is false, both lists stay empty, and a JSONException is only printed. In
            // every case the finally block builds the adapter, so the screen still appears.
            if (result.getBoolean("success")) {
                JSONObject data = result.getJSONObject("data");
                JSONArray goodsArray = data.getJSONArray("goodsList");
                this.nextDayGoodsList.addAll(JsonUtil.toBeanList(goodsArray, Goods.class));
                JSONArray cartArray = data.getJSONArray("carts");
                cartList.addAll(JsonUtil.toBeanList(cartArray, Cart.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The animations must exist before the panel is first shown or hidden.
            initAnimation();
            goodsRecyclerViewAdapter = new NextDayGoodsRecyclerViewAdapter(this, nextDayGoodsList, parentRL,
                    storeId, mImageLoader, mImageOptions);
            nextDayModuleRV.setAdapter(goodsRecyclerViewAdapter);
            // A row tap fetches the full detail for that goods id. The position indexes
            // nextDayGoodsList, which the adapter shares.
            goodsRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object object, int position) {
                    LoadGoodsDetail(nextDayGoodsList.get(position).getGoodsId());
                }
            });
            // The badge and total start from the cart lines in the load response.
            numCTV.setText("" + countCart(cartList));
            cartPriceTV.setText(getResources().getString(R.string.price_flag) + settleCartPrice(cartList));
        }
    }

    /**
     * 遍历购物车数量
     */
    private Integer countCart(List<Cart> carts) {
        // Adds up the quantities of all lines. For example, lines of 2 and 3 give 5, and an empty
        // list gives 0.
        cartNum = 0;
        for(Cart cart : carts) {
            cartNum += cart.getQuantity();
        }
        return cartNum;
    }

    /**
     * 统计购物车中所有商品的价格
     */
    private String settleCartPrice(List<Cart> carts) {
        // Multiplies price by quantity for each line and formats the sum with MoneyUtil. For
        // example, price 250 at quantity 2 plus price 100 at quantity 1 gives 600 before
        // formatting.
        cartPrice = 0;
        for(Cart cart : carts) {
            cartPrice += cart.getGoodsPrice() * cart.getQuantity();
        }
        return MoneyUtil.format2Decimal(cartPrice);
    }

    /**
     * 加载view
     */
    private void initDetailView() {
        Display display = getWindowManager().getDefaultDisplay();
        // The banner's height is set to three quarters of the screen width, for example 810 pixels
        // on a display 1080 pixels wide.
        int width = display.getWidth() * 3 / 4;
        detailView = (FlexibleScrollView) findViewById(R.id.view_goods_detail);
        detailOperateRl = (RelativeLayout) detailView.findViewById(R.id.rl_detail_operate);
        detailNumTv = (TextView) detailView.findViewById(R.id.tv_detail_num);
        detailDelIv = (ImageView) detailView.findViewById(R.id.iv_detail_del);
        detailAddIv = (ImageView) detailView.findViewById(R.id.iv_detail_add);
        detailNameTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_name);
        detailCb = (ConvenientBanner) detailView.findViewById(R.id.cb_goods_detail);
        inventoryTV = (TextView) detailView.findViewById(R.id.tv_inventory_num);
        ViewGroup.LayoutParams layoutParams = detailCb.getLayoutParams();
        layoutParams.height = width;
        detailCb.setLayoutParams(layoutParams);
        detailInfoTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_info);
        detailSpecTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_spec);
        detailPageTv = (TextView) detailView.findViewById(R.id.tv_goods_page);
        detailOriginalPriceTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_original_price);
        detailPriceTv = (TextView) detailView.findViewById(R.id.tv_detail_goods_price);
        detailBackTv = (TextView) detailView.findViewById(R.id.tv_detail_back);
        // The back text here and the one below both close the panel through missGoodsDetailInfo.
        detailBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // The video area and the banner are shown one at a time, depending on the media type.
        videoDetailLL = (LinearLayout) detailView.findViewById(R.id.video_ll);
        goodsVideoJCV = (JCVideoPlayerStandard) detailView.findViewById(R.id.jcv_video_player);
    }

    /**
     * 加载动画
     */
    private void initAnimation() {
        // The show animation slides the panel in from one panel width to the right over 400 ms.
        // The hide animation reverses it over 350 ms, and Y never moves.
        detailShowAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        detailShowAnim.setDuration(400);
        detailHideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        detailHideAnim.setDuration(350);
    }

    private void missGoodsDetailInfo() {
        // The panel becomes GONE right after the hide animation starts. NetResponseListener checks
        // for GONE before it opens a new detail.
        detailView.startAnimation(detailHideAnim);
        detailView.setVisibility(View.GONE);
        // Clearing both lists and notifying the banner drops the old pages, so the next goods
        // starts with none.
        previewItems.clear();
        DetailImages.clear();
        if (detailCb.getVisibility() == View.VISIBLE) {
            detailCb.notifyDataSetChanged();
        }
        // The video and its saved progress for videoPath are released only when the video area was
        // showing.
        if (videoDetailLL.getVisibility() == View.VISIBLE) {
            try {
                JCVideoPlayerStandard.releaseAllVideos();
                JCVideoPlayer.clearSavedProgress(NextDayModuleActivity.this, videoPath);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 展示商品详细信息
     */
    private void showGoodsDetailInfo(final Goods goods) {
        mGoods = goods;
        // With nothing in the cart, the count and minus button are hidden and only plus remains.
        if (mGoods.getCartQuantity() <= 0) {
            detailNumTv.setVisibility(View.INVISIBLE);
            detailDelIv.setVisibility(View.INVISIBLE);
        } else {
            detailNumTv.setVisibility(View.VISIBLE);
            detailDelIv.setVisibility(View.VISIBLE);
        }
        detailNameTv.setText(goods.getName());
        detailPriceTv.setText(MoneyUtil.format2Decimal(goods.getPrice()));
        // OR-ing keeps the existing paint flags and adds strike-through to the original price.
        detailOriginalPriceTv.setPaintFlags(detailOriginalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        detailOriginalPriceTv.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(goods.getOriginPrice()));
        detailNumTv.setText("" + mGoods.getCartQuantity());
        detailSpecTv.setText("规格:\b" + goods.getSpec());
        detailInfoTv.setText(goods.getInfo());
        inventoryTV.setText("库存：" + goods.getInventory());
        // Stock is shown only when 10 or fewer remain: 7 shows it, 11 hides it.
        if (goods.getInventory() <= 10) {
            inventoryTV.setVisibility(View.VISIBLE);
        } else {
            inventoryTV.setVisibility(View.GONE);
        }
        // The minimum-purchase label appears only when more than one unit must be bought.
        if (goods.getMinAmount() > 1) {
            minAmountTV.setVisibility(View.VISIBLE);
            minAmountTV.setText(goods.getMinAmount() + "份起购");
        } else {
            minAmountTV.setVisibility(View.GONE);
        }
        // 此处为判别商品轮播展示方式，是视频还是图片的关键
        if (goods.getMedias().size() > 0) {
            // The first media's extension picks the mode: an image extension builds the banner
            // from every media path, and a video extension plays that first path. The path must
            // contain a dot, because lastIndexOf returns -1 otherwise and substring(-1) throws.
            // Matching is case-sensitive, and an extension in neither list sets up neither view.
            videoPath = goods.getMedias().get(0).getHttpPath();
            String suffix = videoPath.substring(videoPath.lastIndexOf("."));
            if (suffix.equals(".jpg") || suffix.equals(".jpeg") || suffix.equals(".png") || suffix.equals(".bmp")) {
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
                // The indicator shows the current item plus one over the count, such as 2/5 on the
                // second of five pages.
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
                // Wires the plus and minus buttons for this goods before the panel appears.
                flow(goods);
                detailCb.setVisibility(View.VISIBLE);
                videoDetailLL.setVisibility(View.GONE);
            } else if (suffix.equals(".mp4") || suffix.equals(".m3u8") || suffix.equals(".avi") || suffix.equals(".mov")) {
                // In video mode the player starts at once and the banner is hidden.
                goodsVideoJCV.setUp(videoPath, 0, "商品详情");
                goodsVideoJCV.startVideo();
                flow(goods);
                detailCb.setVisibility(View.GONE);
                videoDetailLL.setVisibility(View.VISIBLE);
            }
        } else {
            // This branch runs only with no media, so the loop adds nothing and the banner shows
            // the goods icon alone.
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
        detailPageTv.setText("1/" + DetailImages.size());
        // The panel is made visible last, after every view has been filled.
        detailView.startAnimation(detailShowAnim);
        detailView.setVisibility(View.VISIBLE);
    }

    /**
     * 操作响应
     */
    private void flow(final Goods goods) {
        // Each call wires the plus and minus buttons for the goods now shown. setOnClickListener
        // replaces the previous listener, so only the latest goods emits clicks. debounce(0,
        // MILLISECONDS) passes every click through but delivers it on RxJava's computation
        // scheduler. The cart request in doOnNext therefore runs off the main thread, with a params
        // map of its own, and only the final subscriber is moved back to it.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> emitter) throws Exception {
                detailAddIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(NextDayModuleActivity.this, R.string.warn_loggin);
                            return;
                        }
                        // The add is refused when there is no stock at all, or when the cart
                        // quantity already reaches the stock.
                        if (goods.getInventory() <= 0) {
                            ToastUtil.toast(NextDayModuleActivity.this, "库存不足");
                            return;
                        }
                        if (goods.getCartQuantity() >= goods.getInventory()) {
                            ToastUtil.toast(NextDayModuleActivity.this, "库存不足,剩余数量" + goods.getInventory());
                            return;
                        }
                        // The static currentGoodsId is read back in doOnNext and passed to
                        // addCart.
                        ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                        // Emits the goods captured by this flow call, not whatever mGoods holds
                        // later.
                        emitter.onNext(goods);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(0, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object goods) throws Exception {
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        params.put("cartId", ((Goods) goods).getCurrentCartId());
                        params.put("userId", UserInfo.getUserInfo().getUserId());
                        params.put("storeId", storeId);
                        params.put("goodsId", ((Goods) goods).getGoodsId());
                        // The first add sends the minimum amount when it exceeds one, otherwise 1;
                        // later adds send 1. For example, with minimum 3 and cart 0 the count is
                        // 3, and with cart 2 it is 1.
                        if (((Goods) goods).getCartQuantity() <= 0) {
                            if (((Goods) goods).getMinAmount() > 1) {
                                params.put("count", ((Goods) goods).getMinAmount());
                            } else {
                                params.put("count", 1);
                            }
                        } else {
                            params.put("count", 1);
                        }
                        ShoppingCarCommander.addCart(params, NextDayModuleActivity.this, false, ShoppingCarCommander.currentGoodsId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Logging only. Subscribing is what runs the create block and so installs
                        // the click listener.
                        Log.v("add", "addFinish");
                    }
                });

        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> emitter) throws Exception {
                detailDelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                            ToastUtil.toast(NextDayModuleActivity.this, R.string.warn_loggin);
                            return;
                        }
                        // With nothing in the cart for this goods, no delete request is sent.
                        if (goods.getCartQuantity() == 0) {
                            return;
                        }
                        ShoppingCarCommander.currentGoodsId = goods.getGoodsId();
                        emitter.onNext(goods);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .debounce(0, TimeUnit.MILLISECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object goods) throws Exception {
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        params.put("cartId", ((Goods) goods).getCurrentCartId());
                        params.put("userId", UserInfo.getUserInfo().getUserId());
                        params.put("storeId", storeId);
                        params.put("goodsId", ((Goods) goods).getGoodsId());
                        // A delete request carries the cart, user, store and goods ids but no
                        // count.
                        ShoppingCarCommander.delCart(params, NextDayModuleActivity.this, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Logging only. As with the add chain, subscribing installs the minus
                        // button's listener.
                        Log.v("delete", "deleteFinish!");
                    }
                });
    }

    /**
     * 监听 添加 结果
     */
    public void onEventMainThread(OperateCarResult result) {
        // Acts only while the panel is open, and counts start from the number the panel shows.
        if (detailView.getVisibility() == View.VISIBLE) {
            Integer shownCount = Integer.valueOf(detailNumTv.getText().toString().trim());
            if (TextUtils.equals(result.getResult(), "goodsaddsucc")) {
                // The first add jumps to the minimum amount when it exceeds one, matching the
                // count the plus button sent. For example, shown 0 with minimum 3 gives 3, and a
                // later add from 3 gives 4.
                if (mGoods.getCartQuantity() == 0) {
                    if (mGoods.getMinAmount() > 1) {
                        detailNumTv.setText("" + (shownCount + mGoods.getCartQuantity() + mGoods.getMinAmount()));
                        mGoods.setCartQuantity(shownCount + mGoods.getCartQuantity() + mGoods.getMinAmount());
                    } else {
                        detailNumTv.setText("" + (shownCount + 1));
                        mGoods.setCartQuantity(shownCount + 1);
                    }
                } else {
                    detailNumTv.setText("" + (shownCount + 1));
                    mGoods.setCartQuantity(shownCount + 1);
                }
                if (mGoods.getCartQuantity() > 0) {
                    detailNumTv.setVisibility(View.VISIBLE);
                    detailDelIv.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(result.getResult(), "goodsdelsucc")) {
                // A delete lowers the count by one only above zero. At zero the count and minus
                // button are hidden again: 1 becomes 0 and both hide.
                if (Integer.valueOf(detailNumTv.getText().toString()) > 0) {
                    detailNumTv.setText("" + (shownCount - 1));
                    mGoods.setCartQuantity(shownCount - 1);
                    if (mGoods.getCartQuantity() <= 0) {
                        detailNumTv.setVisibility(View.INVISIBLE);
                        detailDelIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground.
        JCVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first and stops it when it reports having handled it.
        // Next, an open panel is closed; otherwise the activity finishes.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        if (detailView != null && detailView.getVisibility() == View.VISIBLE) {
            missGoodsDetailInfo();
        } else finish();
    }

    /**
     * 初始化supportDialog
     */
    private void initSupportDialog() {
        // The dialog is built once and reused for every failed order commit.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_dufault, null);
        dialogContentTV = (TextView) view.findViewById(R.id.content_tv);
        cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
        cancelTV.setText("取消");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes both the dialog and this activity.
                supportDialog.dismiss();
                NextDayModuleActivity.this.finish();
            }
        });
        confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
        confirmTV.setText("现在去");
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action. While it still reads the initial text, confirm
                // opens turnToNoPay and finishes. After the failure branch relabels it, confirm
                // only dismisses.
                if (confirmTV.getText().equals("现在去")) {
                    startActivity(turnToNoPay);
                    supportDialog.dismiss();
                    NextDayModuleActivity.this.finish();
                } else {
                    supportDialog.dismiss();
                }
            }
        });
        dialogContentTV.setText("您有一笔垫付订单尚未支付!");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        supportDialog = builder.create();
    }

    /**
     * 请求商品详细信息
     */
    private void LoadGoodsDetail(String goodsId) {
        // Clearing first drops the storeId left by the load or order request.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("goodsId", goodsId);
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_GOODS_DETAIL,
                params, new NetResponseListener(LoadDetail));
        Netroid.addRequest(request);
    }

    /**
     * 提交立即购买订单
     */
    private void LoadOrder() {
        // The order request carries only the user and store ids.
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("storeId", storeId);
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMIT_ORDER,
                params, new NetResponseListener(CommitType));
        Netroid.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_go_shop_cart:
                // The first click only constructs the popup with cartList and storeInfo. Later
                // clicks show it again at the bottom when it is hidden.
                if (NDSCPW == null) {
                    NDSCPW = new NextDayShopCartPopupWindow(getApplicationContext(), parentRL, cartList, storeInfo);
                } else {
                    if (!NDSCPW.isShowing()) {
                        NDSCPW.showAtLocation(parentRL, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.tv_detail_commit:
                // The badge text, not cartList, is checked: 0 shows a warning and any other number
                // submits the order.
                if (Integer.valueOf(numCTV.getText().toString()) == 0) {
                    ToastUtil.toast(getApplicationContext(), R.string.warn_cart);
                } else {
                    LoadOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络回调监听
     */
    public class NetResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Either LoadDetail or CommitType, and it selects the branch in onSuccess.
         */
        private int operateType;

        public NetResponseListener(int operateType) {
            this.operateType = operateType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The isFinishing check keeps the loading dialog from being shown or dismissed on an
            // activity that is closing.
            if (!isFinishing())
                loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                if (operateType == LoadDetail) {
                    if (result.getBoolean("success")) {
                        Goods goods = JsonUtil.toBean(result.getJSONObject("data"), Goods.class);
                        // The detail goods is a new object, so its storeMode is copied from the
                        // list entry with the same id.
                        for (Goods good : NextDayModuleActivity.this.nextDayGoodsList) {
                            if (good.getGoodsId().equals(goods.getGoodsId())) {
                                goods.setStoreMode(good.getStoreMode());
                            }
                        }
                        // A response that arrives while the panel is already open is dropped.
                        if (detailView.getVisibility() == View.GONE) {
                            showGoodsDetailInfo(goods);
                        }
                    } else {
                        ToastUtil.toast(getApplicationContext(), result.getString("msg"));
                    }
                } else if (operateType == CommitType) {
                    if (result.getBoolean("success")) {
                        mOrderInfo = JsonUtil.toBean(result.getJSONObject("data"), ConfirmOrder.class);
                        // The confirmation screen receives the store's id, community, delivery
                        // flag and delivery text.
                        turnToOrder.setClass(NextDayModuleActivity.this, ConfirmNextDayOrderActivity.class);
                        turnToOrder.putExtra("storeId", storeInfo.getStoreId());
                        turnToOrder.putExtra("curCommunityId", storeInfo.getCurCommunityId());
                        turnToOrder.putExtra("curCommunityName", storeInfo.getCurCommunityName());
                        turnToOrder.putExtra("isDelivery", storeInfo.getIsDelivery());
                        turnToOrder.putExtra("deliveryText", storeInfo.getDeliveryText());
                        startActivity(turnToOrder);
                        commitTV.setEnabled(true);
                    } else {
                        // A message containing S takes this branch. Every S is removed, so Sab
                        // becomes ab and SaS becomes a, and a nonempty remainder replaces the
                        // dialog text while an empty one keeps the default. The button keeps its
                        // initial label.
                        String msg = result.getString("msg");
                        if (msg.contains("S")) {
                            String substring = msg.replace("S", "");
                            if (!TextUtils.isEmpty(substring)) {
                                dialogContentTV.setText(substring);
                            }
                            supportDialog.show();
                        } else {
                            // Any other failure shows the message, relabels confirm so that it
                            // only dismisses, and enables commit again.
                            if (!TextUtils.isEmpty(msg)) {
                                dialogContentTV.setText(msg);
                            }
                            confirmTV.setText("确定");
                            supportDialog.show();
                            commitTV.setEnabled(true);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing())
                loadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            // A timeout or no connection shows a network warning; every other error shows a
            // generic failure.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }
    }

}
