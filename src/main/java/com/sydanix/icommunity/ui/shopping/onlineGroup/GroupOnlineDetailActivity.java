/*
 * Shows one group-buy offer and the group-ups already running for it, loaded by the base activity
 * from groupBuyId. The base class calls getLoadConfig for the first page, then onLoadFinish
 * inflates the layout, binds views and fills them from the JSON in initData. The server's
 * currentTime is used as "now" for the offer countdown and for each group-up's remaining seconds.
 * Scrolling pages in more group-ups through getMoreRecord and NetResponseListener, which share
 * params, mStart, groupGoings and the loadingMore flag. A Handler ticks the countdown once a
 * second until onDestroy removes it.
 */
package com.sydanix.icommunity.ui.shopping.onlineGroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupBuy;
import com.sydanix.icommunity.data.GroupGoing;
import com.sydanix.icommunity.data.Media;
import com.sydanix.icommunity.ui.base.LoggedLoadingBaseActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.OnScrollListener;
import com.sydanix.icommunity.widget.RecommendRecyclerView;
import com.sydanix.icommunity.widget.adapter.GroupGoingRVAdapter;
import com.sydanix.icommunity.widget.photoBanner.BannerLayout;
import com.sydanix.icommunity.widget.photoBanner.WebBannerAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情
 * 
 */
public class GroupOnlineDetailActivity extends LoggedLoadingBaseActivity implements
		View.OnClickListener {
	/**
	 * turnLaunch is only created after a successful load, which is why onClick checks it for null.
	 */
	private Intent turnDetail, turnLaunch, turnStore;// 前往招募拼团、发起拼团、店铺
	private FlexibleScrollView groupFSV;// 滑动布局
	private TextView titleTV, priceTV, contentTV, statusTV, numTV,
			goStoreTV, timeTV, groupPriceTV;// 标题、价格、前往店铺、剩余时间
	private RelativeLayout groupRL, launchRL, moreRL;
	private RecommendRecyclerView purchaserRV;// 参团人员
	private GroupGoingRVAdapter groupGoingRVAdapter;// 参团人员适配器
	/** 参团人员限制 **/
	private int recordLimit = 10, record_total_size;
	private BannerLayout recyclerBanner;// 团购图像
	private List<GroupGoing> groupGoings = new ArrayList<GroupGoing>();// 参团列表
	private GroupBuy groupInfo;
	/** 团购图片 **/
	private List<String> imgUrl = new ArrayList<String>();
	/**
	 * Shared by the first load and getMoreRecord; each clears it before refilling.
	 */
	private ArrayMap<String, Object> params = new ArrayMap<>();
	/**
	 * Parses both the offer's and each record's endTime and the server currentTime, which must all
	 * use this exact pattern or a ParseException ends initData early.
	 */
	private DateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/** 倒计时 **/
	private Handler cutDownHandler = new Handler();
	private Runnable cutDownRunnable;// 倒计时
	/**
	 * Countdown state, set by getDatePoor and decremented in place by cutDownRunnable.
	 */
	private long day, hour, min, sec;
	private String currentTime;
	private String groupId;
	/** 是否正在加载更多参团人员 **/
	private boolean loadingMore;

	@Override
	protected LoadConfig getLoadConfig() {
		params.clear();
		// The groupBuyId extra is kept in groupId so getMoreRecord can request later pages of the
		// same offer.
		groupId = getIntent().getStringExtra("groupBuyId");
		params.put("groupBuyId", groupId);
		params.put("limit", recordLimit);
		params.put("start", mStart);
		return new LoadConfig(getString(R.string.title_group_detail),
				AppConfig.NetWork.URI_GROUP_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject data)
			throws Exception {
		// The layout must be inflated before initView looks up views, and initView must run before
		// initData writes to them.
		setContentView(R.layout.activity_group_online_detail);
		((ICApp) getApplicationContext()).allAct.add(this);
		((ICApp) getApplicationContext()).payAct.add(this);
		initView();
		initData(data);
	}

	private void initView() {
		turnDetail = new Intent(this, SpellGroupActivity.class);
		turnStore = new Intent(this, ShopDetailActivity.class);
		groupFSV = (FlexibleScrollView) findViewById(R.id.fsv_group_detail);
		groupFSV.setCanPullDown(false);
		titleTV = (TextView) findViewById(R.id.tv_group_title);
		priceTV = (TextView) findViewById(R.id.tv_goods_price);
		contentTV = (TextView) findViewById(R.id.tv_group_content);
		statusTV = (TextView) findViewById(R.id.tv_group_status);
		numTV = (TextView) findViewById(R.id.tv_group_num);
		goStoreTV = (TextView) findViewById(R.id.tv_go_store);
		groupRL = (RelativeLayout) findViewById(R.id.rl_group_buy);
		groupRL.setOnClickListener(this);
		timeTV = (TextView) findViewById(R.id.tv_group_time);
		groupPriceTV = (TextView) findViewById(R.id.tv_group_price);
		purchaserRV = (RecommendRecyclerView) findViewById(R.id.rv_group_purchaser);
		// A span count of 1 with vertical orientation lays the grid out as a single-column list.
		purchaserRV.setLayoutManager(new GridLayoutManager(this, 1,
				GridLayoutManager.VERTICAL, false));
		// Looked up by the same id as groupRL, so it is the same view; the countdown disables it
		// when time runs out.
		launchRL = (RelativeLayout) findViewById(R.id.rl_group_buy);
		moreRL = (RelativeLayout) findViewById(R.id.rl_load_more);
		recyclerBanner = (BannerLayout) findViewById(R.id.top_banner);
	}

	private void initData(JSONObject obj) {
		try {
			logger.error(obj);
			if (obj.getBoolean("success")) {
				groupInfo = JsonUtil
						.toBean(obj.getJSONObject("data")
								.getJSONObject("groupBuy"), GroupBuy.class);
				currentTime = obj.getJSONObject("data").getString(
						"currentTime");
				// The icon URL is always the first banner image, followed by the media paths in
				// order.
				imgUrl.add(groupInfo.getIconUrl());
				if (groupInfo.getMedias().size() > 0) {
					for (Media media : groupInfo.getMedias()) {
						imgUrl.add(media.getHttpPath());
					}
				}
				WebBannerAdapter adapter = new WebBannerAdapter(this, imgUrl);
				recyclerBanner.setAdapter(adapter);
				titleTV.setText(groupInfo.getName());
				contentTV.setText(groupInfo.getInfo());
				priceTV.setText("¥"
						+ MoneyUtil.format2Decimal(groupInfo.getPrice()));
				numTV.setText(groupInfo.getNumberLimit() + "人成团");
				groupPriceTV.setText("¥"
						+ MoneyUtil.format2Decimal(groupInfo.getPrice())
						+ "发起拼团");
				// Starts the offer countdown from the gap between its end time and the server
				// time.
				getDatePoor(format.parse(groupInfo.getEndTime()),
						format.parse(currentTime));
				groupGoings = JsonUtil.toBeanList(obj.getJSONObject("data")
						.getJSONObject("groupBuyRecordList")
						.getJSONArray("datas"), GroupGoing.class);
				record_total_size = obj.getJSONObject("data")
						.getJSONObject("groupBuyRecordList").getInt("total");
				// Advances the paging offset by the rows received, so the next request starts
				// after them.
				mStart += groupGoings.size();
				// 已过结束时间的拼团直接标记为结束状态
				for (GroupGoing item : groupGoings) {
					// finishMillions holds seconds. Anything below zero has already
					// ended and is marked with status 1.
					item.setFinishMillions(secondsBetween(
							format.parse(item.getEndTime()),
							format.parse(currentTime)));
					if (item.getFinishMillions() < 0) {
						item.setStatus(1);
					}
				}
				goStoreTV.setOnClickListener(this);
				turnStore.putExtra("storeId", groupInfo.getStoreId());
				groupGoingRVAdapter = new GroupGoingRVAdapter(
						GroupOnlineDetailActivity.this, groupGoings, groupInfo);
				groupGoingRVAdapter
						.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
							@Override
							public void onItemClick(View v, Object item,
									int position) {
								turnDetail.putExtra("storeId",
										groupInfo.getStoreId());
								turnDetail.putExtra("recordId",
										((GroupGoing) item).getRecordId());
								startActivity(turnDetail);
							}
						});
				purchaserRV.setAdapter(groupGoingRVAdapter);
				launchRL.setOnClickListener(this);
				turnLaunch = new Intent(GroupOnlineDetailActivity.this,
						LaunchGroupActivity.class);
				turnLaunch.putExtra("cur_goods", groupInfo);
				groupFSV.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrolling() {

					}

					@Override
					public void onScrollStop() {

					}

					@Override
					public void onScrollMove(Boolean b) {
						if (b) {
							// When the scroll view reports true, another page is fetched only
							// while fewer rows are loaded than the server total; otherwise the
							// scroll is stopped.
							if (groupGoings.size() < record_total_size) {
								moreRL.setVisibility(View.VISIBLE);
								getMoreRecord();
							} else {
								groupFSV.stop();
							}
						}
					}
				});
			} else {
				// On a false "success" the server's msg is shown and none of the views or
				// listeners above are set up.
				ToastUtil.toast(this, obj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cutDownRunnable != null) {
			// Without this the runnable would keep reposting itself every second after the
			// activity is gone.
			cutDownHandler.removeCallbacks(cutDownRunnable);
		}
	}

	// 计算时差（秒）
	private long secondsBetween(Date endDate, Date nowDate) {
		// Integer division truncates toward zero: a gap of -1500 ms gives -1, but -500 ms gives 0,
		// which the callers do not treat as ended.
		long diff = endDate.getTime() - nowDate.getTime();
		return diff / 1000;
	}

	// 计算时差
	private void getDatePoor(Date endDate, Date nowDate) {
		// Splits the millisecond gap into days, hours, minutes and seconds; for example 90,061,000
		// ms gives 1 day, 1 hour, 1 minute, 1 second. A past end time gives zero or negative
		// parts, e.g. -5000 ms gives 0, 0, 0, -5.
		long diff = endDate.getTime() - nowDate.getTime();
		day = diff / (1000 * 60 * 60 * 24);
		hour = (diff - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		min = (diff - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60))
				/ (1000 * 60);
		sec = (diff - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - min
				* (1000 * 60))
				/ 1000;
		// 显示倒计时
		timeTV.setText("(剩余" + day + "天" + hour + "小时" + min + "分" + sec + "秒)");
		cutDownRunnable = new Runnable() {

			@Override
			public void run() {
				// Borrows like a clock: when seconds run out a minute is taken and seconds reset
				// to 59, and so on up to days.
				if (sec > 0) {
					sec--;
				} else {
					if (min > 0) {
						min--;
						sec = 59;
					} else {
						if (hour > 0) {
							hour--;
							min = 59;
							sec = 59;
						} else {
							if (day > 0) {
								day--;
								hour = 23;
								min = 59;
								sec = 59;
							} else {
								// Reached when every part is zero or less: the time label is
								// hidden, the launch button disabled and greyed, and every loaded
								// group-up marked ended (status 1).
								timeTV.setVisibility(View.INVISIBLE);
								launchRL.setEnabled(false);
								launchRL.setBackgroundColor(getResources()
										.getColor(R.color.color_e1e1e1));
								for (GroupGoing item : groupGoings) {
									item.setStatus(1);
								}
								groupGoingRVAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				timeTV.setText("(剩余" + day + "天" + hour + "小时" + min + "分" + sec
						+ "秒)");
				// Reposts itself on each tick, including after reaching zero, until onDestroy
				// removes it.
				cutDownHandler.postDelayed(this, 1000);
			}
		};
		cutDownHandler.postDelayed(cutDownRunnable, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_group_buy:
			if (turnLaunch != null) {
				startActivity(turnLaunch);
			}
			break;
		case R.id.tv_go_store:
			startActivity(turnStore);
			break;
		}
	}

	private void getMoreRecord() {
		// 获取参团人员信息
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		params.clear();
		params.put("groupBuyId", groupId);
		params.put("limit", recordLimit);
		// Uses the mStart already advanced by earlier pages, so rows are not requested twice.
		params.put("start", mStart);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GROUP_DETAIL, params,
				new NetResponseListener()));
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject data) {
			try {
				if (data.getBoolean("success")) {
					// The total is refreshed on every page, so the "more rows" check in the scroll
					// listener follows the server's current count.
					record_total_size = data.getJSONObject("data")
							.getJSONObject("groupBuyRecordList").getInt("total");
					JSONArray datas = data.getJSONObject("data")
							.getJSONObject("groupBuyRecordList")
							.getJSONArray("datas");
					if (datas.length() > 0) {
						mStart += datas.length();
						// Appends to groupGoings, the list handed to the adapter in initData.
						groupGoings.addAll(JsonUtil.toBeanList(datas,
								GroupGoing.class));
						// Every loaded item, old and new, is re-measured against the same
						// currentTime from the first load.
						for (GroupGoing item : groupGoings) {
							item.setFinishMillions(secondsBetween(
									format.parse(item.getEndTime()),
									format.parse(currentTime)));
							if (item.getFinishMillions() < 0) {
								item.setStatus(1);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// Clears the loading guard, hides the "load more" row and redraws the list for the
			// newly appended rows.
			loadingMore = false;
			moreRL.setVisibility(View.INVISIBLE);
			groupGoingRVAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeout and no-connection errors get a "check network" message; any other failure
			// gets a generic one.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(GroupOnlineDetailActivity.this,
						R.string.warn_check_network);
			} else {
				ToastUtil.toast(GroupOnlineDetailActivity.this,
						R.string.warn_request_fail);
			}
			groupFSV.stop();
		}
	}
}
