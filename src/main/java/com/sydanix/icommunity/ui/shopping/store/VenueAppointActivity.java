/*
 * Shows one store's venue-booking screen: store details arrive as Intent extras, a Baidu map is
 * centred on the store with a marker, and the venue list is fetched with a POST request keyed by
 * storeId. A scroll listener fades the header background and keeps a radio group in step with the
 * scroll position, while checking a radio button scrolls to its section; the two listeners share
 * needSmooth and last_check. Tapping a venue opens VenueDetailActivity, the call icon dials after
 * a confirmation dialog, and the collect checkbox posts the toggle, sending the user to login
 * first if needed. Both requests reuse the params map and report to one inner listener, told apart
 * by a request-type constant.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.StoreAct;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.VenueListInfo;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.OnActivityDestroyListener;
import com.sydanix.icommunity.widget.adapter.ActRVAdapter;
import com.sydanix.icommunity.widget.adapter.VenueListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the geocoder, route-plan, map-status and click listener; most of these
 * callbacks have empty bodies, and only the driving-route result and the map-status finish do any
 * work.
 */
public class VenueAppointActivity extends BaseActivity implements OnGetGeoCoderResultListener, OnActivityDestroyListener,
		OnGetRoutePlanResultListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    private RecyclerView actRV;
    private ActRVAdapter actRVAdapter;
    private GeoCoder geoCoder;
    private RoutePlanSearch mSearch;
    private FlexibleScrollView detailFSV;
    private TextureMapView mapView;
    private LatLng center;
    private View logo;
    private BaiduMap map;
    /**
     * Opaque ARGB colour of the polyline drawn in onGetDrivingRouteResult.
     */
    private final int routeColor = 0xFFFE6248;
    private Overlay strOverlay, endOverlay;
    private Overlay curRoute;
    private Overlay curAddress;
    /**
     * Route start point read by showRoute; it stays 0 unless assigned elsewhere, and the method's
     * parameters with the same names are the end point, not these fields.
     */
    private double strLatitude, strLongitude;
    /**
     * Zoom level the scale button builds on: it starts at 18, each tap adds 0.5, and
     * onMapStatusChangeFinish overwrites it with the map's actual zoom.
     */
    private float curScale = 18f;
    private TextView scaleTV;
    private FrameLayout detailFL;
    private RadioGroup detailRG;
    private ImageView callIV;
    private CheckBox collectCB;
    private Intent turnToCall;
    /**
     * Request body shared by getVenueListInfo and DoCollected; each clears it and refills it
     * before adding its request.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Passed to NetResponseListener so one listener class can branch between the venue-list
     * request and the collect request.
     */
    protected final int REQUEST_TYPE_VENUE_LIST = 1;
    protected final int REQUEST_TYPE_COLLECT = 2;
    private List<StoreAct> acts = new ArrayList<>();
    private List<VenueListInfo> venueListInfos = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private TextView backTV;
    /**
     * Set to false for a single radio check made by the scroll listener, so onCheckedChanged does
     * not scroll the view back; every branch of onCheckedChanged resets it to true.
     */
    private boolean needSmooth = true;
    /**
     * Id of the last checked radio button; it is 0 until the first check.
     */
    private int last_check;
    private Animation inAni, outAni;
    private TextView titleActTV, titleVenueTV;
    private ImageLoader loader;
    private DisplayImageOptions options;
	private TextView nameTV, addrTV;
	private String storeId, curStoreId, storeName, phone, address, info;
	private double lan, lon;
	private Intent turnLogin, turnVenueDetail;
	private LoadingView loadingView;
	private VenueListAdapter venueListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_win_appoint_venue_detail);

		initView();
    }

    private void initView() {
		storeId = getIntent().getStringExtra("storeId");
		storeName = getIntent().getStringExtra("storeName");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("address");
		info =  getIntent().getStringExtra("info");
		// When the extras are missing, the map centres on latitude 26 and longitude 119.
		lan = getIntent().getDoubleExtra("lan", 26);
		lon =  getIntent().getDoubleExtra("lon", 119);

        backTV = (TextView) findViewById(R.id.tv_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 打电话
        turnToCall = new Intent();
        // The tel: data is set only in callPhone, just before this Intent is started.
        turnToCall.setAction(Intent.ACTION_CALL);
        turnToCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 登录
		turnLogin = new Intent(this, LoginActivity.class);
		turnLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 详情
		turnVenueDetail = new Intent(this, VenueDetailActivity.class);
		// The click listener is this activity's onClick, whose body is empty.
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		loadingView.setOnClickListener(this);

        detailFSV = (FlexibleScrollView) findViewById(R.id.store_detail_fsv);
        detailFSV.setFillViewport(true);

        // detailFSV must be found before initMap, which hands it the map view; the list request
        // goes last because its response uses the adapter and loading view created in
        // initInfoView.
        initMap();
        initInfoView();
		getVenueListInfo();
    }

    private void initMap() {
        mapView = (TextureMapView) findViewById(R.id.mv_under_detail);
        // 不显示百度地图logo
        center = new LatLng(lan, lon);
        // The map view's second child is hidden only when it is an ImageView or ZoomControls; any
        // other child type is left visible.
        logo = mapView.getChildAt(1);
        if (logo != null && (logo instanceof ImageView || logo instanceof ZoomControls))
            logo.setVisibility(View.GONE);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        map = mapView.getMap();
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        map.setMyLocationEnabled(true);
        // 设置不显示楼体效果
        map.setBuildingsEnabled(false);
        // 关闭交通
        map.setTrafficEnabled(false);
        // 地图最大最小缩放级别
        map.setMaxAndMinZoomLevel(23, 6);
        // 设置地图默认比例
        map.animateMapStatus(MapStatusUpdateFactory.zoomTo(curScale));
        //定位图层显示方式
        map.setMyLocationConfiguration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null,
                        getResources().getColor(R.color.color_clear_white),
                        getResources().getColor(R.color.color_clear_white)));

        scaleTV = (TextView) findViewById(R.id.tv_scale);
        scaleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap zooms in half a level, e.g. 18 becomes 18.5; the map's 6 to 23 zoom
                // range limits what is shown.
                curScale += 0.5;
                map.animateMapStatus(MapStatusUpdateFactory.zoomTo(curScale));
            }
        });
        map.setOnMapStatusChangeListener(this);

        /**
         * 设置地图中心点
         */
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().
                        target(center).
                        build());
        // Unlike the animated zoom above, the centre is applied at once.
        map.setMapStatus(mapStatusUpdate);

        // 绘制门店位置图标
        addOverlay(R.mipmap.ic_addr_addr, center);


        detailFSV.setLoseArea(mapView);
    }

    /**
     * 绘制路线
     *
     * @param strLatitude  终点纬度
     * @param strLongitude 终点经度
     */
    private void showRoute(double strLatitude, double strLongitude) {
        // Creates a fresh GeoCoder and RoutePlanSearch on every call and registers this activity
        // on both; the driving result arrives later in onGetDrivingRouteResult.
        geoCoder = GeoCoder.newInstance();    // 得到GeoCoder示例
        geoCoder.setOnGetGeoCodeResultListener(this);    // 设置查询结果监听者

        // 初始化搜索模块，注册搜索事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        // An end point of (0, 0) means there is nothing to route to, so no search is sent; the
        // listeners above are registered anyway.
        if (0 == strLatitude && 0 == strLongitude) {
            return;
        }
        // The start comes from the fields and the end from the parameters; the city comes from the
        // "city" preference, with a default used when it is unset.
        PlanNode stNode = PlanNode.withLocation(new LatLng(this.strLatitude, this.strLongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(strLatitude, strLongitude));
        // 驾车路线搜索
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                        .currentCity(AppPreference.getString("city", "福州市"))
                        .from(stNode)
                        .to(enNode)
        );
    }

    private void initInfoView() {
        loader = ImageLoader.getInstance();
        // Shared by the venue list adapter: empty URIs and failed loads show the placeholder,
        // bitmaps use RGB_565, images are cached in memory and on disk, and they fade in over 600
        // ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(600))
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        loadingDialog = new LoadingDialog(this);
        titleActTV = (TextView) findViewById(R.id.tv_title_act);
        titleVenueTV = (TextView) findViewById(R.id.tv_title_goods);
        callIV = (ImageView) findViewById(R.id.iv_call);
		nameTV = (TextView) findViewById(R.id.tv_store_name);
		addrTV = (TextView) findViewById(R.id.tv_store_addr);

        // 打电话
        callIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(phone);
            }
        });

        detailFL = (FrameLayout) findViewById(R.id.fl_store_detail);
        detailRG = (RadioGroup) findViewById(R.id.rg_store_detail);
		nameTV.setText(storeName);
		addrTV.setText(address);

        detailFSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Header alpha is scrollY divided by three times the frame height, times 255,
                // capped at 255. With a height of 200 and scrollY 300: 300 / 600 * 255 = 127.5,
                // giving alpha 127. The radio group appears only at full opacity, here from
                // scrollY 600 on.
                float percentChange = 0f;
                if (10 < scrollY) {
                    percentChange = (scrollY / (float) (detailFL.getMeasuredHeight() * 3)) * 255;
                    percentChange = percentChange > 255 ? 255 : percentChange;
                    detailFL.setBackgroundColor(Color.argb((int) percentChange, 255, 255, 255));
                    if (percentChange == 255 && detailRG.getVisibility() == View.INVISIBLE) {
                        detailRG.setVisibility(View.VISIBLE);
                    } else if (percentChange < 255 && detailRG.getVisibility() == View.VISIBLE) {
                        detailRG.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // At scrollY 10 or less the header stays fully transparent, because
                    // percentChange is still 0.
                    detailFL.setBackgroundColor(Color.argb((int) percentChange, 255, 255, 255));
                }
                // Near the top, above the activity title minus its height, the map button is
                // checked once with needSmooth false, so the view is not scrolled; after that,
                // while map stays the last check, needSmooth is set back to true.
                if (0 <= scrollY && scrollY < titleActTV.getTop() - titleActTV.getMeasuredHeight() &&
                        last_check != R.id.rb_map) {
                    needSmooth = false;
                    // The group's first child is taken to be the map button, and last_check is set
                    // to match.
                    RadioButton radioButton = (RadioButton) detailRG.getChildAt(0);
                    radioButton.setChecked(true);
                    last_check = R.id.rb_map;
                } else if (last_check == R.id.rb_map) {
                    needSmooth = true;
                }
            }
        });
        detailRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case scrolls only when the user made the check, then restores needSmooth
                // for the next check.
                last_check = checkedId;
                switch (checkedId) {
                    case R.id.rb_map:
                        if (needSmooth) {
                            detailFSV.scrollTo(0, mapView.getTop());
                        }
                        needSmooth = true;
                        break;
                    case R.id.rb_goods:
                        if (needSmooth) {
                            // The target is the section title's top minus its height plus 10, e.g.
                            // a top of 800 and a height of 40 give scrollY 770.
                            detailFSV.scrollTo(0, titleVenueTV.getTop() - titleVenueTV.getMeasuredHeight() + 10);
                        }
                        needSmooth = true;
                        break;
                    case R.id.rb_act:
                        if (needSmooth) {
                            detailFSV.scrollTo(0, titleActTV.getTop() - titleActTV.getMeasuredHeight() + 10);
                        }
                        needSmooth = true;
                        break;
                }
            }
        });

		actRV = (RecyclerView) findViewById(R.id.rv_act);
		// A span count of 1 gives a single vertical column.
		actRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
		venueListAdapter = new VenueListAdapter(this, venueListInfos, loader, options);
		actRV.setAdapter(venueListAdapter);
		venueListAdapter.setOnItemClickListener(new VenueListAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				// position indexes venueListInfos, the same list the adapter was built with. The
				// reused Intent gets every key again on each click, so no value from an earlier
				// venue carries over.
				turnVenueDetail.putExtra("venueInfoId", venueListInfos.get(position).getVenueInfoId());
				turnVenueDetail.putExtra("venueName", venueListInfos.get(position).getCategoryText());
				turnVenueDetail.putExtra("storeId", storeId);
				turnVenueDetail.putExtra("storeName", storeName);
				turnVenueDetail.putExtra("phone", phone);
				turnVenueDetail.putExtra("address", address);
				turnVenueDetail.putExtra("info", info);
				turnVenueDetail.putExtra("iconUrl", venueListInfos.get(position).getIconUrl());
				turnVenueDetail.putExtra("venueCount", venueListInfos.get(position).getVenueCount());
				turnVenueDetail.putExtra("beginTime", venueListInfos.get(position).getBeginTime());
				turnVenueDetail.putExtra("endTime", venueListInfos.get(position).getEndTime());
				startActivity(turnVenueDetail);
			}
		});

        // 收藏
        collectCB = (CheckBox) findViewById(R.id.cb_collect);
        collectCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoCollected();
            }
        });
    }

	/**
	 * 得到场次列表
	 */
	private void getVenueListInfo() {
		// Clearing first drops any userId or isCollected left over from a collect request.
		params.clear();
		params.put("storeId", storeId);

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_VENUE_LIST, params,
				new NetResponseListener(REQUEST_TYPE_VENUE_LIST)));
	}

    private void DoCollected() {
        // When the user is not logged in, the click's toggle is undone and login is opened; no
        // request is sent.
        if (!UserInfo.getUserInfo().isLoged()) {
            // 登录
            collectCB.setChecked(!collectCB.isChecked());
            startActivity(turnLogin);
            return;
        }
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("storeId", storeId);
        // The CheckBox has already toggled when this click listener runs, so the state from
        // before the click is sent: checked now sends 0 and unchecked now sends 1.
        params.put("isCollected", ((collectCB.isChecked() ? 0 : 1)));

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COLLECT, params,
                new NetResponseListener(REQUEST_TYPE_COLLECT)));
    }

    @Override
    public void onActivityDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult bdGeoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoCodeResult) {

    }

    /**
     * 获取驾车路线的结果
     *
     * @param result
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i(getClass().getSimpleName(), "未找到结果");
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            Log.i(getClass().getSimpleName(), "起终点或途经点地址有岐义");
            return;
        }
        // Only a successful search draws a line; curRoute keeps the resulting overlay.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            /**
             * 找出步骤最少的百度路线
             */
            int minStep = result.getRouteLines().get(0).getAllStep().size();
            // Picks the route line with the fewest steps, and ties keep the earlier line: step
            // counts 5, 3, 3 give minStep 3 and min_index 1.
            int min_index = 0;
            for (int i = 0; i < result.getRouteLines().size(); ++i) {
                if (result.getRouteLines().get(i).getAllStep().size() < minStep) {
                    minStep = result.getRouteLines().get(i).getAllStep().size();
                    min_index = i;
                }
            }
            DrivingRouteLine routeLine = result.getRouteLines().get(min_index);
            if (null == routeLine.getAllStep() || routeLine.getAllStep().size() <= 0) {
                return;
            }
            List<DrivingRouteLine.DrivingStep> drivingSteps = routeLine.getAllStep();
            // Every step except the last adds its way points minus the final one, and the last
            // step adds all of them: steps of 4 and 3 points give 3 + 3 = 6 points.
            List<LatLng> points = new ArrayList<>();
            // 获取路线上的所有点
            for (int i = 0; i < minStep; ++i) {
                if (i == minStep - 1) {
                    points.addAll(drivingSteps.get(i).getWayPoints());
                } else {
                    points.addAll(
                            drivingSteps.get(i).getWayPoints().subList(0, drivingSteps.get(i).getWayPoints().size() - 1)
                    );
                }
            }
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(routeColor)
                    .points(points);
            curRoute = map.addOverlay(polylineOptions);
        }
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
    public void onGetBikingRouteResult(BikingRouteResult result) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * 地图状态改变结束时记录当前缩放级别。
     *
     * @param mapStatus
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // A later scale-button tap starts from this value, e.g. pinching to 15 and then tapping
        // zooms to 15.5.
        curScale = mapStatus.zoom;
    }

    /**
     * 添加固定位置覆盖物
     *
     * @param id  图片id 资源
     * @param latLng 位置
     */
    private void addOverlay(int id, LatLng latLng) {
        // 1 准备一个Marker所需要的图片
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(id);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(descriptor);
        // curAddress keeps the store marker overlay.
        curAddress = map.addOverlay(markerOptions);
    }

    /**
     * Asks for confirmation before calling; only the positive button builds the tel: URI and
     * starts the ACTION_CALL Intent, which on Android needs the CALL_PHONE permission.
     */
    private void callPhone(final String phone) {
        new AlertDialog.Builder(this)
                .setTitle("呼叫:" + phone)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        turnToCall.setData(Uri.parse("tel:" + phone));
                        startActivity(turnToCall);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

    }

	@Override
	public void onClick(View view) {

	}

	/**
	 * One instance per request. request_type selects which widgets are updated, and hasError lets
	 * onFinish keep the loading-view state that onError set.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private int request_type;
		private boolean hasError;

		public NetResponseListener(int request_type) {
			this.request_type = request_type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				// Only the collect request shows the blocking dialog; isFinishing keeps it from
				// being shown on a closing activity.
				if (!isFinishing() && REQUEST_TYPE_COLLECT == request_type) {
					loadingDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (REQUEST_TYPE_COLLECT == request_type) {
					// When the server reports success false, the checkbox is flipped back to match
					// the server; its msg is toasted either way.
					if (!response.getBoolean("success")) {
						collectCB.setChecked(!collectCB.isChecked());
					}
					ToastUtil.toast(VenueAppointActivity.this, response.getString("msg"));
				} else if (REQUEST_TYPE_VENUE_LIST == request_type) {
					// The list is replaced rather than appended to; the adapter is refreshed in
					// onFinish.
					venueListInfos.clear();
					venueListInfos.addAll(JsonUtil.<VenueListInfo>toBeanList(response.getJSONArray("rows"),
							VenueListInfo.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			try {
				if (!isFinishing() && REQUEST_TYPE_COLLECT == request_type) {
					loadingDialog.dismiss();
				}
				if (REQUEST_TYPE_VENUE_LIST == request_type && !hasError) {
					// After a successful list request, adapter refresh and empty-state switching
					// happen here; after an error the state set in onError is kept. An empty list
					// shows the loading view with state 1 and hides the list.
					venueListAdapter.notifyDataSetChanged();
					// With 0 rows the list is hidden and the empty state shows; otherwise the
					// loading view is reset to its loading state and hidden.
					if (venueListInfos.size() <= 0) {
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						loadingView.setVisibility(View.VISIBLE);
						actRV.setVisibility(View.INVISIBLE);
					} else {
						loadingView.setLoadingState(LoadingView.STATE_LOADING);
						loadingView.setVisibility(View.INVISIBLE);
						actRV.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			hasError = true;
			// A failed collect request undoes the local toggle, since the server state did not
			// change.
			if (REQUEST_TYPE_COLLECT == request_type) {
				collectCB.setChecked(!collectCB.isChecked());
			}
			try {
				if (!isFinishing()) {
					// Dismisses for both request types, although only the collect request showed
					// the dialog.
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Timeouts and lost connections count as network problems, and every other error as a
			// request failure; the collect request reports through a toast, while the venue list
			// sets the loading view's state without changing its visibility.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				if (REQUEST_TYPE_COLLECT == request_type) {
					ToastUtil.toast(VenueAppointActivity.this, R.string.warn_check_network);
				}
				if (REQUEST_TYPE_VENUE_LIST == request_type) {
					loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
				}
			} else {
				if (REQUEST_TYPE_COLLECT == request_type) {
					ToastUtil.toast(VenueAppointActivity.this, R.string.warn_request_fail);
				}
				if (REQUEST_TYPE_VENUE_LIST == request_type) {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			}
		}
	}
}
