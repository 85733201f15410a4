/*
 * Shows a four-page store screen (under-line stores, online stores, appointments and group buys)
 * whose pages are filled by Netroid POST requests once a location is known. A pull-down, or a tap
 * on any loading view, runs doLocation; its result reaches onLocationFinish, which calls
 * refreshData to request the banner and the list data for the current page only. Each request gets
 * its own NetResponseListener tagged with a request type. onSuccess parses the JSON into shared
 * lists that the adapters display, and onFinish or onError then updates the adapters, the empty or
 * error views and the spinner. The paged lists move their start offsets forward from each response
 * and ask for more when a scroll view reports its end.
 */
package com.sydanix.icommunity.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Ads;
import com.sydanix.icommunity.data.AppointOnline;
import com.sydanix.icommunity.data.GroupOnline;
import com.sydanix.icommunity.data.Store;
import com.sydanix.icommunity.data.StoreRecommend;
import com.sydanix.icommunity.data.StoreSort;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.CategoryShop;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.base.BaseLocationFragment;
import com.sydanix.icommunity.ui.shopping.search.SearchActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopClassActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;
import com.sydanix.icommunity.ui.shopping.store.VenueAppointActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.NoHorizontalSwipeRefreshLayout;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.OnScrollListener;
import com.sydanix.icommunity.widget.RecommendRecyclerView;
import com.sydanix.icommunity.widget.StoreSortPopupWindow;
import com.sydanix.icommunity.widget.ZoomOutPageTransformer;
import com.sydanix.icommunity.widget.adapter.BaseViewPagerAdapter;
import com.sydanix.icommunity.widget.adapter.GroupRVAdapter;
import com.sydanix.icommunity.widget.adapter.GuessRVAdapter;
import com.sydanix.icommunity.widget.adapter.ShopClsRecyclerViewAdapter;
import com.sydanix.icommunity.widget.adapter.StoreAppointRVAdapter;
import com.sydanix.icommunity.widget.adapter.StoreOnLineRecyclerViewAdapter;
import com.sydanix.icommunity.widget.adapter.StoreUnderLineRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城
 */
public class StoreFragment extends BaseLocationFragment implements
		BaseLocationFragment.onLocationFinishListener, View.OnClickListener,
		AppBarLayout.OnOffsetChangedListener, StoreSortPopupWindow.onItemSelectListener {
	/**
	 * One image loader and one options object are handed to every image adapter built in initView.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	/**
	 * Shown and dismissed only while needWaiting is true. That happens for reloads started from
	 * the sort menu or the collect button, not for pull-down refreshes.
	 */
	private LoadingDialog loadingDialog;
	private List<View> viewList = new ArrayList<View>();
	private ViewPager storePager;
	private BaseViewPagerAdapter storePagerAdapter;
	private TextView locationTV;
	private TextView searchTV;
	private View onlineView;
	private View underlineView;
	private View groupView;
	private View appointView;
	private RadioGroup titleRG;
	private RadioButton onLineRB;
	private RadioButton underLineRB;
	private RadioButton groupRB;
	private RadioButton appointRB;
	private RadioButton collectRB;
	/**
	 * One banner per page. Each is filled by the picture request of the matching type.
	 */
	private ConvenientBanner groupCB;
	private ConvenientBanner onlineCB;
	private ConvenientBanner underCB;
	private ConvenientBanner appointCB;

	private RecyclerView underLineRV;
	private RecyclerView onLineRV;
	private RecyclerView onLineGuessRV;
	private RecommendRecyclerView groupRV;
	private RecommendRecyclerView appointRV;

	private RecyclerView onLineCategoryRV;
	private LinearLayout onlineGuessLL;
	private RelativeLayout underMoreRL;
	private RelativeLayout onlineMoreRL;
	private FlexibleScrollView underStoreSV;
	private FlexibleScrollView onlineStoreSV;
	private FlexibleScrollView groupSV;
	private FlexibleScrollView appointSV;

	/**
	 * These views act as loading, empty and error views. All four share the id android.R.id.empty,
	 * so onClick handles a tap on any of them in the same way.
	 */
	private LoadingView underLoadingView;
	private LoadingView onlineLoadingView;
	private LoadingView groupLoadingView;
	private LoadingView appointLoadingView;

	/**
	 * A single pull-to-refresh wraps the whole pager. Its enabled state is switched per page and,
	 * on page 0, by the app bar offset.
	 */
	private NoHorizontalSwipeRefreshLayout refreshLayout;

	/**
	 * Request-type tags. Each NetResponseListener stores one, and onSuccess, onFinish and onError
	 * branch on it. The four *_PIC values are also the argument getImgData takes.
	 */
	private final int REQUEST_TYPE_ONLINE = 0;
	private final int REQUEST_TYPE_UNDERLINE = 1;
	private final int REQUEST_TYPE_CATEGORY = 2;
	private final int REQUEST_TYPE_ONLINE_GUESS = 3;
	private final int REQUEST_TYPE_ONLINE_PIC = 4;
	private final int REQUEST_TYPE_UNDER_PIC = 5;
	private final int REQUEST_TYPE_GROUP = 6;
	private final int REQUEST_TYPE_GROUP_PIC = 7;
	private final int REQUEST_TYPE_APPOINT = 8;
	private final int REQUEST_TYPE_APPOINT_PIC = 9;

	/**
	 * Shared by every paged list. True resets the list's start offset to 0 and makes the response
	 * replace the list; the scroll listeners set it to false so the next page is appended.
	 * Each response listener copies it when its request is built, and onSuccess reads that copy.
	 */
	private boolean needRefresh = true;

	/**
	 * Totals taken from each response's "total" field. The scroll listeners compare the loaded
	 * list size against them to decide whether another page exists.
	 */
	private int under_total_size = 0;
	private int online_total_size = 0;
	private int group_total_size = 0;
    private int appoint_total_size = 0;
	
	/**
	 * Both are sent with the under-line request, and category is added only when sortCategory is
	 * 5. Each sort-menu choice overwrites both, and the collect button sets sortCategory to 6.
	 */
	private int sortCategory = 0;
	private int category = -1;

	private StoreOnLineRecyclerViewAdapter OnLineRVAdapter;
	private StoreUnderLineRecyclerViewAdapter UnderLineRVAdapter;
	private ShopClsRecyclerViewAdapter CategoryRVAdapter;
	private GuessRVAdapter guessRVAdapter;
	private GroupRVAdapter groupRVAdapter;
    private StoreAppointRVAdapter storeAppointRVAdapter;

	private TextView categoryTV;
	private TextView generalTV;

	/**
	 * Built once and reused. Each click overwrites the same extra keys before starting the
	 * activity, so every launch carries the clicked item's values.
	 */
	private Intent turnToDetail;
	private Intent turnToSearch;
	private Intent turnToCategory;
	private Intent turnVenueDetail;

	/**
	 * App bar of the under-line page. Its tag holds the last vertical offset, which onPageSelected
	 * replays on return to page 0.
	 */
	private AppBarLayout underAB;

	private List<GroupOnline> groupOnlines = new ArrayList<GroupOnline>(); // 团购
	/**
	 * Row count of the latest group page. onFinish uses it with the group start offset to find
	 * which items changed.
	 */
	private int groupCurLength;

    private List<AppointOnline> appointOnlines = new ArrayList<AppointOnline>(); // 预约

	private List<String> groupImages = new ArrayList<>(); // 团购图片
    private List<String> appointImages = new ArrayList<>(); // 预约图片

	private List<String> onlineImages = new ArrayList<String>(); // 线上广告图片列表
	private List<String> underImages = new ArrayList<String>(); // 线下广告图片列表

	/**
	 * One map is reused by every request builder. Each builder clears it first, so keys from the
	 * previous request are not sent again.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

	/**
	 * The same list object is given to the online adapter. onSuccess refills it in place rather
	 * than replacing it.
	 */
	private List<StoreRecommend> storeRecommends = new ArrayList<StoreRecommend>(); // 店铺推荐对象列表

	/**
	 * Handed to both the category adapter and the sort popup. onSuccess refills this same object,
	 * so both keep showing current categories.
	 */
	private List<CategoryShop> categories = new ArrayList<CategoryShop>(); // 分类对象列表
	/**
	 * Scratch list shared by all four picture responses. It is cleared and refilled before its
	 * URLs are copied into the page's own image list.
	 */
	private List<Ads> netImages = new ArrayList<Ads>(); // 返回广告图片列表

	/**
	 * Set by onLocationFinish and read by the appoint, guess and under-line requests. Until the
	 * first location arrives both are 0.0.
	 */
	private double latitude; // 坐标纬度
	private double longitude; // 坐标经度

	/**
	 * Set to true by the sort and collect actions so the next request shows the loading dialog.
	 * The first onFinish or onError that dismisses the dialog clears it.
	 */
	private boolean needWaiting = false;

	/**
	 * Created only when the first category response succeeds. While it is null, taps on the sort
	 * and category labels do nothing.
	 */
	private StoreSortPopupWindow storeSortPopupWindow;

	private List<Store> storeUnderLines = new ArrayList<Store>(); // 线下店铺列表
	/**
	 * underCurLength and guessCurLength hold the row count of the latest page. onFinish subtracts
	 * them from the start offsets to find the newly added range.
	 */
	private int underCurLength;
	private int guessCurLength;

	private List<Store> storeGuess = new ArrayList<Store>(); // 猜你喜欢店铺列表


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_store, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The steps must stay in this order. initLoadAction and autoRefresh use views that
		// initView looks up. The location listener must be registered before autoRefresh so the
		// first location result reaches onLocationFinish.
		super.onViewCreated(view, savedInstanceState);
		// Initialize the base UI component.
		initView(view);
		// Setup the scrollView load more data listener.
		initLoadAction();
		// Setup the location listener.
		setOnLocationFinishListener(this);
		// Auto to refresh the page.
		refreshLayout.autoRefresh();
	}

	private void initView (View view) {
		refreshLayout = (NoHorizontalSwipeRefreshLayout) view.findViewById(R.id.under_refresh_layout);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_theme));
		// The spinner comes to rest 150 pixels from the top of the layout, without scaling.
		refreshLayout.setProgressViewEndTarget(false, 150);

		mImageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of four. Empty or failed URIs show the same
		// placeholder image.
		mImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				.showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();

		loadingDialog = new LoadingDialog(getActivity());

		locationTV = (TextView) view.findViewById(R.id.tv_location);

		storePager = (ViewPager) view.findViewById(R.id.vp_store);

		// Page views are inflated without a parent. The pager adapter adds them when each page is
		// instantiated.
		onlineView = LayoutInflater.from(getActivity()).inflate(R.layout.view_store_online, null);
		underlineView = LayoutInflater.from(getActivity()).inflate(R.layout.view_store_underline, null);
		groupView = LayoutInflater.from(getActivity()).inflate(R.layout.view_store_group, null);
		appointView = LayoutInflater.from(getActivity()).inflate(R.layout.view_store_appointment, null);
		onlineGuessLL = (LinearLayout) onlineView.findViewById(R.id.ll_online_guess_store);

		viewList.add(underlineView);
		viewList.add(onlineView);
		viewList.add(appointView);
		viewList.add(groupView);

		appointSV = (FlexibleScrollView) appointView.findViewById(R.id.fsv_appoint);
		appointSV.setCanPullDown(false);
		appointRV = (RecommendRecyclerView) appointView.findViewById(R.id.rv_appoint);
		appointCB = (ConvenientBanner) appointView.findViewById(R.id.cb_appoint);
		appointLoadingView = (LoadingView) appointView.findViewById(android.R.id.empty);
		appointLoadingView.setOnClickListener(this);
		// Span count 1 gives a plain vertical list; the category grid below is horizontal.
		appointRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
		// The adapter wraps appointOnlines itself, so filling that list in onSuccess and notifying
		// in onFinish is all a reload needs.
		storeAppointRVAdapter =new StoreAppointRVAdapter(getActivity(),appointOnlines,mImageLoader,mImageOptions);
		appointRV.setAdapter(storeAppointRVAdapter);
		turnVenueDetail = new Intent(getActivity(), VenueAppointActivity.class);
		turnVenueDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Copies the tapped appointment's id, name, coordinates, phone, address and info into the
		// reused intent before launching it.
		storeAppointRVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View itemView, Object item, int position) {
				AppointOnline appointOnline = (AppointOnline) item;
				turnVenueDetail.putExtra("storeId",appointOnline.getStoreId());
				turnVenueDetail.putExtra("storeName",appointOnline.getName());
				turnVenueDetail.putExtra("lan",appointOnline.getLan());
				turnVenueDetail.putExtra("lon",appointOnline.getLon());
				turnVenueDetail.putExtra("phone",appointOnline.getPhone());
				turnVenueDetail.putExtra("address",appointOnline.getAddress());
				turnVenueDetail.putExtra("info",appointOnline.getInfo());
				startActivity(turnVenueDetail);
			}
		});

		groupSV = (FlexibleScrollView) groupView.findViewById(R.id.fsv_group);
		groupSV.setCanPullDown(false);
		groupCB = (ConvenientBanner) groupView.findViewById(R.id.cb_group);
		groupRV = (RecommendRecyclerView) groupView.findViewById(R.id.rv_group);
		groupLoadingView = (LoadingView) groupView.findViewById(android.R.id.empty);
		groupLoadingView.setOnClickListener(this);

		// Two-column vertical staggered grid. Auto-measure lets the layout manager measure its own
		// height inside the group scroll view.
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		manager.setAutoMeasureEnabled(true);
		groupRV.setLayoutManager(manager);
		groupRVAdapter = new GroupRVAdapter(getActivity(), groupOnlines);
		groupRVAdapter.setHasStableIds(true);
		groupRV.setAdapter(groupRVAdapter);

		storePagerAdapter = new BaseViewPagerAdapter(viewList);
		storePager.setAdapter(storePagerAdapter);
		// The first argument, true, draws pages in reverse order while the zoom-out transform
		// runs.
		storePager.setPageTransformer(true, new ZoomOutPageTransformer());

		onLineRV = (RecommendRecyclerView) onlineView.findViewById(R.id.rv_online_store);
		onlineLoadingView = (LoadingView) onlineView.findViewById(android.R.id.empty);
		onlineLoadingView.setOnClickListener(this);

		underLineRV = (RecyclerView) underlineView.findViewById(R.id.rv_outline_store);
		underLoadingView = (LoadingView) underlineView.findViewById(android.R.id.empty);
		underLoadingView.setOnClickListener(this);

		onLineRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
		OnLineRVAdapter = new StoreOnLineRecyclerViewAdapter(getActivity(), storeRecommends, mImageLoader,
				mImageOptions);
		onLineRV.setAdapter(OnLineRVAdapter);

		underLineRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
		UnderLineRVAdapter = new StoreUnderLineRecyclerViewAdapter(getActivity(), storeUnderLines, mImageLoader,
				mImageOptions);
		underLineRV.setAdapter(UnderLineRVAdapter);

		onLineGuessRV = (RecommendRecyclerView) onlineView.findViewById(R.id.rv_online_guess_store);
		onLineGuessRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
		guessRVAdapter = new GuessRVAdapter(getActivity(), storeGuess, mImageLoader,
				mImageOptions);
		onLineGuessRV.setAdapter(guessRVAdapter);

		onLineCategoryRV = (RecyclerView) onlineView.findViewById(R.id.rv_online_store_category);
		// A single horizontal row of category items.
		onLineCategoryRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
		CategoryRVAdapter = new ShopClsRecyclerViewAdapter(getActivity(), categories);
		onLineCategoryRV.setAdapter(CategoryRVAdapter);

		titleRG = (RadioGroup) view.findViewById(R.id.rg_store_title);
		onLineRB = (RadioButton) view.findViewById(R.id.rb_store_online);
		groupRB = (RadioButton) view.findViewById(R.id.rb_store_group);
		appointRB = (RadioButton) view.findViewById(R.id.rb_store_appoint);
		underLineRB = (RadioButton) view.findViewById(R.id.rb_store_underline);
		// This is checked before the group's listener is attached below. It therefore only marks
		// the under-line button and does not move the pager, which already starts on page 0.
		underLineRB.setChecked(true);

		onlineCB = (ConvenientBanner) onlineView.findViewById(R.id.cb_online_top);
		underCB = (ConvenientBanner) underlineView.findViewById(R.id.cb_underline);

		underStoreSV = (FlexibleScrollView) underlineView.findViewById(R.id.lsv_under_line);
		underStoreSV.setCanPullDown(false);
		onlineStoreSV = (FlexibleScrollView) onlineView.findViewById(R.id.lsv_on_line);
		onlineStoreSV.setCanPullDown(false);

		underMoreRL = (RelativeLayout) underlineView.findViewById(R.id.rl_load_more);
		onlineMoreRL = (RelativeLayout) onlineView.findViewById(R.id.rl_online_load_more);

		searchTV = (TextView) view.findViewById(R.id.tv_store_search);
		turnToSearch = new Intent(getActivity(), SearchActivity.class);
		searchTV.setOnClickListener(this);

		generalTV = (TextView) underlineView.findViewById(R.id.tv_general);
		generalTV.setOnClickListener(this);

		categoryTV = (TextView) underlineView.findViewById(R.id.tv_category);
		categoryTV.setOnClickListener(this);

		collectRB = (RadioButton) underlineView.findViewById(R.id.rb_collect);
		// Acts only when the button becomes checked. Unchecking it, as onItemSelect does, sends
		// nothing. When checked, it resets both dropdown labels to their defaults, sets
		// sortCategory 6 and reloads the under-line list from offset 0 with the dialog.
		collectRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					generalTV.setTextColor(getContext().getResources().getColor(R.color.font_color_222222));
					generalTV.setText("排序");

					categoryTV.setTextColor(getContext().getResources().getColor(R.color.font_color_222222));
					categoryTV.setText("分类");

					needWaiting = true;
					needRefresh = true;
					sortCategory = 6;
					getUnderStoreData();
				}
			}
		});

		// Casts the host activity, so this fragment must be hosted by MainTabActivity for
		// under-line item taps to work.
		UnderLineRVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			public void onItemClick(View view, Object obj, int position) {
				Store store = (Store) obj;
				((MainTabActivity) getActivity()).showUnderLineDetail(store.getLan(), store.getLon(),
						store.getStoreId());
			}
		});

		// Maps each title button to its pager index. The getCurrentItem check skips setCurrentItem
		// when the pager is already there, for example when onPageSelected itself checked the
		// button.
		titleRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
					case R.id.rb_store_appoint:
						if (storePager.getCurrentItem() != 2) {
							storePager.setCurrentItem(2);
						}
						break;
					case R.id.rb_store_group:
						if (storePager.getCurrentItem() != 3) {
							storePager.setCurrentItem(3);
						}
						break;
					case R.id.rb_store_online:
						if (storePager.getCurrentItem() != 1) {
							storePager.setCurrentItem(1);
						}
						break;
					case R.id.rb_store_underline:
						if (storePager.getCurrentItem() != 0) {
							storePager.setCurrentItem(0);
						}
						break;
					default:
						break;
				}
			}
		});

		storePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						// The tag holds an Integer from setTag. toString and Integer.valueOf turn
						// it back into an int. For example, a stored -300 disables refresh and a
						// stored 0 enables it.
						onOffsetChanged(underAB, Integer.valueOf(underAB.getTag().toString()));
						underLineRB.setChecked(true);
						break;
					case 1:
						refreshLayout.setEnabled(true);
						onLineRB.setChecked(true);
						if (storeRecommends.size() == 0) {
							storePager.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshData();
								}
							}, 200L);
						}
						break;
					case 2:
						refreshLayout.setEnabled(true);
						appointRB.setChecked(true);
						refreshData();
						break;
					case 3:
						refreshLayout.setEnabled(true);
						groupRB.setChecked(true);
						if (groupOnlines.size() == 0) {
							storePager.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshData();
								}
							}, 200L);
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Recommended online stores open the detail screen with their coordinates and store id.
		turnToDetail = new Intent(getActivity(), ShopDetailActivity.class);
		OnLineRVAdapter.setOnRecommendItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View itemView, Object item, int position) {
				StoreRecommend storeRecommend = (StoreRecommend) item;
				turnToDetail.putExtra("lon", storeRecommend.getLon());
				turnToDetail.putExtra("lan", storeRecommend.getLan());
				turnToDetail.putExtra("storeId", storeRecommend.getStoreId());
				startActivity(turnToDetail);
			}
		});

		turnToCategory = new Intent(getActivity(), ShopClassActivity.class);
		// Category taps open the category screen with only the category id.
		CategoryRVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View itemView, Object item, int position) {
				CategoryShop category = (CategoryShop) item;
				turnToCategory.putExtra("categoryId", category.getCategoryId());
				startActivity(turnToCategory);
			}
		});

		underAB = (AppBarLayout) underlineView.findViewById(R.id.ab_store_underline);
		underAB.addOnOffsetChangedListener(this);
		// The tag must exist before page 0 is selected again. onPageSelected calls toString on it,
		// and a null tag would throw.
		underAB.setTag(0);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only starts locating. Data loads when onLocationFinish fires, and the spinner is
				// stopped in onFinish or onError.
				refreshLayout.setRefreshing(true);
				doLocation(locationTV);
			}
		});

	}


	@Override
	public void onResume() {
		super.onResume();
		// Only the online banner auto-turns, every 5000 ms, and only while the fragment is
		// resumed.
		onlineCB.startTurning(5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		onlineCB.stopTurning();
	}

	@Override
	public void onLocationFinish(double latitude, double longitude) {
		// Stores the coordinates before refreshData so the requests it builds carry the new
		// position.
		this.latitude = latitude;
		this.longitude = longitude;
		refreshData();
	}

	private void refreshData() {
		// Set first so every listener created by the calls below captures true, and every paged
		// request resets its offset to 0. Categories are requested only while none are loaded.
		// Then come the current page's banner and list. For example, on page 1 three requests go
		// out: picture type 4, the online stores and the guess list.
		needRefresh = true;
		if (categories.size() == 0) getCategoryData();
		if (storePager.getCurrentItem() == 0) {
			getImgData(REQUEST_TYPE_UNDER_PIC);
			getUnderStoreData();
		} else if (storePager.getCurrentItem() == 1) {
			getImgData(REQUEST_TYPE_ONLINE_PIC);
			getOnlineStoreData();
			getOnlineGuessStoreData();
		} else if (storePager.getCurrentItem() == 2) {
			getImgData(REQUEST_TYPE_APPOINT_PIC);
			getAppointData();
		} else if (storePager.getCurrentItem() == 3) {
			getImgData(REQUEST_TYPE_GROUP_PIC);
			getGroupData();
		}
	}

	private void getAppointData() {
		// Sends only the coordinates, with no start or limit. Each appoint response therefore
		// replaces the whole list.
		params.clear();
		params.put("lan",latitude);
		params.put("lon",longitude);
        String url = AppConfig.NetWork.URI_SHOP_APPOINT;
		NetResponseListener responseListener = new NetResponseListener(REQUEST_TYPE_APPOINT);
		Netroid.addRequest(new JsonObjectPostRequest(url, params, responseListener));
	}

	private void getGroupData() {
		// When refreshing, the group offset returns to 0. Start and limit are sent as numbers
		// here, while the guess and under-line requests send them as strings.
		if (needRefresh) {
			mGroupStart = 0;
		}
		params.clear();
		params.put("searchContent", "");
		params.put("start", mGroupStart);
		params.put("limit", mLimit);
		String url = AppConfig.NetWork.URI_GROUP_LIST;
		NetResponseListener responseListener = new NetResponseListener(REQUEST_TYPE_GROUP);
		Netroid.addRequest(new JsonObjectPostRequest(url, params, responseListener));
	}

	private void getOnlineStoreData() {
		params.clear();
		// Reads the user id from UserInfo's shared instance. No location is sent for this list.
		params.put("userId", UserInfo.getUserInfo().getUserId());
		String url = AppConfig.NetWork.URI_SHOP_ONLINE;
		NetResponseListener responseListener = new NetResponseListener(REQUEST_TYPE_ONLINE);
		Netroid.addRequest(new JsonObjectPostRequest(url, params, responseListener));
	}

	private void getOnlineGuessStoreData() {
		// Same offset reset as the other paged lists. With refresh off, the request asks for the
		// page starting at the number of rows already received.
		if (needRefresh) {
			mOnGuessStart = 0;
		}
		params.clear();
		params.put("lan",latitude);
		params.put("lon",longitude);
		params.put("start", "" + mOnGuessStart);
		params.put("limit", "" + mLimit);
		String url = AppConfig.NetWork.URI_SHOP_GUESS_ONLINE;
		NetResponseListener responseListener = new NetResponseListener(REQUEST_TYPE_ONLINE_GUESS);
		Netroid.addRequest(new JsonObjectPostRequest(url, params, responseListener));
	}

	private void getUnderStoreData() {
		// The offset restarts at 0 only on refresh. For example, with sortCategory 5 and category
		// 3, the body carries both keys. With any other sort value, category is left out.
		if (needRefresh) {
			mUnderLineStart = 0;
		}
		params.clear();
		params.put("lan",latitude);
		params.put("lon",longitude);
		params.put("sortCategory", sortCategory);
		params.put("userId",UserInfo.getUserInfo().getUserId());
		if (sortCategory == 5) {
			params.put("category", category);
		}
		params.put("start", "" + mUnderLineStart);
		params.put("limit", "" + mLimit);
		String url = AppConfig.NetWork.URI_SHOP_UNDERLINE;
		NetResponseListener responseListener = new NetResponseListener(REQUEST_TYPE_UNDERLINE);
		Netroid.addRequest(new JsonObjectPostRequest(url, params, responseListener));
	}

	private void getCategoryData() {
		String url = AppConfig.NetWork.URI_CLASS_SHOP;
		NetResponseListener responseListener = new NetResponseListener(REQUEST_TYPE_CATEGORY);
		// The category request sends no body parameters.
		Netroid.addRequest(new JsonObjectPostRequest(url, null, responseListener));
	}


	@Override
	public void onClick(View view) {
		// The sort label opens popup index 0 and the category label index 1; both need the popup
		// to exist. A tap on any loading view reruns location, which reloads the current page.
		switch (view.getId()) {
			case R.id.tv_store_search:
				startActivity(turnToSearch);
				break;
			case R.id.tv_general:
				if (storeSortPopupWindow != null) {
					storeSortPopupWindow.show(0, (TextView) view);
				}
				break;
			case R.id.tv_category:
				if (storeSortPopupWindow == null) return;
				storeSortPopupWindow.show(1, (TextView) view);
				break;
			case android.R.id.empty:
				doLocation(locationTV);
				break;
			default:
				break;
		}
	}


	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Reacts only to the under-line app bar while page 0 is showing. The offset is saved in
		// the tag, and pull-to-refresh is enabled only at offset 0, when the app bar is fully
		// expanded.
		if (appBarLayout.getId() == R.id.ab_store_underline && storePager.getCurrentItem() == 0) {
			underAB.setTag(verticalOffset);
			if (verticalOffset == 0) {
				refreshLayout.setEnabled(true);
			} else {
				refreshLayout.setEnabled(false);
			}
		}
	}

	private void getImgData(int type) {
		// Each picture type sends its own fixed category value to the same picture URL. The
		// listener keeps the type so onSuccess knows which banner to fill.
		params.clear();
		if (type == REQUEST_TYPE_ONLINE_PIC) {
			params.put("category", 1);
		} else if (type == REQUEST_TYPE_UNDER_PIC) {
			params.put("category", 2);
		} else if (type == REQUEST_TYPE_GROUP_PIC) {
			params.put("category", 5);
		} else if (type == REQUEST_TYPE_APPOINT_PIC) {
			params.put("category", 6);
		}
		String url = AppConfig.NetWork.URI_PIC;
		NetResponseListener responseListener = new NetResponseListener(type);
		Netroid.addRequest(new JsonObjectPostRequest(url, params, responseListener));
	}

	@Override
	public void onItemSelect(StoreSort item, TextView textView) {
		// Highlights the chosen label, resets the other label and unchecks collect, which sends
		// nothing on uncheck. It then copies the item's category and sort value and reloads the
		// under-line list from offset 0 with the dialog.
		textView.setText(item.getName());
		textView.setTextColor(getContext().getResources().getColor(R.color.color_theme));
		if (textView.getId() == R.id.tv_general) {
			categoryTV.setTextColor(getContext().getResources().getColor(R.color.font_color_222222));
			categoryTV.setText("分类");
			collectRB.setChecked(false);
		}
		if (textView.getId() == R.id.tv_category) {
			generalTV.setTextColor(getContext().getResources().getColor(R.color.font_color_222222));
			generalTV.setText("排序");
			collectRB.setChecked(false);
		}
		category = item.getCategory();
		sortCategory = item.getValue();
		needWaiting = true;
		needRefresh = true;
		getUnderStoreData();
	}

	private void initLoadAction() {
		// Each listener loads another page only while fewer rows are loaded than the last reported
		// total. For example, with 20 loaded and a total of 25, the next request asks from start
		// 20. With 25 loaded, the scroll view is stopped instead.
		underStoreSV.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStop() {}

			@Override
			public void onScrollMove(Boolean isLoad) {
				if (isLoad) {
					if (storeUnderLines.size() < under_total_size) {
						underMoreRL.setVisibility(View.VISIBLE);
						// Cleared before the request is built so its listener captures false and
						// appends rows. The flag stays false until refreshData or a sort or
						// collect action sets it again.
						needRefresh = false;
						getUnderStoreData();
					} else {
						underStoreSV.stop();
					}
				}
			}

			@Override
			public void onScrolling() {}
		});
		onlineStoreSV.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStop() {}

			@Override
			public void onScrollMove(Boolean isLoad) {
				if (isLoad) {
					if (storeGuess.size() < online_total_size) {
						onlineMoreRL.setVisibility(View.VISIBLE);
						needRefresh = false;
						getOnlineGuessStoreData();
					} else {
						onlineStoreSV.stop();
					}
				}
			}

			@Override
			public void onScrolling() {}
		});
		groupSV.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStop() {}

			@Override
			public void onScrollMove(Boolean isLoad) {
				if (isLoad) {
					if (groupOnlines.size() < group_total_size) {
						needRefresh = false;
						getGroupData();
					} else {
						groupSV.stop();
					}
				}
			}

			@Override
			public void onScrolling() {}
		});
		appointSV.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStop() {}

			@Override
			public void onScrollMove(Boolean isLoad) {
				if (isLoad) {
					// Compares against appoint_total_size, but getAppointData sends no offset, so
					// each such load replaces the whole list.
					if (appointOnlines.size() < appoint_total_size) {
						needRefresh = false;
						getAppointData();
					} else {
						appointSV.stop();
					}
				}
			}

			@Override
			public void onScrolling() {}
		});
	}

	private int getRecyclerViewWidth() {
		// Screen width in pixels minus 65; a 1080-pixel-wide screen gives 1015. The result is
		// applied to every group item after each group page.
		return getActivity().getResources().getDisplayMetrics().widthPixels - 65;
	}

	// 设置添加屏幕的背景透明度
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the host activity's whole window. 1.0 is fully opaque and smaller
		// values make it more transparent.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * One instance per request. It holds the request type, plus the refresh flag as it stood when
	 * the request was built, and routes the response to the matching lists and views.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private int request_type;
		/**
		 * A later change to needRefresh, such as a scroll load started while this request is still
		 * pending, does not alter how this response is merged.
		 */
		private final boolean refresh = needRefresh;

		public NetResponseListener(int request_type) {
			this.request_type = request_type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only if a sort or collect action asked for it and the fragment
			// is not being removed.
			if (!isRemoving() && needWaiting) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject jObj) {
			try {
				// Any JSONException from a missing or mistyped field is printed and ends this
				// method. Lists updated before the throw keep their changes.
				if (request_type == REQUEST_TYPE_CATEGORY) {
					boolean success = jObj.getBoolean("success");
					// Categories are replaced only on success. The popup is created on the first
					// success and keeps using the same list on later refreshes.
					if (success) {
						categories.clear();
						JSONArray jsonArray = jObj.getJSONArray("data");
						categories.addAll(JsonUtil.toBeanList(jsonArray, CategoryShop.class));
						if (storeSortPopupWindow == null) {
							storeSortPopupWindow = new StoreSortPopupWindow(getActivity(), categories);
							storeSortPopupWindow.setOnItemSelectListener(StoreFragment.this);
						}
					}
				} else if (request_type == REQUEST_TYPE_ONLINE) {
					boolean success = jObj.getBoolean("success");
					if (success) {
						storeRecommends.clear();
						storeRecommends.addAll(JsonUtil.toBeanList(
								jObj.getJSONObject("data").getJSONArray("storeChoiceness"),
								StoreRecommend.class));
					}
				} else if (request_type == REQUEST_TYPE_UNDERLINE) {
					// Trace with a total of 25 and pages of 10. On refresh the list is cleared, 10
					// rows are added and start goes from 0 to 10. The next scroll appends 10 more
					// and start becomes 20. A page with no rows leaves the list unchanged unless
					// total is 0.
					under_total_size = jObj.getInt("total");
					if (refresh) {
						storeUnderLines.clear();
					}
					underCurLength = jObj.getJSONArray("rows").length();
					if (underCurLength > 0) {
						mUnderLineStart += underCurLength;
						storeUnderLines.addAll(JsonUtil.toBeanList(jObj.getJSONArray("rows"), Store.class));
					} else if (jObj.getInt("total") == 0) {
						storeUnderLines.clear();
					}
				} else if (request_type == REQUEST_TYPE_ONLINE_GUESS) {
					online_total_size = jObj.getInt("total");
					if (refresh) {
						storeGuess.clear();
					}
					guessCurLength = jObj.getJSONArray("rows").length();
					if (guessCurLength > 0) {
						mOnGuessStart += guessCurLength;
						storeGuess.addAll(JsonUtil.toBeanList(jObj.getJSONArray("rows"), Store.class));
					} else if (jObj.getInt("total") == 0) {
						storeGuess.clear();
					}
				} else if (request_type == REQUEST_TYPE_ONLINE_PIC) {
					netImages.clear();
					netImages.addAll(JsonUtil.toBeanList(jObj.getJSONArray("data"), Ads.class));
					// URLs are replaced only when the response has ads, so an empty response keeps
					// the previous banner images. setPages runs either way.
					if (netImages.size() > 0) {
						onlineImages.clear();
						Iterator iterator = netImages.iterator();
						while (iterator.hasNext()) {
							onlineImages.add(((Ads) iterator.next()).getResUrl());
						}
					}
					onlineCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, onlineImages);
				} else if (request_type == REQUEST_TYPE_UNDER_PIC) {
					netImages.clear();
					netImages.addAll(JsonUtil.toBeanList(jObj.getJSONArray("data"), Ads.class));
					if (netImages.size() > 0) {
						underImages.clear();
						Iterator iterator = netImages.iterator();
						while (iterator.hasNext()) {
							underImages.add(((Ads) iterator.next()).getResUrl());
						}
					}
					underCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, underImages);
				} else if (request_type == REQUEST_TYPE_GROUP_PIC) {
					netImages.clear();
					netImages.addAll(JsonUtil.toBeanList(jObj.getJSONArray("data"), Ads.class));
					if (netImages.size() > 0) {
						groupImages.clear();
						Iterator iterator = netImages.iterator();
						while (iterator.hasNext()) {
							groupImages.add(((Ads) iterator.next()).getResUrl());
						}
					}
					groupCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, groupImages);
				} else if (request_type == REQUEST_TYPE_GROUP) {
					// Group rows are cleared before total is read. After each page, the width is
					// set on every group item, including items from earlier pages.
					if (refresh) {
						groupOnlines.clear();
					}
					group_total_size = jObj.getInt("total");
					groupCurLength = jObj.getJSONArray("rows").length();
					if (groupCurLength > 0) {
						mGroupStart += groupCurLength;
						groupOnlines.addAll(JsonUtil.toBeanList(jObj.getJSONArray("rows"), GroupOnline.class));
						for (GroupOnline groupOnline : groupOnlines) {
							groupOnline.setRecyclerViewWidth(getRecyclerViewWidth());
						}
					} else if (jObj.getInt("total") == 0) {
						groupOnlines.clear();
					}
				} else if (request_type == REQUEST_TYPE_APPOINT_PIC) {
                    netImages.clear();
                    netImages.addAll(JsonUtil.toBeanList(jObj.getJSONArray("data"), Ads.class));
                    if (netImages.size() > 0) {
                        appointImages.clear();
                        Iterator iterator = netImages.iterator();
                        while (iterator.hasNext()) {
                            appointImages.add(((Ads) iterator.next()).getResUrl());
                        }
                    }
                    appointCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, appointImages);
                }else if (request_type == REQUEST_TYPE_APPOINT) {
                    // The appoint list is always replaced, whatever the captured refresh flag is.
                    appoint_total_size = jObj.getInt("total");
                    appointOnlines.clear();
                    appointOnlines.addAll(JsonUtil.toBeanList(jObj.getJSONArray("rows"), AppointOnline.class));
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// For the first page, start equals the page size, so the whole list is redrawn. Later
			// pages notify only the new range: for example, start 30 after a 10-row page notifies
			// items 20 to 29. With an empty list, the empty state replaces the scroll view.
			if (request_type == REQUEST_TYPE_UNDERLINE) {
				underStoreSV.stop();
				underMoreRL.setVisibility(View.INVISIBLE);
				if (mUnderLineStart == underCurLength) {
					UnderLineRVAdapter.notifyDataSetChanged();
				} else {
					UnderLineRVAdapter.notifyItemRangeChanged(mUnderLineStart - underCurLength, underCurLength);
				}
				if (storeUnderLines.size() <= 0) {
					underLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					underLoadingView.setVisibility(View.VISIBLE);
					underStoreSV.setVisibility(View.INVISIBLE);
				} else {
					// The loading view is reset to its loading state while hidden, so it starts in
					// that state the next time it is shown.
					underLoadingView.setLoadingState(LoadingView.STATE_LOADING);
					underLoadingView.setVisibility(View.INVISIBLE);
					underStoreSV.setVisibility(View.VISIBLE);
				}
			}
			if (request_type == REQUEST_TYPE_ONLINE) {
				// The online list is always fully redrawn because it has no paging. It shows the
				// empty state when the response left no recommendations.
				OnLineRVAdapter.notifyDataSetChanged();
				if (storeRecommends.size() <= 0) {
					onlineLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					onlineLoadingView.setVisibility(View.VISIBLE);
					onLineRV.setVisibility(View.INVISIBLE);
				} else {
					onlineLoadingView.setLoadingState(LoadingView.STATE_LOADING);
					onlineLoadingView.setVisibility(View.INVISIBLE);
					onLineRV.setVisibility(View.VISIBLE);
				}
			}
            if (request_type == REQUEST_TYPE_APPOINT) {
                storeAppointRVAdapter.notifyDataSetChanged();
                if (appointOnlines.size() <= 0) {
                    appointLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    appointLoadingView.setVisibility(View.VISIBLE);
                    appointRV.setVisibility(View.INVISIBLE);
                } else {
                    appointLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                    appointLoadingView.setVisibility(View.INVISIBLE);
                    appointRV.setVisibility(View.VISIBLE);
                }
            }
			if (request_type == REQUEST_TYPE_GROUP) {
				groupSV.stop();
				// Same first-page rule as the under-line list, using the group offset and the size
				// of the last group page.
				if (mGroupStart == groupCurLength) {
					groupRVAdapter.notifyDataSetChanged();
				} else {
					groupRVAdapter.notifyItemRangeChanged(mGroupStart - groupCurLength, groupCurLength);
				}
				if (groupOnlines.size() <= 0) {
					groupLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					groupLoadingView.setVisibility(View.VISIBLE);
					groupRV.setVisibility(View.INVISIBLE);
				} else {
					groupLoadingView.setLoadingState(LoadingView.STATE_LOADING);
					groupLoadingView.setVisibility(View.INVISIBLE);
					groupRV.setVisibility(View.VISIBLE);
				}
			}
			if (request_type == REQUEST_TYPE_ONLINE_GUESS) {
				onlineStoreSV.stop();
				onlineMoreRL.setVisibility(View.INVISIBLE);
				// Same range rule for the guess list. Only the guess section is hidden when the
				// list is empty; no empty view is shown.
				if (mOnGuessStart == guessCurLength) {
					guessRVAdapter.notifyDataSetChanged();
				} else {
					guessRVAdapter.notifyItemRangeChanged(mOnGuessStart - guessCurLength, guessCurLength);
				}
				if (storeGuess.size() == 0) {
					onlineGuessLL.setVisibility(View.INVISIBLE);
				} else {
					onlineGuessLL.setVisibility(View.VISIBLE);
				}
			}
			if (request_type == REQUEST_TYPE_CATEGORY) {
				CategoryRVAdapter.notifyDataSetChanged();
			}
			// The first finishing request dismisses the dialog and clears needWaiting. Later
			// listeners from the same batch skip this. The spinner is then stopped after every
			// finished request, even while other requests from the same refresh are still pending.
			if (!isRemoving() && needWaiting) {
				needWaiting = false;
				loadingDialog.dismiss();
			}
			// 数据加载完毕后，设置任务结束
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onError(NetroidError error) {
			// The dialog is dismissed as in onFinish. Timeouts and missing connections show the
			// no-network state on the failing list's loading view; any other error shows the
			// load-failed state. Picture, category and guess failures change no loading view.
			if (!isRemoving() && needWaiting) {
				needWaiting = false;
				loadingDialog.dismiss();
			}
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				if (request_type == REQUEST_TYPE_ONLINE) {
					onlineLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
				}
				if (request_type == REQUEST_TYPE_UNDERLINE) {
					underLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
				}
				if (request_type == REQUEST_TYPE_GROUP) {
					groupLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
				}
                if (request_type == REQUEST_TYPE_APPOINT) {
                    appointLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
                }
			} else {
				if (request_type == REQUEST_TYPE_ONLINE) {
					onlineLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
				if (request_type == REQUEST_TYPE_UNDERLINE) {
					underLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
				if (request_type == REQUEST_TYPE_GROUP) {
                    groupLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
                if (request_type == REQUEST_TYPE_APPOINT) {
                    appointLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
			}
			// Stops these three scroll views and the spinner whatever the failed request's type
			// was.
			underStoreSV.stop();
			onlineStoreSV.stop();
			groupSV.stop();
			refreshLayout.setRefreshing(false);
		}
	}
}
