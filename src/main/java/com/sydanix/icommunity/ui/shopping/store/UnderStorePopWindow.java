/*
 * Shows one store's details in a full-screen popup: a map with the store marked, name and address,
 * an activity list, a goods list, and buttons to collect, call and reserve seats. show() records
 * the store's coordinates and id and starts a slide-in animation. When that animation ends, the
 * map is centred, a marker is placed and the detail request is posted; a successful detail
 * response fills the views and then requests the goods list. The scroll position drives the
 * header's opacity and which tab is checked, and tapping a tab scrolls to its section. dismiss()
 * plays a slide-out animation, then really closes the popup and resets all views and lists for the
 * next store.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.StoreAct;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.OnActivityDestroyListener;
import com.sydanix.icommunity.widget.RecommendRecyclerView;
import com.sydanix.icommunity.widget.adapter.ActRVAdapter;
import com.sydanix.icommunity.widget.adapter.UnderGoodsRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店底下的view
 */
public class UnderStorePopWindow extends PopupWindow implements BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, OnActivityDestroyListener, OnGetRoutePlanResultListener {
    /**
     * Besides starting activities, this is cast to MainTabActivity by the response listener to
     * check isFinishing(); if the cast fails, the exception is caught and the loading dialog is
     * neither shown nor dismissed there.
     */
    private Context mContext;
    private LinearLayout popLL;
    private Animation inAni;
    private Animation outAni;
    private TextView backTV;
    //地图
    private TextureMapView mapView;
    private BaiduMap map;
    private GeoCoder geoCoder;
    private TextView scaleTV;
    private View logo;
    /**
     * Start coordinates for showRoute's driving search; they are also sent as "lon" and "lan" in
     * the detail request.
     */
    private double strLongitude;
    private double strLatitude;

    /**
     * Set by show() and read when the slide-in animation ends, to centre the map and place the
     * store marker.
     */
    private LatLng center;
    private Overlay strOverlay;
    private Overlay endOverlay;
    /**
     * Marker added by addOverlay and removed by resetPop when the popup closes.
     */
    private Overlay curAddress;
    /**
     * Opaque ARGB colour used for the drawn driving route.
     */
    private final int routeColor = 0xFFFE6248;
    //当前路线
    private Overlay curRoute;
    //默认放大的倍数
    private float curScale = 18;
    private RoutePlanSearch mSearch;
    /**
     * One call intent reused for every call; only its tel: data changes, in callPhone.
     */
    private Intent turnToCall;
    private Intent turnLogin;

    //商家信息
    private TextView nameTV;
    private TextView addrTV;
    private ImageView callIV;

    private UnderGoodsRecyclerViewAdapter goodsRecyclerViewAdapter;

    /**
     * Request parameters shared by all three request builders; each one clears it and refills it,
     * so it only holds the keys of the latest request.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    /**
     * These request types choose which branches NetResponseListener runs for loading dialogs,
     * parsing and errors.
     */
    protected final int REQUEST_TYPE_GOODS = 0;
    protected final int REQUEST_TYPE_INFO = 1;
    protected final int REQUEST_TYPE_COLLECT = 2;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private TextView titleActTV;
    private TextView titleGoodsTV;

    //店家信息
    private StoreInfo storeInfo = new StoreInfo();
    //店家商品
    private List<Goods> goodsList = new ArrayList<>();
    private List<StoreAct> acts = new ArrayList<>();
    private String curStoreId;

    //快速滑动时不需要smoothScrollTo
    private boolean needSmooth = true;
    private FlexibleScrollView detailFSV;
    private FrameLayout detailFL;
    private RadioGroup detailRG;
    private RecyclerView actRV;
    private RecommendRecyclerView goodsRV;
    private ActRVAdapter actRVAdapter;
    /**
     * Id of the tab the scroll listener checked last. It starts at 0, which matches no tab, and
     * stops the same tab from being checked again on every scroll event.
     */
    private int last_check;
    private CheckBox collectCB;
    private LinearLayout reserveSeats;
    private LoadingDialog loadingDialog;

    /**
     * The context must be usable with View.inflate, AlertDialog and startActivity; see mContext
     * for the MainTabActivity cast.
     */
    public UnderStorePopWindow(Context context) {
        super();
        this.mContext = context;
        initView();
    }

    /**
     * The animations are loaded before initMap because initMap attaches its end listener to inAni.
     * The listener reads views set in initInfoView, which is fine because it only runs after
     * show().
     */
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_under_detail, null);
        setHeight(LayoutParams.MATCH_PARENT);
        setWidth(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        popLL = (LinearLayout) view.findViewById(R.id.ll_pop);
        backTV = (TextView) view.findViewById(R.id.tv_back);
        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);
        backTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an Activity;
        // the login intent uses it for the same reason.
        turnToCall = new Intent();
        turnToCall.setAction(Intent.ACTION_CALL);
        turnToCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        turnLogin = new Intent(mContext, LoginActivity.class);
        turnLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        update();
        initMap(view);
        initInfoView(view);
    }

    //初始化详情
    private void initInfoView(View view) {
        // Images fall back to the empty-image icon when the URI is empty or loading fails. They
        // fade in over 600 ms, are decoded as RGB_565 to use less memory, and are cached in memory
        // and on disk.
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(600))//渐显时间
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loadingDialog = new LoadingDialog(mContext);
        titleActTV = (TextView) view.findViewById(R.id.tv_title_act);
        titleGoodsTV = (TextView) view.findViewById(R.id.tv_title_goods);
        callIV = (ImageView) view.findViewById(R.id.iv_call);
        nameTV = (TextView) view.findViewById(R.id.tv_store_name);
        addrTV = (TextView) view.findViewById(R.id.tv_store_addr);
        goodsRV = (RecommendRecyclerView) view.findViewById(R.id.rv_goods);
        // A one-column vertical grid behaves as a plain vertical list; actRV uses the same layout.
        goodsRV.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false));
        callIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read when the button is clicked, so it always comes from the
                // most recently loaded storeInfo.
                callPhone(storeInfo.getPhone());
            }
        });
        //大头部
        detailFSV = (FlexibleScrollView) view.findViewById(R.id.store_detail_fsv);
        detailFL = (FrameLayout) view.findViewById(R.id.fl_store_detail);
        //大头部套娃
        detailRG = (RadioGroup) view.findViewById(R.id.rg_store_detail);
        detailFSV.setFillViewport(true);
        // The header's alpha grows with scrolling and is capped at 255. For a header 100 px high
        // and scrollY 150, alpha = 150 / 300 * 255 = 127.5, drawn as 127; it becomes fully opaque
        // from scrollY 300. The tab group appears only at full opacity, and at scrollY 10 or less
        // the header is fully transparent.
        detailFSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //设置大头部的透明度
                if (10 < scrollY) {
                    float alpha = ((float) scrollY / (detailFL.getMeasuredHeight() * 3)) * 255;
                    alpha = alpha > 255 ? 255 : alpha;
                    detailFL.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    if (alpha == 255 && detailRG.getVisibility() == View.INVISIBLE) {
                        detailRG.setVisibility(View.VISIBLE);
                    } else if (alpha < 255 && detailRG.getVisibility() == View.VISIBLE) {
                        detailRG.setVisibility(View.INVISIBLE);
                    }
                } else {
                    detailFL.setBackgroundColor(Color.argb(0, 255, 255, 255));
                }
                // Each section starts at its title's top minus the title's height. If the activity
                // title has top 800 and height 40, scrollY 0 to 759 checks the map tab and 760 and
                // up checks the activity tab, until the goods threshold. needSmooth is cleared
                // before setChecked so this programmatic check does not scroll. The else branch
                // resets needSmooth whenever this tab is still the last checked.
                if (0 <= scrollY && scrollY < (titleActTV.getTop() - titleActTV.getMeasuredHeight()) && last_check != R.id.rb_map) {
                    //指示大头部的选择情况
                    needSmooth = false;
                    ((RadioButton) detailRG.getChildAt(0)).setChecked(true);
                    last_check = R.id.rb_map;
                } else if (last_check == R.id.rb_map) {
                    needSmooth = true;
                }
                // Middle section: from the activity threshold up to, but not including, the goods
                // threshold.
                if ((titleActTV.getTop() - titleActTV.getMeasuredHeight()) <= scrollY && scrollY < (titleGoodsTV.getTop() - titleGoodsTV.getMeasuredHeight()) && last_check != R.id.rb_act) {
                    needSmooth = false;
                    ((RadioButton) detailRG.getChildAt(1)).setChecked(true);
                    last_check = R.id.rb_act;
                } else if (last_check == R.id.rb_act) {
                    needSmooth = true;
                }
                // Last section: it has no upper bound, so every scroll position past the goods
                // threshold checks the goods tab.
                if ((titleGoodsTV.getTop() - titleGoodsTV.getMeasuredHeight()) <= scrollY && last_check != R.id.rb_goods) {
                    needSmooth = false;
                    ((RadioButton) detailRG.getChildAt(2)).setChecked(true);
                    last_check = R.id.rb_goods;
                } else if (last_check == R.id.rb_goods) {
                    needSmooth = true;
                }
            }
        });
        // Runs for user taps and for the scroll listener's programmatic checks; only the first
        // kind scrolls, because needSmooth is false for the second.
        detailRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_map:
                        if (needSmooth) {
                            detailFSV.scrollTo(0, mapView.getTop());
                        }
                        needSmooth = true;
                        break;
                    case R.id.rb_act:
                        if (needSmooth) {
                            // The +10 lands the view past the section threshold. With the activity
                            // title at top 800 and height 40 it scrolls to 770, which is at least
                            // 760, so the scroll listener confirms the same tab instead of the
                            // previous one.
                            detailFSV.scrollTo(0, titleActTV.getTop() - titleActTV.getMeasuredHeight() + 10);
                        }
                        needSmooth = true;
                        break;
                    case R.id.rb_goods:
                        if (needSmooth) {
                            detailFSV.scrollTo(0, titleGoodsTV.getTop() - titleGoodsTV.getMeasuredHeight() + 10);
                        }
                        needSmooth = true;
                        break;
                }
            }
        });
        actRV = (RecyclerView) view.findViewById(R.id.rv_act);
        actRV.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false));
        collectCB = (CheckBox) view.findViewById(R.id.cb_collect);
        // A CheckBox toggles itself before onClick runs, so DoCollected already sees the new
        // checked state.
        collectCB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DoCollected();
            }
        });
        reserveSeats = (LinearLayout) view.findViewById(R.id.ll_reserve_seats);
        reserveSeats.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty user id counts as logged out; the user gets a warning toast and no
                // reservation screen opens.
                if (TextUtils.isEmpty(UserInfo.getUserInfo().getUserId())) {
                    ToastUtil.toast(mContext, R.string.warn_loggin);
                    return;
                }
                // The reservation screen gets the name and id of the store that was last loaded.
                Intent intent = new Intent(mContext, ReserveStoreSeatsActivity.class);
                intent.putExtra("storeName", storeInfo.getName());
                intent.putExtra("storeId", storeInfo.getStoreId());
                mContext.startActivity(intent);
            }
        });
    }

    //初始化地图
    private void initMap(View view) {
        mapView = (TextureMapView) view.findViewById(R.id.mv_under_detail);
        // Child 1 of the map view is hidden only when it is an ImageView or ZoomControls; any
        // other kind of view is left alone.
        logo = mapView.getChildAt(1);
        if (logo != null && (logo instanceof ImageView || logo instanceof ZoomControls)) {
            logo.setVisibility(View.GONE);
        }
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        map = mapView.getMap();
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(true);
        map.setBuildingsEnabled(false);
        map.setTrafficEnabled(false);
        //设置最大，最小级别
        map.setMaxAndMinZoomLevel(23f, 6f);
        map.animateMapStatus(MapStatusUpdateFactory.zoomTo(curScale));
        // FOLLOWING mode with the colour_clear_white resource for both the accuracy circle fill
        // and stroke; passing null keeps the default location icon.
        map.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null, mContext.getResources().getColor(R.color.color_clear_white), mContext.getResources().getColor(R.color.color_clear_white)));
        scaleTV = (TextView) view.findViewById(R.id.tv_scale);
        scaleTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                curScale += 0.5;
                map.animateMapStatus(MapStatusUpdateFactory.zoomTo(curScale));
            }
        });
        map.setOnMapStatusChangeListener(UnderStorePopWindow.this);
        // The store data is loaded only after the slide-in ends, so the map and the request use
        // the center and curStoreId that show() just set.
        inAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //定位到当前坐标
                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).build());
                map.setMapStatus(update);
                // 标出当前商店
                addOverlay(R.mipmap.ic_addr_addr, center);
                //展示商店信息
                showStoreInfo();
                detailFSV.setLoseArea(mapView);
            }
        });
    }

    //添加路线
    private void showRoute(double latitude, double longitude) {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        if (latitude == 0 && longitude == 0) {
            return;
        }
        PlanNode stNode = PlanNode.withLocation(new LatLng(strLatitude, strLongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(latitude, longitude));
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .currentCity(AppPreference.getString("city", "福州市"))
                .from(stNode)
                .to(enNode));
    }

    /**
     * Sets the state that the slide-in end handler reads, then shows the popup through the
     * animated showAtLocation below.
     */
    public void show(View view, int gravity, int x, int y, double latitude, double longitude, String storeId) {
        center = new LatLng(latitude, longitude);
        curStoreId = storeId;
        showAtLocation(view, gravity, x, y);
    }

    //每次关闭都需要清缓存，不然会吧下面的数据原封不动显示上来
    private void resetPop() {
        // The geocoder and route search are destroyed only when a route was drawn, because a drawn
        // route is the only tracked sign that showRoute created them.
        if (curRoute != null) {
            curRoute.remove();
            geoCoder.destroy();
            mSearch.destroy();
        }
        if (curAddress != null) {
            curAddress.remove();
        }
        collectCB.setChecked(false);
        detailRG.setVisibility(View.INVISIBLE);
        detailFL.setBackgroundColor(Color.argb(0, 255, 255, 255));
        curScale = 18;
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(curScale).build());
        map.setMapStatus(update);
        nameTV.setText("");
        addrTV.setText("");
        goodsList.clear();
        // The adapters are detached and dropped along with the cleared lists; the response
        // listener builds new ones when data arrives.
        goodsRV.setAdapter(null);
        goodsRecyclerViewAdapter = null;
        acts.clear();
        actRV.setAdapter(null);
        actRVAdapter = null;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The slide-in starts on the content before the window is shown, so the first frame is
        // already animated.
        popLL.startAnimation(inAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Posted on the main looper, so the real dismiss and the reset run on the UI thread after the
     * slide-out animation.
     */
    private Handler dismisser = new Handler(Looper.getMainLooper());
    private Runnable disRunner = new Runnable() {
        @Override
        public void run() {
            // The superclass dismiss is called here because this class's dismiss() only starts the
            // animation and schedules this runner.
            UnderStorePopWindow.super.dismiss();
            resetPop();
        }
    };

    @Override
    public void dismiss() {
        popLL.startAnimation(outAni);
        // The delay equals the slide-out duration, so the window closes right as the animation
        // finishes.
        dismisser.postDelayed(disRunner, outAni.getDuration());
        // Hidden at once; a later detail response shows it again only for a store whose
        // isAppointment is 1.
        reserveSeats.setVisibility(View.GONE);

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    }

    /**
     * Releases the map view's resources when the host activity is destroyed.
     */
    @Override
    public void onActivityDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    /**
     * Handles the driving search started in showRoute. An ambiguous start or end address stops
     * here, and only an error-free result draws a polyline.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i(getClass().getSimpleName(), "未找到结果");
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            Log.i(getClass().getSimpleName(), "起终点或途经点地址有岐义");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Picks the route line with the fewest steps. minStepCount ends as that line's step count
            // and minIndex as its index. For step counts 7, 4, 5 the result is index 1 with
            // minStepCount = 4.
            int minStepCount = result.getRouteLines().get(0).getAllStep().size();
            int minIndex = 0;
            for (int i = 0; i < result.getRouteLines().size(); i++) {
                if (result.getRouteLines().get(i).getAllStep().size() < minStepCount) {
                    minStepCount = result.getRouteLines().get(i).getAllStep().size();
                    minIndex = i;
                }
            }
            // The route with the fewest steps; minStepCount is also how many steps the loop below
            // reads from it.
            DrivingRouteLine route = result.getRouteLines().get(minIndex);
            if (route.getAllStep() != null && route.getAllStep().size() > 0) {
                List<DrivingRouteLine.DrivingStep> steps = route.getAllStep();
                List<LatLng> points = new ArrayList<LatLng>();
                // Every step except the last drops its final waypoint, so a point shared by two
                // steps in a row is added once. For steps [A,B] and [B,C] the points are [A,B,C].
                for (int i = 0; i < minStepCount; i++) {
                    if (i == minStepCount - 1) {
                        points.addAll(steps.get(i).getWayPoints());
                    } else {
                        points.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
                    }
                }
                PolylineOptions mPolylineOptions = new PolylineOptions().width(10).color(routeColor).points(points);
                // Kept in curRoute so resetPop can remove it, and destroy the search objects, when
                // the popup closes.
                curRoute = map.addOverlay(mPolylineOptions);
            }
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // 地图状态发生变化后，缩放级别可能会发生变化
        curScale = mapStatus.zoom;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {

    }

    //标注当前点
    private void addOverlay(int res, LatLng latLng) {
        BitmapDescriptor displayMarker = BitmapDescriptorFactory.fromResource(res);
        MarkerOptions sOptions = new MarkerOptions().position(latLng).icon(displayMarker);
        curAddress = map.addOverlay(sOptions);
    }

    /**
     * One instance per request; request_type picks the loading-dialog, parsing and error
     * behaviour. The dialog shown for a detail request is not closed in onFinish, because a
     * successful detail response starts the goods request, whose onFinish closes it.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private int request_type;

        public NetResponseListener(int request_type) {
            this.request_type = request_type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // The loading dialog opens only for detail and collect requests, and only while
                // the host activity is not finishing.
                if ((((MainTabActivity) mContext).isFinishing() == false) && (request_type == REQUEST_TYPE_INFO || request_type == REQUEST_TYPE_COLLECT)) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (request_type == REQUEST_TYPE_INFO) {
                    acts.clear();
                    // Expects data.storeInfo as an object, data.dynamics as the activity array,
                    // data.isCollected as an int (non-zero means collected) and the store's
                    // isAppointment flag (1 shows the reservation button).
                    storeInfo = JsonUtil.toBean(response.getJSONObject("data").getJSONObject("storeInfo"), StoreInfo.class);
                    acts.addAll(JsonUtil.toBeanList(response.getJSONObject("data").getJSONArray("dynamics"), StoreAct.class));
                    nameTV.setText(storeInfo.getName());
                    addrTV.setText(storeInfo.getAddress());
                    actRV.setAdapter(null);
                    actRVAdapter = null;
                    actRVAdapter = new ActRVAdapter(mContext, acts, loader, options);
                    actRV.setAdapter(actRVAdapter);
                    // Goods are requested only after store info arrives, using the id from the
                    // response.
                    LoadGoods(storeInfo.getStoreId());
                    collectCB.setChecked(response.getJSONObject("data").getInt("isCollected") != 0);
                    if (storeInfo.getIsAppointment() == 1) {
                        reserveSeats.setVisibility(View.VISIBLE);
                    } else {
                        reserveSeats.setVisibility(View.GONE);
                    }
                } else if (request_type == REQUEST_TYPE_GOODS) {
                    Log.e("goods", response.toString());
                    goodsList.clear();
                    // Goods come as the top-level "data" array; the list is refilled and a new
                    // adapter is attached.
                    goodsList.addAll(JsonUtil.toBeanList(response.getJSONArray("data"), Goods.class));
                    goodsRV.setAdapter(null);
                    goodsRecyclerViewAdapter = null;
                    goodsRecyclerViewAdapter = new UnderGoodsRecyclerViewAdapter(mContext, goodsList, loader, options);
                    goodsRV.setAdapter(goodsRecyclerViewAdapter);
                } else if (request_type == REQUEST_TYPE_COLLECT) {
                    // The checkbox was already toggled by the click, so a failed reply toggles it
                    // back to match the server.
                    if (response.getBoolean("success") == false) {
                        collectCB.setChecked(!collectCB.isChecked());
                    }
                    //吐司返回的消息
                    ToastUtil.toast(mContext, response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The detail request's dialog is closed here because a parse failure may stop the
                // goods request, whose onFinish would close it, from being sent.
                if (request_type == REQUEST_TYPE_INFO) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                // Closes the dialog for goods and collect requests; a detail request's dialog is
                // left open for the goods request that follows it.
                if (((MainTabActivity) mContext).isFinishing() == false && (request_type == REQUEST_TYPE_GOODS || request_type == REQUEST_TYPE_COLLECT)) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Undoes the click's toggle for a failed collect. The dialog is then closed for every
            // request type, and the toast is a network warning for timeouts or no connection, or a
            // general failure message for other errors.
            if (request_type == REQUEST_TYPE_COLLECT) {
                collectCB.setChecked(!collectCB.isChecked());
            }
            try {
                if (((MainTabActivity) mContext).isFinishing() == false) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(mContext, R.string.warn_check_network);
            } else {
                ToastUtil.toast(mContext, R.string.warn_request_fail);
            }
        }
    }

    //加载想要的内容，不要忘记清缓存
    private void showStoreInfo() {
        // Builds the detail request from the route start coordinates, curStoreId and the user id;
        // the response is handled as REQUEST_TYPE_INFO.
        params.clear();
        params.put("lon", strLongitude);
        params.put("lan", strLatitude);
        params.put("storeId", curStoreId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SHOP_DETAIL, params, new NetResponseListener(REQUEST_TYPE_INFO)));
    }

    /**
     * Requests the goods of the given store for the current user; the response is handled as
     * REQUEST_TYPE_GOODS.
     */
    private void LoadGoods(String storeId) {
        params.clear();
        params.put("storeId", storeId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_UNDER_GOODS_LIST, params, new NetResponseListener(REQUEST_TYPE_GOODS)));
    }


    //收藏
    private void DoCollected() {
        if (UserInfo.getUserInfo().isLoged() == false) {
            collectCB.setChecked(!collectCB.isChecked());
            mContext.startActivity(turnLogin);
            return;
        }
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("storeId", storeInfo.getStoreId());
        params.put("isCollected", collectCB.isChecked() ? 0 : 1);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COLLECT, params, new NetResponseListener(REQUEST_TYPE_COLLECT)));
    }

    /**
     * Asks for confirmation first. Only the positive button puts a tel: URI into the reused call
     * intent and starts it, and the negative button just cancels the dialog.
     */
    private void callPhone(final String phone) {
        new AlertDialog.Builder(mContext).setTitle("呼叫:" + phone).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                turnToCall.setData(Uri.parse("tel:" + phone));
                mContext.startActivity(turnToCall);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }
}
