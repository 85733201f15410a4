/*
 * Shows a store's pre-sale home page from one store-properties response. getLoadConfig supplies
 * the endpoint and storeId parameter for that load, and onLoadFinish receives the JSON, inflates
 * the layout, binds views in initView and hands the JSON to setData. setData parses store info,
 * ads, pre-sale goods, goods categories and next-day goods into field lists. It then splits the
 * ads by category into a top banner, a scrolling text line and a pre-sale image, and wires
 * adapters and click handlers that open detail screens. createView turns the category list into
 * ViewPager pages of ten icons, with one RadioButton indicator per page.
 */
package com.sydanix.icommunity.ui.shopping.prePurchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.corelib.widget.convenientbanner.listener.OnItemClickListener;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ListGoodsCategory;
import com.sydanix.icommunity.data.ListStoreAds;
import com.sydanix.icommunity.data.ListStorePresale;
import com.sydanix.icommunity.data.NextDayGoods;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.VerticalTextView;
import com.sydanix.icommunity.widget.adapter.BaseViewPagerAdapter;
import com.sydanix.icommunity.widget.adapter.NextDayModuleRecyclerViewAdapter;
import com.sydanix.icommunity.widget.adapter.PreSalesRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预购主页
 */
public class StoreMainActivity extends LoadingBaseActivity {
	// 请求参数
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();
	public static final String USERID = "userId";
	/**
	 * Read from the launching Intent in getLoadConfig and reused for the next-day request and the
	 * next-day adapter.
	 */
	private String storeId;
	private ImageView backIV;
	// 商家名
	private TextView storeTileTV;
	private TextView storeNameTV;
	// 顶部广告轮播
	private ConvenientBanner storeCB;
	// 当前商家广告集合
	private List<ListStoreAds> storeAdsList = new ArrayList<ListStoreAds>();
	// 当前商家预售商品列表
	private List<ListStorePresale> storePresaleList = new ArrayList<ListStorePresale>();
	// 当前商家商品分类列表
	private List<ListGoodsCategory> goodsCategoryList = new ArrayList<ListGoodsCategory>();
	// 次日达商品列表
	private List<NextDayGoods> nextDayGoodsList = new ArrayList<NextDayGoods>();
	// 图片Loader
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private PreSalesRecyclerViewAdapter preSalesRecyclerViewAdapter;
	private NextDayModuleRecyclerViewAdapter nextDayModuleRecyclerViewAdapter;
	private LoadingDialog loadingDialog;
	// 商品分类列表
	private ViewPager categoryVP;
	// 当前展示图片链接
	private List<String> adsImages = new ArrayList<String>();
	// 当前商家广告集合
	private List<ListStoreAds> topAdsList = new ArrayList<ListStoreAds>();
	// 当前商家预售广告集合
	private List<ListStoreAds> titleAdsList = new ArrayList<ListStoreAds>();
	// 当前商家预售文字集合
	private List<String> titles = new ArrayList<String>();
	// 当前商家头部预售活动广告集合
	private List<ListStoreAds> preSaleAdsList = new ArrayList<ListStoreAds>();
	private VerticalTextView bookingAdsTV;
	// 顶部预售活动广告
	private ImageView bookingAdsIV;
	/**
	 * Holds one indicator RadioButton per category page, so its child index equals the page index.
	 */
	private RadioGroup homeRG;
	private List<View> viewList = new ArrayList<View>();
	private BaseViewPagerAdapter viewPagerAdapter;
	/**
	 * Number of full ten-category pages built by createView; for 23 categories it is 2.
	 */
	private int vpSize;
	// 商品最后一页显示的数量（如果数量不足10，则需要适配）
	private int remainNum;
	private RecyclerView storeBookingRV;
	private RecyclerView nextDayModuleRV;
	/**
	 * Pixel width of one category cell, set in createView before any cell is built.
	 */
	private int menuWidth;
	/**
	 * Pixel height of each category row, set in createView before any cell is built.
	 */
	private int menuHeight;
	/**
	 * 商家信息
	 */
	private StoreInfo storeInfo;
	private JSONObject data;

	@Override
	protected LoadConfig getLoadConfig() {
		// The storeId extra is kept in a field because the next-day request and the adapter built
		// in setData reuse it.
		storeId = getIntent().getStringExtra("storeId");
		// params is a shared field, so it is cleared first to drop keys such as userId left by
		// getNaxeDayModuleData.
		params.clear();
		params.put("storeId", storeId);
		return new LoadConfig("", AppConfig.NetWork.URI_SHOP_PROPERTY, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject object)
			throws Exception {
		// Views exist only from here on, so initView must follow this call and come before
		// setData, which uses the views and image loader it assigns.
		setContentView(R.layout.activity_store_main);
		((ICApp) getApplicationContext()).allAct.add(this);
		initView();
		setData(object);
		// Starts the text ticker after setData has given it titleAdsList.
		bookingAdsTV.startAutoScroll();
		// 开始自动翻页
		if (!storeCB.isTurning()) {
			// The isTurning check keeps an already turning banner from being restarted; pages
			// advance every 5000 ms.
			storeCB.startTurning(5000);
		}
	}

	// 获取次日达模块
	private void getNaxeDayModuleData() {
		// Reuses the shared params map, replacing the storeId-only keys of the first load with
		// storeId plus the current user's id.
		params.clear();
		params.put("storeId", storeId);
		params.put("userId", UserInfo.getUserInfo().getUserId());
		// The request is queued through Netroid; its outcome arrives in NetResponseListener.
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_USER_NEXT_DAY_MODULE, params,
				new NetResponseListener()));
	}

	/**
	 * Callbacks for the next-day module request; a failure is reported as a toast chosen by the
	 * error type.
	 */
	public class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				response.getJSONObject("data").getJSONArray("goodsList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connectivity get the check-network message; any other
			// NetroidError gets the generic request-failed message.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(getApplicationContext(),
						R.string.warn_check_network);
			} else {
				ToastUtil.toast(getApplicationContext(),
						R.string.warn_request_fail);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	/**
	 * Parsing sits in try and all UI work in finally, so a JSONException part way through still
	 * builds the page from the lists filled before it. For example, a missing listGoodsCategory
	 * leaves the category pager empty while ads and pre-sale goods still show.
	 */
	public void setData(JSONObject object) {
		try {
			// These three lists are emptied before refilling so a repeated call does not duplicate
			// their entries.
			storeAdsList.clear();
			storePresaleList.clear();
			goodsCategoryList.clear();
			JSONObject jsonObject = object.getJSONObject("data");
			// 商家信息
			storeInfo = JsonUtil.toBean(jsonObject.getJSONObject("storeInfo"), StoreInfo.class);
			// 商家广告列表
			JSONArray listStoreAdsArray = jsonObject.getJSONArray("listStoreAds");
			storeAdsList.addAll(JsonUtil.toBeanList(listStoreAdsArray, ListStoreAds.class));
			// 商家商品预售列表
			JSONArray listStorePresaleArray = jsonObject.getJSONArray("listStorePresale");
			storePresaleList.addAll(JsonUtil.toBeanList(listStorePresaleArray, ListStorePresale.class));
			// 商家商品分类列表
			JSONArray listGoodsCategoryArray = jsonObject.getJSONArray("listGoodsCategory");
			goodsCategoryList.addAll(JsonUtil.toBeanList(listGoodsCategoryArray, ListGoodsCategory.class));
			// 次日达商品列表
			JSONArray nextDayGoodsArray = jsonObject.getJSONArray("nextDayGoodsList");
			nextDayGoodsList.addAll(JsonUtil.toBeanList(nextDayGoodsArray,
					NextDayGoods.class));
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			storeTileTV.setText(storeInfo.getName());
			// The split runs only when ads exist; with no ads the banner gets whatever adsImages
			// already holds, which is empty on first load.
			if (storeAdsList.size() > 0) {
				adsImages.clear();
				topAdsList.clear();
				titleAdsList.clear();
				preSaleAdsList.clear();
				// Each ad goes to a list by its category: 0 feeds the top banner, 1 the vertical
				// text line, 2 the pre-sale image. adsImages and topAdsList grow together, so
				// banner page n is topAdsList entry n; with categories [1, 0, 2, 0] the banner has
				// two pages, mapping to the second and fourth ads.
				for (int i = 0; i < storeAdsList.size(); i++) {
					if (storeAdsList.get(i).getCategory() == 0) {
						topAdsList.add(storeAdsList.get(i));
						adsImages.add(storeAdsList.get(i).getResUrl());
					}
					if (storeAdsList.get(i).getCategory() == 1) {
						titleAdsList.add(storeAdsList.get(i));
						titles.add(storeAdsList.get(i).getCategoryText());
					}
					if (storeAdsList.get(i).getCategory() == 2) {
						preSaleAdsList.add(storeAdsList.get(i));
					}
				}
			}
			// 初始化顶部广告
			storeCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, adsImages);
			// 设置事件
			storeCB.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					// position indexes topAdsList, which lines up with the adsImages given to
					// setPages. linkCategory 0 opens the pre-sale detail screen and 1 opens web
					// content.
					if (topAdsList.get(position) != null) {
						if (topAdsList.get(position).getLinkCategory() == 0) {
							// 跳转到商品详情界面
							Intent intent = new Intent(StoreMainActivity.this,
									PurchaseOrderDetailActivity.class);
							JSONObject jsonObject;
							try {
								// linkId holds a JSON object string whose presalesId field names
								// the pre-sale item; if it fails to parse, the exception is
								// printed and no screen opens.
								jsonObject = new JSONObject(topAdsList.get(position).getLinkId());
								intent.putExtra("presalesId", jsonObject.getString("presalesId"));
								Bundle bundle = new Bundle();
								// storeInfo is passed as a Serializable extra alongside
								// presalesId.
								bundle.putSerializable("storeInfo", storeInfo);
								intent.putExtras(bundle);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (topAdsList.get(position).getLinkCategory() == 1) {
							// 跳转到广告内容详情界面
							Intent intent = new Intent(StoreMainActivity.this,
									PreSalesWebActivity.class);
							// The ad's content string goes to PreSalesWebActivity as the
							// web_content extra.
							intent.putExtra("web_content", topAdsList
									.get(position).getContent());
							startActivity(intent);
						}
						if (topAdsList.get(position).getLinkCategory() == 2) {
						}
					}
				}
			});
			// 初始化商品分类模块
			createView(goodsCategoryList);
			// 设置广告文字动画效果
			bookingAdsTV.setTextList((ArrayList) titleAdsList);
			bookingAdsTV.setText(12, 2,
					getResources().getColor(R.color.color_666666));
			bookingAdsTV.setTextStillTime(3000);
			bookingAdsTV.setAnimTime(300);
			bookingAdsTV
					.setOnItemClickListener(new VerticalTextView.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							// The ticker was handed titleAdsList, so position indexes that list;
							// link handling follows the same rules as the top banner.
							if (titleAdsList.get(position) != null) {
								if (titleAdsList.get(position).getLinkCategory() == 0) {
									// 跳转到商品详情界面
									Intent intent = new Intent(StoreMainActivity.this,
											PurchaseOrderDetailActivity.class);
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(titleAdsList.get(position).getLinkId());
										intent.putExtra("presalesId",jsonObject.getString("presalesId"));
										Bundle bundle = new Bundle();
										bundle.putSerializable("storeInfo", storeInfo);
										intent.putExtras(bundle);
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (titleAdsList.get(position).getLinkCategory() == 1) {
									// 跳转到广告内容详情界面
									Intent intent = new Intent(StoreMainActivity.this,
											PreSalesWebActivity.class);
									intent.putExtra("web_content", titleAdsList.get(position)
											.getContent());
									startActivity(intent);
								}
								if (titleAdsList.get(position).getLinkCategory() == 2) {
								}
							}
						}
					});
			// Only the first category-2 ad is displayed; any later ones stay in preSaleAdsList
			// without being shown here.
			if (preSaleAdsList.size() > 0) {
				mImageLoader.displayImage(preSaleAdsList.get(0).getResUrl(),
						bookingAdsIV, mImageOptions);
			}

			// 设置商简介下的商家预售商款
			preSalesRecyclerViewAdapter = new PreSalesRecyclerViewAdapter(
					StoreMainActivity.this, storePresaleList, mImageLoader,
					mImageOptions);
			// A new adapter is created on each setData call instead of refreshing the previous
			// one.
			storeBookingRV.setAdapter(preSalesRecyclerViewAdapter);
			preSalesRecyclerViewAdapter
					.setOnRecommendItemClickListener(new OnRecyclerViewItemClickListener() {

						@Override
						public void onItemClick(View view, Object data, int position) {
							// Two bundles are merged into the same Intent extras, so the detail
							// screen receives the clicked storePresaleList item under presaleList
							// and storeInfo under its own key.
							Intent intent = new Intent(StoreMainActivity.this,
									PurchaseOrderDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("presaleList",
									storePresaleList.get(position));
							Bundle bundle2 = new Bundle();
							bundle2.putSerializable("storeInfo", storeInfo);
							intent.putExtras(bundle);
							intent.putExtras(bundle2);
							startActivity(intent);
						}
					});
			// 设置次日达模块
			nextDayModuleRecyclerViewAdapter = new NextDayModuleRecyclerViewAdapter(
					StoreMainActivity.this, nextDayGoodsList, storeId,
					storeInfo, mImageLoader);
			// The next-day adapter also gets storeId and storeInfo along with the goods list.
			nextDayModuleRV.setAdapter(nextDayModuleRecyclerViewAdapter);
		}
	}

	// 初始化变量
	private void initView() {
		// ImageLoader.getInstance returns the library's singleton; setData, getTextView and the
		// adapters all use it.
		mImageLoader = ImageLoader.getInstance();
		// Images are scaled to exactly the target size and decoded as RGB_565, two bytes per pixel
		// instead of four for ARGB_8888. They are cached in memory and on disk, and empty URLs and
		// failed loads both show ic_empty_img.
		mImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				.showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
		loadingDialog = new LoadingDialog(this);
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 商家名
		storeTileTV = (TextView) findViewById(R.id.store_title_tv);
		storeNameTV = (TextView) findViewById(R.id.booking_store_name_tv);
		storeCB = (ConvenientBanner) findViewById(R.id.cb_store_main);
		categoryVP = (ViewPager) findViewById(R.id.cetegory_vp);
		bookingAdsTV = (VerticalTextView) findViewById(R.id.booking_ads_tv);
		bookingAdsIV = (ImageView) findViewById(R.id.iv_booking_ads);
		homeRG = (RadioGroup) findViewById(R.id.rg_home_viewpager);
		// 商家商品预售
		storeBookingRV = (RecyclerView) findViewById(R.id.rv_store_booking);
		// A one-span vertical grid acts as a single-column list of pre-sale goods.
		storeBookingRV.setLayoutManager(new GridLayoutManager(this, 1,
				GridLayoutManager.VERTICAL, false));
		// 次日达模块
		nextDayModuleRV = (RecyclerView) findViewById(R.id.rv_next_day_module);
		// One span laid out horizontally gives a single scrolling row of next-day goods.
		nextDayModuleRV.setLayoutManager(new GridLayoutManager(this, 1,
				GridLayoutManager.HORIZONTAL, false));
	}

	@Override
	protected void onDestroy() {
		// Stops the ticker and banner timers so they do not keep running after the activity is
		// destroyed.
		super.onDestroy();
		// 停止文本动画
		bookingAdsTV.stopAutoScroll();
		// 停止自动翻页
		if (storeCB.isTurning()) {
			storeCB.stopTurning();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 实现自定义文本title进行自适应
	 * @param category
	 */
	private void createView(List<ListGoodsCategory> category) {
		// Clears pages and indicators first so a repeated call rebuilds from scratch instead of
		// appending.
		viewList.clear();
		homeRG.removeAllViews();
		homeRG.setVisibility(View.GONE);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Five cells share the screen width less 50dp; on a 1080 px screen at density 3 that is
		// (1080 - 150) / 5 = 186 px per cell.
		menuWidth = (int) (width - getResources().getDimension(R.dimen.distance_50dp)) / 5;
		// Two rows share the pager's measured height at this moment less 40dp; a 600 px pager at
		// density 3 gives (600 - 120) / 2 = 240 px per row.
		menuHeight = (int) ((categoryVP.getMeasuredHeight() - getResources().getDimension(R.dimen.distance_40dp)) / 2.0f);
		// 有几个完整页面
		vpSize = category.size() / 10;
		for (int j = 0; j < vpSize; j++) {
			// 每页绘制内容并添加到页面集合
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout topRow = new LinearLayout(this);
			topRow.setOrientation(LinearLayout.HORIZONTAL);
			topRow.setWeightSum(1f);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, menuHeight);
			topRow.setLayoutParams(params);
			LinearLayout bottomRow = new LinearLayout(this);
			bottomRow.setOrientation(LinearLayout.HORIZONTAL);
			bottomRow.setWeightSum(1f);
			LayoutParams params2 = new LayoutParams(
					LayoutParams.MATCH_PARENT, menuHeight);
			params2.topMargin = (int) getResources().getDimension(R.dimen.distance_10dp);
			bottomRow.setLayoutParams(params2);
			// One indicator is added per page, keeping RadioGroup child index equal to page index
			// for onPageSelected.
			getRadioButton(homeRG);
			// Page j covers categories j*10 to j*10+9, with offsets 0-4 in the top row and 5-9 in
			// the bottom, so page 1 holds categories 10-19.
			for (int i = 0; i < 10; i++) {
				// 先顶部添加，添加完了再添加底部
				if (i < 5) {
					getTextView(j * 10 + i, topRow);
				} else {
					getTextView(j * 10 + i, bottomRow);
				}
			}
			linearLayout.addView(topRow);
			linearLayout.addView(bottomRow);
			viewList.add(linearLayout);
		}
		// 余出商品分类如果不够一页时
		remainNum = category.size() - vpSize * 10;
		// A partial last page is built only when categories are left over; 10 or 20 categories
		// produce no extra page.
		if (remainNum > 0) {
			// 每页绘制内容并添加到页面集合
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout topRow = new LinearLayout(this);
			topRow.setOrientation(LinearLayout.HORIZONTAL);
			topRow.setWeightSum(1f);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, menuHeight);
			topRow.setLayoutParams(params);
			LinearLayout bottomRow = new LinearLayout(this);
			bottomRow.setOrientation(LinearLayout.HORIZONTAL);
			bottomRow.setWeightSum(1f);
			LayoutParams params2 = new LayoutParams(
					LayoutParams.MATCH_PARENT, menuHeight);
			params2.topMargin = (int) getResources().getDimension(R.dimen.distance_10dp);
			bottomRow.setLayoutParams(params2);
			getRadioButton(homeRG);
			// The top row fills first, so 7 leftovers give 5 cells on top and 2 below; with 3 the
			// bottom row is empty but keeps its height.
			for (int i = 0; i < remainNum; i++) {
				// 先顶部添加，添加完了再添加底部
				if (i < 5) {
					getTextView(vpSize * 10 + i, topRow);
				} else {
					getTextView(vpSize * 10 + i, bottomRow);
				}
			}
			linearLayout.addView(topRow);
			linearLayout.addView(bottomRow);
			viewList.add(linearLayout);
		}
		// 适配页面
		if (viewPagerAdapter == null) {
			// The adapter is created once and afterwards given the new page list through
			// setViewList.
			viewPagerAdapter = new BaseViewPagerAdapter(viewList);
		} else {
			viewPagerAdapter.setViewList(viewList);
		}
		categoryVP.setAdapter(viewPagerAdapter);
		viewPagerAdapter.notifyDataSetChanged();
		// 当大于一页时才显示页签
		if (category.size() > 10) {
			((RadioButton) homeRG.getChildAt(0)).setChecked(true);
			// Indicators show only with more than ten categories, that is more than one page, and
			// the first button is checked for page 0.
			homeRG.setVisibility(View.VISIBLE);
		} else {
			homeRG.setVisibility(View.GONE);
		}

		// 添加滑动监听
		categoryVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Checks the indicator whose child index equals the selected page, which relies on
			// getRadioButton having been called once per page in page order.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) homeRG.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	/**
	 * Builds one menuWidth by menuHeight cell with a 45dp icon above a centred 12sp label, adds it
	 * to row and attaches its click handler. position indexes goodsCategoryList, the same list
	 * createView receives from setData.
	 */
	private TextView getTextView(final int position, LinearLayout row) {
		LinearLayout textLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(menuWidth, menuHeight);
		textLayout.setGravity(Gravity.CENTER);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(5, 5, 5, 5);
		textLayout.setLayoutParams(params);
		ImageView iv = new ImageView(this);
		LayoutParams params2 = new LayoutParams(
				(int)(getResources().getDimension(R.dimen.distance_45dp)), 
				(int)(getResources().getDimension(R.dimen.distance_45dp)));
		iv.setLayoutParams(params2);
		mImageLoader.displayImage(goodsCategoryList.get(position).getResIcon(), iv, mImageOptions);
		TextView tv = new TextView(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 10, 0, 5);
		tv.setLayoutParams(layoutParams);
		tv.setGravity(Gravity.CENTER);
		tv.setText(goodsCategoryList.get(position).getName());
		tv.setTextColor(getResources().getColor(R.color.font_color_222222));
		tv.setTextSize(12.0f);
		textLayout.addView(iv);
		textLayout.addView(tv);
		row.addView(textLayout);
		initEvent(position, textLayout);
		return tv;
	}

	/**
	 * 响应页面点击事件
	 * @param position
	 * @param textLayout
	 */
	private void initEvent(final int position, LinearLayout textLayout) {
		// position is captured per cell, so each click sends that cell's categoryId together with
		// the store's id to ShopDetailActivity.
		textLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StoreMainActivity.this, ShopDetailActivity.class);
				intent.putExtra("storeId", storeInfo.getStoreId());
				intent.putExtra("categoryId", goodsCategoryList.get(position).getCategoryId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 创建一个页面显示标识
	 * @param radioGroup
	 * @return
	 */
	private RadioButton getRadioButton(RadioGroup radioGroup) {
		// Each indicator is a 5dp square with a 10dp right margin, drawn only by the
		// rb_home_viewpager background because the default button drawable is removed.
		RadioButton rb = new RadioButton(this);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				(int) getResources().getDimension(R.dimen.distance_5dp),
				(int) getResources().getDimension(R.dimen.distance_5dp));
		params.rightMargin = (int) getResources().getDimension(R.dimen.distance_10dp);
		rb.setLayoutParams(params);
		rb.setBackground(getResources().getDrawable(R.drawable.rb_home_viewpager));
		rb.setButtonDrawable(null);
		radioGroup.addView(rb);
		radioGroup.check(0);
		return rb;
	}
}
