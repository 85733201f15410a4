/*
 * Shows a store's detail as a full-screen popup with a map, a marker at the store, the store's
 * name and address, a list of its activities, a collect checkbox and a call button. A caller
 * passes the store's coordinates and id to show(). The entry animation plays, and when it ends the
 * map centres on the store, the marker is added and a detail request is posted.
 * NetResponseListener fills the views from the reply and keeps the collect checkbox in line with
 * the server. dismiss() plays an exit animation, then closes the window and resets every view
 * through resetPop(), so one instance can be reused for the next store. Scrolling the detail view
 * and tapping the tabs keep each other in step through the needSmooth and last_check fields.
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
import android.util.Log;
import android.view.View;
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

public class AppointVenuePopWindow extends PopupWindow implements OnGetGeoCoderResultListener, OnActivityDestroyListener, OnGetRoutePlanResultListener, BaiduMap.OnMapStatusChangeListener {

    private Context mContext;
    private LinearLayout popLL;
    private TextView scaleTV, backTV;
    /**
     * Store position given to show(); the entry animation's end listener reads it to centre the
     * map and place the marker, so it must be set before that animation finishes.
     */
    private LatLng center;
    private Overlay curAddress;
    /**
     * Drawn driving-route polyline; resetPop() uses its presence to decide whether the route
     * searchers also need destroying.
     */
    private Overlay curRoute;
    private TextureMapView mapView;
    private BaiduMap map;
    private View logo;
    private GeoCoder geoCoder;
    private RoutePlanSearch mSearch;
    private String curStoreId;
    private Intent turnToCall, turnLogin;
    private Animation inAni, outAni;
    private TextView nameTV, addrTV;
    private Overlay strOverlay, endOverlay;
    /**
     * Opaque ARGB colour used for the driving-route polyline.
     */
    private final int routeColor = 0xFFFE6248;
    /**
     * Current map zoom level. The zoom button raises it, onMapStatusChangeFinish copies the map's
     * real zoom back into it, and resetPop() restores it to 18.
     */
    private float curScale = 18f;
    private CheckBox collectCB;
    private RecyclerView actRV;
    private ActRVAdapter actRVAdapter;
    private UnderGoodsRecyclerViewAdapter goodsRecyclerViewAdapter;
    private TextView titleGoodsTV, titleActTV;

    /**
     * Shared request-parameter map; each request method clears it before filling it, so earlier
     * keys never leak into the next request.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    /**
     * Request kinds handed to NetResponseListener to pick how a reply is handled: 1 loads store
     * details, 2 toggles the collected state.
     */
    protected final int REQUEST_TYPE_INFO = 1;
    protected final int REQUEST_TYPE_COLLECT = 2;

    private StoreInfo storeInfo = new StoreInfo();
    private List<Goods> goodsList = new ArrayList<>();
    private List<StoreAct> acts = new ArrayList<>();
    private FlexibleScrollView detailFSV;
    private FrameLayout detailFL;
    private RadioGroup detailRG;
    private ImageView callIV;
    /**
     * When false, the next tab check came from the scroll listener, and onCheckedChanged must not
     * scroll again; every check sets it back to true.
     */
    private boolean needSmooth = true;
    /**
     * Id of the tab the scroll listener last selected. It stops the same tab being re-checked on
     * every scroll event.
     */
    private int last_check;

    private ImageLoader loader;
    private DisplayImageOptions options;
    private LoadingDialog loadingDialog;
    private LinearLayout reserveSeats;
    private double strLatitude;
    private double strLongitude;

    /**
     * Builds all views and listeners at once; nothing is loaded until show() is called.
     */
    public AppointVenuePopWindow(Context context) {
        super();
        this.mContext = context;
        initView();
    }


    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_appoint_venue_detail,
                null);
        setHeight(LayoutParams.MATCH_PARENT);
        setWidth(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);

        popLL = (LinearLayout) view.findViewById(R.id.ll_pop);

        backTV = (TextView) view.findViewById(R.id.tv_back);
        // The animations are loaded before initMap() runs, because initMap() attaches the end
        // listener to inAni.
        inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in);
        outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_top_out);

        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Reusable call intent; callPhone() sets its tel: data just before each launch.
        turnToCall = new Intent();
        turnToCall.setAction(Intent.ACTION_CALL);
        turnToCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnLogin = new Intent(mContext, LoginActivity.class);
        turnLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        update();
        // initMap() runs before initInfoView(), but the inAni end listener only uses detailFSV
        // when the animation finishes, after both have run.
        initMap(view);
        initInfoView(view);
    }

    private void initInfoView(View view) {
        loader = ImageLoader.getInstance();
        // Image options shared with the activity adapter: a placeholder for empty or failed URIs,
        // a 600 ms fade-in, RGB_565 bitmaps, and memory and disk caching.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_img).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(600)).showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        loadingDialog = new LoadingDialog(mContext);
        titleActTV = (TextView) view.findViewById(R.id.tv_title_act);
        titleGoodsTV = (TextView) view.findViewById(R.id.tv_title_goods);
        callIV = (ImageView) view.findViewById(R.id.iv_call);
        nameTV = (TextView) view.findViewById(R.id.tv_store_name);
        addrTV = (TextView) view.findViewById(R.id.tv_store_addr);
        callIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callPhone(storeInfo.getPhone());
            }

        });
        detailFSV = (FlexibleScrollView) view.findViewById(R.id.store_detail_fsv);
        detailFL = (FrameLayout) view.findViewById(R.id.fl_store_detail);
        detailRG = (RadioGroup) view.findViewById(R.id.rg_store_detail);
        detailFSV.setFillViewport(true);

        // Fades in the header and keeps the tab selection in sync with the scrolled section
        detailFSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll offsets up to 10 keep the header fully transparent.
                if (10 < scrollY) {
                    // Opacity grows linearly over three header heights. For a header 100 px tall
                    // and scrollY 150: 150 / 300 * 255 = 127.5, cast to 127. From scrollY 300 on
                    // it is clamped to 255.
                    float alpha = (float) scrollY / (detailFL.getMeasuredHeight() * 3) * 255;
                    if (alpha > 255)
                        alpha = 255;
                    detailFL.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    // The tab bar appears only once the header is fully opaque and hides again as
                    // soon as it fades.
                    if (alpha == 255 && detailRG.getVisibility() == View.INVISIBLE)
                        detailRG.setVisibility(View.VISIBLE);
                    else if (alpha < 255 && detailRG.getVisibility() == View.VISIBLE)
                        detailRG.setVisibility(View.INVISIBLE);
                } else
                    detailFL.setBackgroundColor(Color.argb(0, 255, 255, 255));

                // Each section starts one title height above its title's top. The section holding
                // scrollY is checked only if it differs from last_check, and needSmooth is cleared
                // first so the resulting check does not scroll the view back.
                if (scrollY >= 0 && scrollY < titleActTV.getTop() - titleActTV.getMeasuredHeight() && last_check != R.id.rb_map) {
                    needSmooth = false;
                    ((RadioButton) detailRG.getChildAt(0)).setChecked(true);
                    last_check = R.id.rb_map;
                } else if (last_check == R.id.rb_map) {
                    needSmooth = true;
                }
                if (titleActTV.getTop() - titleActTV.getMeasuredHeight() <= scrollY && scrollY < titleGoodsTV.getTop() - titleGoodsTV.getMeasuredHeight() && last_check != R.id.rb_act) {
                    needSmooth = false;
                    ((RadioButton) detailRG.getChildAt(1)).setChecked(true);
                    last_check = R.id.rb_act;
                } else if (last_check == R.id.rb_act) {
                    needSmooth = true;
                }
                if (titleGoodsTV.getTop() - titleGoodsTV.getMeasuredHeight() <= scrollY
                        && last_check != R.id.rb_goods) {
                    needSmooth = false;
                    ((RadioButton) detailRG.getChildAt(2)).setChecked(true);
                    last_check = R.id.rb_goods;
                } else if (last_check == R.id.rb_goods) {
                    needSmooth = true;
                }

            }
        });
        // Tab taps scroll to their section. Checks made by the scroll listener arrive with
        // needSmooth false, so they skip the scroll, and the flag is reset for the next user tap.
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
                            // Scrolls 10 px past the section boundary that the scroll listener
                            // tests, so that listener lands inside this tab's range.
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
        // A one-column vertical grid, which lays out the activities as a single list.
        actRV.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false));
        collectCB = (CheckBox) view.findViewById(R.id.cb_collect);
        collectCB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself by the time this runs, so DoCollected()
                // reads the state the user is asking for.
                DoCollected();
            }
        });
    }


    /**
     * Sets up a plain map limited to zoom levels 6 through 23, with scale, zoom, building and
     * traffic layers off, location tracking in follow mode, and this window listening for zoom
     * changes.
     */
    private void initMap(View view) {
        mapView = (TextureMapView) view.findViewById(R.id.mv_under_detail);
        // Child 1 of the map view is hidden only when it is an ImageView or ZoomControls.
        logo = mapView.getChildAt(1);
        if (logo != null
                && (logo instanceof ImageView || logo instanceof ZoomControls))
            logo.setVisibility(View.GONE);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        map = mapView.getMap();
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(true);
        map.setBuildingsEnabled(false);
        map.setTrafficEnabled(false);
        map.setMaxAndMinZoomLevel(23, 6);
        map.animateMapStatus(MapStatusUpdateFactory.zoomTo(curScale));
        map.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null, R.color.color_clear_white, R.color.color_clear_white));

        scaleTV = (TextView) view.findViewById(R.id.tv_scale);
        scaleTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap zooms in half a level from the tracked zoom, e.g. 18 to 18.5. Pinch
                // changes are synced back through onMapStatusChangeFinish, so the next tap starts
                // from the real zoom.
                curScale += 0.5f;
                map.animateMapStatus(MapStatusUpdateFactory.zoomTo(curScale));
            }
        });
        map.setOnMapStatusChangeListener(this);
        inAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // Work is deferred to the end of the entry animation: centre on the store, add its
                // marker, request its details, then hand the map view to the scroll view's
                // setLoseArea.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).build());
                map.setMapStatus(mapStatusUpdate);
                addOverlay(R.mipmap.ic_addr_addr, center);
                showStoreInfo();
                detailFSV.setLoseArea(mapView);
            }
        });
    }

    /**
     * Creates a new geocoder and route searcher on each call and registers this window as their
     * listener. Only the end point comes from the arguments; the start point is taken from the
     * strLatitude and strLongitude fields. The result arrives in onGetDrivingRouteResult.
     */
    private void showRoute(double strLatitude, double strLongitude) {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(AppointVenuePopWindow.this);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(AppointVenuePopWindow.this);
        // When both end coordinates are 0, no search is run, but the searchers created above
        // remain.
        if (strLatitude == 0 && strLongitude == 0) {
            return;
        }
        PlanNode stNode = PlanNode.withLocation(new LatLng(this.strLatitude, this.strLongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(
                strLatitude, strLongitude));
        // The city comes from the stored "city" preference, with a fixed city name as the
        // fallback.
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .currentCity(AppPreference.getString("city", "福州市"))
                .from(stNode)
                .to(enNode));
    }

    /**
     * Records the store and opens the window; the overridden showAtLocation starts the entry
     * animation that loads everything else.
     */
    public void show(View parent, int gravity, int x, int y, double storeLatitude, double storeLongitude, String storeId) {
        center = new LatLng(storeLatitude, storeLongitude);
        curStoreId = storeId;
        this.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Returns the window to its empty state after closing: route and marker removed, collect
     * unchecked, tab bar hidden, header transparent, zoom 18, texts and goods cleared. The
     * activity list is rebuilt on the next detail reply.
     */
    private void resetPop() {
        // The searchers are destroyed here only when a route was drawn.
        if (curRoute != null) {
            curRoute.remove();
            geoCoder.destroy();
            mSearch.destroy();
        }
        if (curAddress != null)
            curAddress.remove();
        collectCB.setChecked(false);
        detailRG.setVisibility(View.INVISIBLE);
        detailFL.setBackgroundColor(Color.argb(0, 255, 255, 255));
        curScale = 18f;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(curScale).build());
        map.setMapStatus(mapStatusUpdate);
        nameTV.setText("");
        addrTV.setText("");
        goodsList.clear();
        goodsRecyclerViewAdapter = null;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popLL.startAnimation(inAni);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Closing is delayed for the length of the exit animation so the animation stays visible;
        // disRunner then closes the window and resets it.
        popLL.startAnimation(outAni);
        dismisser.postDelayed(disRunner, outAni.getDuration());
    }

    /**
     * Runs on the main looper, so the delayed close and the view reset happen on the UI thread.
     */
    private final Handler dismisser = new Handler(Looper.getMainLooper());
    private final Runnable disRunner = new Runnable() {

        @Override
        public void run() {
            AppointVenuePopWindow.super.dismiss();
            resetPop();
        }
    };

    @Override
    public void onActivityDestroy() {
        // TextureMapView needs the host's destroy callback forwarded to free its resources.
        mapView.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {

    }

    /**
     * Draws the driving route that has the fewest steps.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i(getClass().getSimpleName(), "未找到结果");
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            Log.i(getClass().getSimpleName(), "起终点或途经点地址有岐义");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Starts from route 0 and keeps any route with fewer steps. With step counts 12, 8 and
            // 10, it picks index 1 with stepNum 8.
            int stepNum = result.getRouteLines().get(0).getAllStep().size();
            int index = 0;
            for (int i = 0; i < result.getRouteLines().size(); i++)
                if (result.getRouteLines().get(i).getAllStep().size() < stepNum) {
                    stepNum = result.getRouteLines().get(i).getAllStep().size();
                    index = i;
                }

            DrivingRouteLine line = result.getRouteLines().get(index);
            if (line.getAllStep() != null
                    && line.getAllStep().size() > 0) {
                List<DrivingRouteLine.DrivingStep> steps = line.getAllStep();
                List<LatLng> list = new ArrayList<>();
                // Joins the waypoints of all steps, dropping the last point of every step except
                // the final one. Steps with 3, 4 and 2 points give 2 + 3 + 2 = 7 points.
                for (int i = 0; i < stepNum; i++) {
                    if (i == stepNum - 1) {
                        list.addAll(steps.get(i).getWayPoints());
                    } else {
                        list.addAll(steps.get(i).getWayPoints().subList(0,
                                steps.get(i).getWayPoints().size() - 1));
                    }
                }
                // Draws the route as a 10 px polyline in routeColor and keeps the overlay so
                // resetPop() can remove it.
                PolylineOptions polylineOptions = new PolylineOptions().width(10).color(routeColor).points(list);
                curRoute = map.addOverlay(polylineOptions);
            }
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Keeps curScale equal to the map's actual zoom after any change, including gestures and
        // clamping to the 6–23 range.
        curScale = mapStatus.zoom;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    /**
     * Adds a marker with the given drawable at the point and keeps it in curAddress for removal on
     * reset; only the latest marker is kept.
     */
    private void addOverlay(int idRes, LatLng point) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(idRes);
        MarkerOptions markerOptions = new MarkerOptions().position(point).icon(bitmapDescriptor);
        curAddress = map.addOverlay(markerOptions);
    }

    /**
     * Posts the store id, user id and the start coordinate fields as "lon" and "lan". The reply is
     * handled as REQUEST_TYPE_INFO.
     */
    private void showStoreInfo() {
        params.clear();
        params.put("lon", strLongitude);
        params.put("lan", strLatitude);
        params.put("storeId", curStoreId);
        params.put("userId", UserInfo.getUserInfo().getUserId());

        JsonObjectPostRequest req = new JsonObjectPostRequest(AppConfig.NetWork.URI_SHOP_DETAIL, params, new NetResponseListener(REQUEST_TYPE_INFO));
        Netroid.addRequest(req);
    }

    /**
     * Sends the checkbox state the user has just chosen, as long as a user is logged in.
     */
    private void DoCollected() {
        if (!UserInfo.getUserInfo().isLoged()) {
            // A user who is not logged in sees the checkbox toggle undone before the login screen
            // opens, so its state still matches the server.
            collectCB.setChecked(!collectCB.isChecked());
            mContext.startActivity(turnLogin);
            return;
        }
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("storeId", storeInfo.getStoreId());
        // A checked box sends 0 and an unchecked box sends 1. The detail reply reads "isCollected"
        // the other way round, with 0 meaning unchecked.
        params.put("isCollected", collectCB.isChecked() ? 0 : 1);
        JsonObjectPostRequest req = new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COLLECT, params, new NetResponseListener(REQUEST_TYPE_COLLECT));
        Netroid.addRequest(req);
    }

    /**
     * Asks for confirmation before dialling; only the positive button fills in the tel: URI and
     * starts the call intent.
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

    /**
     * Handles replies for both request kinds. It shows a loading dialog for the request's
     * lifetime, fills the views on success, and undoes the collect toggle on failure.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        /*
	     * 1:获取商店信息
	     * 2:收藏或取消收藏
	     */
        private int request_type;

        public NetResponseListener(int request_type) {
            this.request_type = request_type;
        }

        /**
         * The dialog is shown only while the host activity is not finishing. Any exception here,
         * including a failed cast when the context is not a MainTabActivity, is only printed.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                if (!((MainTabActivity) mContext).isFinishing()) {
                    switch (request_type) {
                        case REQUEST_TYPE_INFO:
                        case REQUEST_TYPE_COLLECT:
                            loadingDialog.show();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                switch (request_type) {
                    case REQUEST_TYPE_INFO:
                        acts.clear();
                        // storeInfo is replaced, so the call button and later collect requests use
                        // this store's phone and id.
                        storeInfo = JsonUtil.toBean(result.getJSONObject("data").getJSONObject("storeInfo"), StoreInfo.class);
                        acts.addAll(JsonUtil.toBeanList(result.getJSONObject("data").getJSONArray("dynamics"), StoreAct.class));
                        nameTV.setText(storeInfo.getName());
                        addrTV.setText(storeInfo.getAddress());
                        // A new adapter is built around the refilled acts list each time a store
                        // loads.
                        actRV.setAdapter(null);
                        actRVAdapter = null;
                        actRVAdapter = new ActRVAdapter(mContext, acts, loader, options);
                        actRV.setAdapter(actRVAdapter);

                        // The server flag sets the checkbox: 0 leaves it unchecked, any other
                        // value checks it.
                        collectCB.setChecked(result.getJSONObject("data").getInt("isCollected") == 0 ? false : true);
                        if (reserveSeats == null) {
                            // No seat reservation view is attached to this window.
                        } else if (storeInfo.getIsAppointment() == 1) {
                            reserveSeats.setVisibility(View.VISIBLE);
                        } else {
                            reserveSeats.setVisibility(View.GONE);
                        }

                        break;
                    case REQUEST_TYPE_COLLECT:
                        // A reply whose "success" is false undoes the user's toggle; the server's
                        // message is shown either way.
                        if (!result.getBoolean("success"))
                            collectCB.setChecked(!collectCB.isChecked());
                        ToastUtil.toast(mContext, result.getString("msg"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes the loading dialog under the same not-finishing check used when it was opened.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            try {
                if (!((MainTabActivity) mContext).isFinishing()) {
                    switch (request_type) {
                        case REQUEST_TYPE_INFO:
                        case REQUEST_TYPE_COLLECT:
                            loadingDialog.dismiss();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // A failed collect request undoes the toggle the click already applied.
            switch (request_type) {
                case REQUEST_TYPE_COLLECT:
                    collectCB.setChecked(!collectCB.isChecked());
                    break;
            }
            try {
                if (!((MainTabActivity) mContext).isFinishing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Timeouts and lost connections get a check-your-network message; every other error
            // gets a generic failure message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError)
                ToastUtil.toast(mContext, R.string.warn_check_network);
            else
                ToastUtil.toast(mContext, R.string.warn_request_fail);
        }

    }
}
