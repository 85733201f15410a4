/*
 * Shows the logged-in user's cards and a market of cards for sale on one screen, each filled by
 * its own POST request through Netroid. onLoggedCreate wires the views in initView, then asks for
 * the user's card list through onRefresh and for the first market page through getMarketList.
 * NetResponseListener answers both requests, and its type field picks which list, adapter and
 * views a response updates; it also shows and dismisses the shared loading dialog. The market page
 * position lives in mStart, which successful market responses advance.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CardInfo;
import com.sydanix.icommunity.data.CardMarket;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.adapter.CardMarketAdapter;
import com.sydanix.icommunity.widget.adapter.CardStatusAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that pulling the user-card list down calls onRefresh;
 * onLoadMore only clears the refresh flag and sends no request.
 */
public class CardsActivity extends LoggedActivity implements XListView.IXListViewListener {

	private CardMarketAdapter cardMarketAdapter;
	private CardStatusAdapter cardStatusAdapter;

	private XListView myCardXLV;

	private RecyclerView cardMarketRV;
	private LoadingView loadingView;
	private LoadingDialog loadingDialog;

	private TextView cardNumTV;

	private LinearLayout myCardsLL;
	private FlexibleScrollView cardMarketSV;

	/**
	 * Backing list for cardMarketAdapter; market responses append to it, and it is cleared only
	 * when the server reports a total of zero.
	 */
	private List<CardMarket> marketList = new ArrayList<CardMarket>();
	/**
	 * Backing list for cardStatusAdapter; it is cleared before new rows are added when needRefresh
	 * is set.
	 */
	private List<CardInfo> cardInfos = new ArrayList<CardInfo>();
	/**
	 * Shared request body: getMarketList and getUserCardList each clear and refill it before
	 * building their request.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	private JSONArray currentArray;
	/**
	 * Row count of the latest response of either type; onFinish uses it with mStart to decide
	 * which market items to redraw.
	 */
	private int currentLength;
	private double longitude;
	private double latitude;

	/**
	 * Request tags passed to NetResponseListener; onSuccess, onFinish and onError compare against
	 * them to choose the list and views to update.
	 */
	private int USER_CARD_LIST = 0;
	private int MARKET_LIST = 1;
	/**
	 * Set by onRefresh and cleared by onLoadMore; when true, the next user-card response replaces
	 * cardInfos instead of appending to it.
	 */
	private boolean needRefresh = true;

	/**
	 * One intent is reused for every market item click; its cardId and storeName extras are
	 * overwritten before each start.
	 */
	private Intent turnBuyCard;
	// 图片缓存技术
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cards);

		((ICApp) getApplicationContext()).allAct.add(this);

		this.setTitle("我的卡包");
		initView();

		// onRefresh sets needRefresh and loads the user's cards, then getMarketList loads the
		// market page that starts at mStart.
		onRefresh();
		getMarketList();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		// The location comes from the "lon" and "lan" extras and falls back to 0 when they are
		// absent; getMarketList sends both with each market request.
		longitude = getIntent().getDoubleExtra("lon", 0);
		latitude = getIntent().getDoubleExtra("lan", 0);
		Log.i("bbb", longitude + "---" + latitude);
		loadingView = (LoadingView) findViewById(android.R.id.empty);

		loadingDialog = new LoadingDialog(this);

		turnBuyCard = new Intent(CardsActivity.this,
				BuyCardDetailActivity.class);
		cardMarketSV = (FlexibleScrollView) findViewById(R.id.card_market_fsv);
		// Pull-down is turned off on the market scroll view; the listener calls stop on it after
		// each market response and after each error.
		cardMarketSV.setCanPullDown(false);

		mImageLoader = ImageLoader.getInstance();
		// Both adapters share these options: images are scaled exactly to their views,
		// ic_empty_img is shown for an empty URI or a failed load, and bitmaps are decoded as
		// RGB_565 and cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				.showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();

		cardNumTV = (TextView) findViewById(R.id.card_num_tv);

		// card list restore
		myCardXLV = (XListView) findViewById(R.id.item_mycard_xlv);
		// 重要参数
		myCardXLV.setPullLoadEnable(false);
		// Pull-down refresh reaches onRefresh through the listener set next; load-more is off
		// here, and onSuccess keeps it off.
		myCardXLV.setPullRefreshEnable(true);
		myCardXLV.setXListViewListener(this);
		cardStatusAdapter = new CardStatusAdapter(this, cardInfos, mImageLoader,
				mImageOptions);
		myCardXLV.setAdapter(cardStatusAdapter);

		myCardsLL = (LinearLayout) findViewById(R.id.my_cards_ll);

		// sell card list restore
		cardMarketRV = (RecyclerView) findViewById(R.id.rv_sell_cards);
		// 重要参数
		cardMarketRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
		// The grid manager set above has one span, so market cards stack in a single vertical
		// column; tapping an item opens BuyCardDetailActivity through the listener below.
		cardMarketAdapter = new CardMarketAdapter(this, marketList,
				mImageLoader, mImageOptions);
		cardMarketRV.setAdapter(cardMarketAdapter);

		cardMarketAdapter
				.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

					@Override
					public void onItemClick(View view, Object data,
							int position) {
						CardMarket cardMarket = (CardMarket) data;
						// BuyCardDetailActivity receives the cardId and storeName of the card that
						// was tapped.
						turnBuyCard.putExtra("cardId", cardMarket.getCardId());
						turnBuyCard.putExtra("storeName",
								cardMarket.getStoreName());
						startActivity(turnBuyCard);
					}
				});

		// Tapping the count label ("全部（n）") opens AllCardActivity.
		cardNumTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardsActivity.this,
						AllCardActivity.class);
				startActivity(intent);
			}
		});

	}

	private void getMarketList() {
		params.clear();
		// The market request pages by mStart and mLimit; because mStart grows as rows arrive, a
		// repeated call asks for the next page.
		params.put("start", mStart);
		params.put("limit", mLimit);
		params.put("lon", longitude);
		params.put("lan", latitude);

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_CARD_MARKET_LIST, params,
				new NetResponseListener(MARKET_LIST)));
	}

	private void getUserCardList() {
		params.clear();
		// This asks for at most two of the user's cards, starting from the first row; the total in
		// the reply still feeds the count label.
		params.put("start", 0);
		params.put("limit", 2);
		params.put("userId", UserInfo.getUserInfo().getUserId());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_USER_CARD_LIST, params,
				new NetResponseListener(USER_CARD_LIST)));
	}

	@Override
	public void onRefresh() {
		needRefresh = true;
		getUserCardList();
	}

	@Override
	public void onLoadMore() {
		// Only the flag is reset here: no request is sent, and pull-load stays disabled on the
		// list.
		needRefresh = false;
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * type selects the branch in every callback; failed is set by onError and read by onFinish
		 * of the same listener instance.
		 */
		private int type;
		private boolean failed;

		/**
		 * Cards = 0, MarketCard = 1
		 */
		public NetResponseListener(int type) {
			this.type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// isFinishing keeps the dialog from being shown on an activity that is closing.
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject data) {
			try {
				if (type == USER_CARD_LIST) {
					// A refresh replaces the list; otherwise the rows would be appended to the
					// cards already shown.
					if (needRefresh) {
						cardInfos.clear();
					}
					currentLength = data.getJSONArray("rows").length();
					currentArray = data.getJSONArray("rows");
					if (currentLength > 0) {

						// The card box height follows the row count: 280 pixels for one card, 560
						// for two (the request asks for at most two).
						if (currentLength == 1) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 280);
							myCardsLL.setLayoutParams(params);
						} else {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 560);
							myCardsLL.setLayoutParams(params);
						}

						cardInfos.addAll(JsonUtil.toBeanList(currentArray,
								CardInfo.class));
						if (cardInfos.size() >= 20 && cardInfos.size() < data.getInt("total")) {
							myCardXLV.setPullLoadEnable(false);
						} else {
							myCardXLV.setPullLoadEnable(false);
						}

					} else if (data.getInt("total") == 0) {
						// With no rows and a server total of 0, the card list is hidden.
						myCardXLV.setVisibility(View.GONE);
					}
					// The label shows the server's total, so a total of 7 gives "全部（7）" even
					// though at most two cards are listed.
					int totalInt = data.getInt("total");
					cardNumTV.setText("全部（"+ totalInt+ "）");
				} else if (type == MARKET_LIST) {
					currentLength = data.getJSONArray("rows").length();
					if (currentLength > 0) {
						// Example: with mStart at 0, ten rows leave mStart at 10, so the next call
						// starts from row 10.
						mStart += currentLength;
						marketList.addAll(JsonUtil.toBeanList(
								data.getJSONArray("rows"), CardMarket.class));
					} else if (data.getInt("total") == 0) {
						// An empty market with a zero total empties the list, and onFinish then
						// shows it as the empty state.
						marketList.clear();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (!isFinishing()) {
				// 取消请求后，结束显示加载动画
				loadingDialog.dismiss();
			}

			if (type == USER_CARD_LIST) {
				cardStatusAdapter.notifyDataSetChanged();
				myCardXLV.stopRefresh();
			}
			if (type == MARKET_LIST) {
				cardMarketSV.stop();

				// When mStart equals the latest row count, this was the first page (e.g. mStart 10
				// and currentLength 10), so the whole adapter is redrawn; otherwise only the new
				// rows are redrawn, e.g. mStart 20 and currentLength 10 redraw items 10 to 19.
				if (mStart == currentLength) {
					cardMarketAdapter.notifyDataSetChanged();
				} else {
					cardMarketAdapter.notifyItemRangeChanged(mStart
							- currentLength, currentLength);
				}

				// An empty market shows the loading view in state 1, or in the error state set in
				// onError. Otherwise the view goes to state 0 and is hidden, but it still takes up
				// space.
				if (marketList.size() <= 0) {
					if (!failed) {
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setLoadingState(LoadingView.STATE_LOADING);
					loadingView.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Marks this listener so that onFinish keeps the error state instead of overwriting it
			// with the empty state.
			failed = true;

			// A timeout or a missing connection shows the no-network state; any other error shows
			// the load-failure state.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
			if (type == USER_CARD_LIST) {
				myCardXLV.setVisibility(View.GONE);
			}
			// stop is called for both request types, not only for market requests.
			cardMarketSV.stop();
		}

	}
}
