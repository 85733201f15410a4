/*
 * Shows a bookable grid of time slots by numbered courts for one venue and day, lets the user pick
 * at most two free slots, posts them as an order and then opens PayActivity with the returned
 * order. initView reads the launch extras, builds every adapter and listener, and only then are
 * requests sent: statistics from onLoggedCreate fill the date strip, and the slot list is fetched
 * on each resume and on each date tap. All three requests reuse the one params map and route their
 * replies through NetResponseListener by an integer type code. Selection state lives in two places
 * at once: the isSelect flag on each VenueInfo and the parallel selectVenueList with its running
 * totalPrice.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CountDateInfo;
import com.sydanix.icommunity.data.SelectedVenue;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.VenueInfo;
import com.sydanix.icommunity.data.VenueStatistics;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.widget.adapter.BaseLeftAdapter;
import com.sydanix.icommunity.widget.adapter.BaseScrollAdapter;
import com.sydanix.icommunity.widget.adapter.BaseSelectAdapter;
import com.sydanix.icommunity.widget.adapter.BaseTopAdapter;
import com.sydanix.icommunity.widget.adapter.CountDateAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only for a logged-in session, since setup happens in onLoggedCreate rather than onCreate.
 */
public class VenueDetailInfoActivity extends LoggedActivity {

	private RecyclerView dateRV, recyclerViewLeft,recyclerViewRight, recyclerViewTop,selectedRV;
	/**
	 * day is the date string sent to the server as "day". It starts from the launch extra and is
	 * replaced whenever a date in the strip is tapped.
	 */
	private String today,storeName,venueName,storeId,venueInfoId,day;
	/**
	 * venueCount sets the number of grid columns and header labels. dayPosition is the date-strip
	 * index highlighted and scrolled to at start.
	 */
	private int venueCount,dayPosition;
	private TextView selected_countTV,allPriceTV,confirmTV;//选中场次,总价格,去结算

	/**
	 * Flat list behind the price grid, refilled from the "rows" array of each slot reply. Each
	 * item also carries its own selected flag.
	 */
	private List<VenueInfo> venueInfoList = new ArrayList<>();
	/**
	 * Slots the user has picked, mirrored from the isSelect flags. Clicks cap it at two, and it is
	 * emptied on a date tap, on every slot reload and after a successful order.
	 */
	private List<SelectedVenue> selectVenueList = new ArrayList<>();

	private RelativeLayout venueInfoRL;
	private LoadingView loadingView;
	private LoadingDialog loadingDialog;

	/**
	 * Reused for every successful order, so each success overwrites the same extras before the
	 * activity starts.
	 */
	private Intent turnToPay = new Intent();

	/**
	 * Backing list for the horizontal date strip. The statistics reply appends one entry per
	 * returned day.
	 */
	private List<CountDateInfo> countDateInfos = new ArrayList<>();
	private CountDateAdapter countDateAdapter;
	private CountDateInfo countDateInfo;
	
	private BaseLeftAdapter baseLeftAdapter;
	private BaseScrollAdapter baseScrollAdapter;
	private BaseTopAdapter baseTopAdapter;
	private BaseSelectAdapter baseSelectAdapter;

	/**
	 * Row labels, one per hour from beginTime up to but not including endTime.
	 */
	private List<String> left = new ArrayList<>();
	private List<String> top = new ArrayList<>();

	private List<VenueStatistics> venueStatistics = new ArrayList<>();

	/**
	 * Kept equal to the sum of getPrive over selectVenueList. Every add, remove and clear of that
	 * list adjusts it in the same step.
	 */
	private int totalPrice;//总价
	private int beginTime;
	private int endTime;

	/**
	 * These three codes are handed to NetResponseListener so one listener class can tell which
	 * request a reply belongs to.
	 */
	private int VENUE_APPOINT_INFO_LIST = 0;
	private int VENUE_APPOINT_CONFIRM_ORDER = 1;
	private int REQUEST_TYPE_STATISTICS_LIST = 2;
	/**
	 * Shared by all three request methods. Each one clears it first, so keys from an earlier
	 * request are not carried into the next one.
	 */
	private Map<String,Object> params = new HashMap<>();

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_venue_detail_info_appoint);
		((ICApp)getApplicationContext()).payAct.clear();
		((ICApp)getApplicationContext()).payAct.add(this);

		storeName = getIntent().getStringExtra("storeName");
		venueName = getIntent().getStringExtra("venueName");
		setTitle(storeName + "(" + venueName + ")");
		
		// Must run before any request, because the reply handlers use the adapters, views and
		// dialog created there.
		initView();

		getStatisticsData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so coming back from the payment screen
		// reloads the grid and drops any stale selection.
		getVenueData();
	}

	/**
	 * Builds seven consecutive days starting from the device's current date. For example, a start
	 * date of 2024-03-30 gives dates through 2024-04-05, since Calendar.add rolls the month. It
	 * also stores today's full date in today.
	 */
	private void initData() {
		//获取当前时间的毫秒数
		long time = System.currentTimeMillis();
		Log.e("time","time="+time);

		Date date = new Date(time);
		Log.e("time","date="+date);
		//日历类
		Calendar calendar =new GregorianCalendar();

		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
		SimpleDateFormat weekFormat = new SimpleDateFormat("E");

		countDateInfo = new CountDateInfo();
		today = formatter.format(date);
		countDateInfo.setDay(dayFormat.format(date));
		countDateInfo.setWeek(weekFormat.format(date));
		countDateInfo.setDate(formatter.format(date));
		countDateInfos.add(countDateInfo);

		for (int i = 0; i < 6; i++) {
			// The calendar is reset to the previous date each pass, then moved one day ahead, so
			// each entry is exactly one day after the one before it.
			calendar.setTime(date);
		    calendar.add(Calendar.DATE, 1);
		    date=calendar.getTime();
			countDateInfo = new CountDateInfo();
			countDateInfo.setDay(dayFormat.format(date));
			countDateInfo.setWeek(weekFormat.format(date));
			countDateInfo.setDate(formatter.format(date));
			countDateInfos.add(countDateInfo);
		}
	}

	private void initView() {
		storeId=getIntent().getStringExtra("storeId");
		day = getIntent().getStringExtra("day");
		venueInfoId = getIntent().getStringExtra("venueInfoId");
		// Missing extras default to 0. A venueCount of 0 leaves top empty, and a beginTime equal
		// to endTime leaves left empty.
		venueCount = getIntent().getIntExtra("venueCount",0);
		dayPosition = getIntent().getIntExtra("dayPosition",0);
		beginTime = getIntent().getIntExtra("beginTime",0);
		endTime = getIntent().getIntExtra("endTime",0);

		turnToPay.setClass(VenueDetailInfoActivity.this, PayActivity.class);

		recyclerViewLeft = (RecyclerView) findViewById(R.id.recyclerView_l);
		recyclerViewRight = (RecyclerView) findViewById(R.id.recyclerView_r);
		recyclerViewTop = (RecyclerView) findViewById(R.id.recyclerView_t);
		selectedRV = (RecyclerView) findViewById(R.id.selected_count_rv);
		confirmTV = (TextView) findViewById(R.id.confirm_order_tv);
		venueInfoRL = (RelativeLayout) findViewById(R.id.venue_info_each_rl);
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		loadingDialog = new LoadingDialog(this);
		selected_countTV = (TextView) findViewById(R.id.tv_selected_count);
		allPriceTV = (TextView) findViewById(R.id.tv_price_all);

		dateRV = (RecyclerView) findViewById(R.id.count_date_rv);
		dateRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
		countDateAdapter = new CountDateAdapter(this, countDateInfos);
		dateRV.setAdapter(countDateAdapter);

		// Highlights the launch day in the strip before any statistics data has arrived.
		countDateAdapter.setThisPosition(dayPosition);
		countDateAdapter.notifyDataSetChanged();
		countDateAdapter.setOnRecyclerViewItemClickListener(new CountDateAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				ToastUtil.toast(VenueDetailInfoActivity.this, countDateInfos.get(position).getDate());
				countDateAdapter.setThisPosition(position);
				countDateAdapter.notifyDataSetChanged();
				// A new day invalidates the current picks, so the list, the total and both summary
				// texts are reset before the new day's slots are requested.
				selectVenueList.clear();
				baseSelectAdapter.notifyDataSetChanged();
				totalPrice = 0;
				allPriceTV.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(totalPrice));
				selected_countTV.setText("已选场次(" + selectVenueList.size() + ")");
				day = countDateInfos.get(position).getDate();

				getVenueData();
			}
		});

		// With beginTime 8 and endTime 11 this gives "08:00", "09:00", "10:00". Hours below 10 get
		// a leading zero so the labels line up.
		for (int i=beginTime;i<endTime;i++){
			if (i<10){
				left.add("0"+i+":00");
			}else {
				left.add(i+":00");
			}
		}

		for (int j = 1; j <= venueCount; j++) {
			top.add("VIP" + j + "场");
		}

		// Posted so it runs after layout, when the left column and top row have real sizes. The
		// corner title is then sized to match their width and height.
		findViewById(R.id.title).post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.width = recyclerViewLeft.getWidth();//让首列宽度随第二列
				params.height = recyclerViewTop.getHeight();//让首行高度随第二行
				findViewById(R.id.title).setLayoutParams(params);
				findViewById(R.id.title).setAlpha(0.5f);
			}
		});

		baseLeftAdapter = new BaseLeftAdapter(left, R.layout.item_left_time) {
			@Override
			protected void convert(BaseLeftAdapter.ViewHolder holder, String item, int position) {
				holder.setText(R.id.tv, item);
			}
		};
		recyclerViewLeft.setAdapter(baseLeftAdapter);

		// The span equals the number of courts, so each grid row is one hour across all courts and
		// item p lands in row p / venueCount.
		recyclerViewRight.setLayoutManager(new GridLayoutManager(this, top.size()));
		baseScrollAdapter = new BaseScrollAdapter(venueInfoList, R.layout.item_venue_price) {
			@Override
			protected void convert(BaseScrollAdapter.ViewHolder holder, String item, int index, int position) {
				holder.setText(R.id.tv, item);
				holder.setTextColor(R.id.tv, getResources().getColor(R.color.font_color_222222));

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only status 0 reacts to a tap. For any other status the click does
						// nothing.
						if(venueInfoList.get(position).getStatus()==0){
							// Below two picks a tap toggles the cell. At two picks a tap can only
							// deselect, and tapping an unselected cell just shows the limit toast.
							if (selectVenueList.size()<2){
								if (venueInfoList.get(position).isSelect()){
									venueInfoList.get(position).setSelect(false);

									// The pick is matched by goodsId, and its price is subtracted
									// from the total before the entry is removed.
									for (int i = 0;i<selectVenueList.size();i++){
										if (selectVenueList.get(i).getGoodsId().equals(venueInfoList.get(position).getGoodsId())){
											totalPrice = totalPrice-selectVenueList.get(i).getPrive();

											selectVenueList.remove(i);
										}
									}
								}else {
									venueInfoList.get(position).setSelect(true);

									SelectedVenue selectedVenue = new SelectedVenue();
									int times = venueInfoList.get(position).getTimes();
									// Builds a label without zero padding. For example, times 9
									// gives "9:00 - 10:00", and the court label uses the server's
									// number, as in "VIP2场".
									selectedVenue.setTime(times+":00 - "+(times+1)+":00");
									selectedVenue.setVenue("VIP"+venueInfoList.get(position).getNumber()+"场");
									selectedVenue.setPrive(venueInfoList.get(position).getVenuePrice());
									selectedVenue.setGoodsId(venueInfoList.get(position).getGoodsId());
									selectedVenue.setNumber(venueInfoList.get(position).getNumber());
									selectedVenue.setTimes(venueInfoList.get(position).getTimes());
									selectedVenue.setDay(venueInfoList.get(position).getDay());
									selectedVenue.setVenueId(venueInfoList.get(position).getVenueAppointmentInfoId());
									selectVenueList.add(selectedVenue);

									// The new pick's price is added so the total stays in step
									// with the list.
									totalPrice = totalPrice+selectedVenue.getPrive();
								}
							}else {
								if (venueInfoList.get(position).isSelect()){
									venueInfoList.get(position).setSelect(false);

									for (int i = 0;i<selectVenueList.size();i++){
										if (selectVenueList.get(i).getGoodsId().equals(venueInfoList.get(position).getGoodsId())){
											totalPrice = totalPrice-selectVenueList.get(i).getPrive();

											selectVenueList.remove(i);
										}
									}
								}else {
									ToastUtil.toast(VenueDetailInfoActivity.this,"同一订单预定不超过2个场地哦");
								}
							}
							selected_countTV.setText("已选场次("+ selectVenueList.size()+")");
							allPriceTV.setText(getResources().getString(R.string.price_flag)+ MoneyUtil.format2Decimal(totalPrice));

							// Both adapters are refreshed: the summary strip shows the new list,
							// and the grid redraws the cell's selected or price look.
							baseSelectAdapter.notifyDataSetChanged();
							baseScrollAdapter.notifyDataSetChanged();
						}
					}
				});

				// Selected cells show "已选" on the theme background. Other cells show the price,
				// formatted by MoneyUtil with a yuan sign.
				if (venueInfoList.get(position).isSelect()){
					holder.setBackGround(R.id.tv,R.drawable.bg_selected_theme);
					holder.setText(R.id.tv,"已选");
					holder.setTextColor(R.id.tv, getResources().getColor(R.color.color_white));
				}else {
					holder.setBackGround(R.id.tv,R.drawable.bg_grid);
					holder.setText(R.id.tv, "￥"+MoneyUtil.format2Decimal(venueInfoList.get(position).getVenuePrice()));
					holder.setTextColor(R.id.tv, getResources().getColor(R.color.font_color_222222));
				}
				//场次状态 1、2 不可选，置灰
				if (venueInfoList.get(position).getStatus() == 1) {
					// Status 1 and 2 cells are greyed and emptied, and this overrides the selected
					// or price look applied just above.
					holder.itemView.setClickable(false);
					holder.setBackGround(R.id.tv, R.drawable.bg_gray);
					holder.setText(R.id.tv, "");
					holder.setTextColor(R.id.tv, getResources().getColor(R.color.font_color_cccccc));
				}else if (venueInfoList.get(position).getStatus() == 2){
					holder.itemView.setClickable(false);
					holder.setBackGround(R.id.tv, R.drawable.bg_gray);
					holder.setText(R.id.tv, "");
					holder.setTextColor(R.id.tv, getResources().getColor(R.color.font_color_cccccc));
				}
			}
		};
		recyclerViewRight.setAdapter(baseScrollAdapter);

		recyclerViewTop.setLayoutManager(new GridLayoutManager(this, top.size()));
		baseTopAdapter = new BaseTopAdapter(top, R.layout.item_venue_top) {
			@Override
			protected void convert(BaseTopAdapter.ViewHolder holder, String item, int position) {
				holder.setText(R.id.tv, item);
			}
		};
		recyclerViewTop.setAdapter(baseTopAdapter);

		selectedRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
		baseSelectAdapter = new BaseSelectAdapter(selectVenueList, R.layout.item_select_venue) {
			@Override
			protected void convert(BaseSelectAdapter.ViewHolder holder, String item, int position) {
				// position is used as the index into selectVenueList. The item string is not read.
				holder.setText(R.id.tv_appoint_time, selectVenueList.get(position).getTime());
				holder.setText(R.id.tv_appoint_venue,selectVenueList.get(position).getVenue());
			}
		};
		selectedRV.setAdapter(baseSelectAdapter);

		//左边recyclerview滑动事件
		recyclerViewLeft.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView leftReView, int dx, int dy) {
				super.onScrolled(leftReView, dx, dy);
				// The other list is only moved while this one is being dragged or flung. The
				// programmatic scrollBy then reaches the other listener while that list is idle,
				// so it does not echo back.
				if (leftReView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					recyclerViewRight.scrollBy(dx, dy);
				}
			}
		});
		//右边recyclerview滚动事件
		recyclerViewRight.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rightReView, int dx, int dy) {
				super.onScrolled(rightReView, dx, dy);
				if (rightReView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					recyclerViewLeft.scrollBy(dx, dy);
				}
			}
		});

		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ordering needs both a logged-in user and at least one picked slot. Otherwise
				// only a toast is shown.
				if (UserInfo.getUserInfo().isLoged()){
					if (selectVenueList.size()>0){
						doConfirm();
					}else {
						ToastUtil.toast(VenueDetailInfoActivity.this,"请先选择场地！");
					}
				}else {
					ToastUtil.toast(VenueDetailInfoActivity.this,"您当前尚未登录！");
				}
			}
		});
	}

	private void getStatisticsData() {
		params.clear();
		params.put("venueInfoId",venueInfoId);
		// Asks for the first seven days of statistics, starting at offset 0.
		params.put("limit", 7);
		params.put("start", 0);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_USER_VENUE_STATISTICS_LIST, params,
				new NetResponseListener(REQUEST_TYPE_STATISTICS_LIST)));
	}

	private void doConfirm() {
		params.clear();

		JSONArray jsonArray = new JSONArray();
		// Sends one JSON object per picked slot, with its venue, goods, court number and hour, in
		// the refs array.
		for (int i = 0;i<selectVenueList.size();i++){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.accumulate("venueId",selectVenueList.get(i).getVenueId());
				jsonObject.accumulate("goodsId",selectVenueList.get(i).getGoodsId());
				jsonObject.accumulate("number",selectVenueList.get(i).getNumber());
				jsonObject.accumulate("times",selectVenueList.get(i).getTimes());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The server receives the client-side total alongside the refs, store, day and the current
		// user's phone and id.
		params.put("totalPrice",totalPrice);
		params.put("storeId",storeId);
		params.put("storeName",storeName);
		params.put("day",day);
		params.put("userPhone", UserInfo.getUserInfo().getUserPhone());
		params.put("userId", UserInfo.getUserInfo().getUserId());
		params.put("venueName", venueName);
		params.put("refs",jsonArray);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_VENUE_CONFIRM_ORDER, params,
				new NetResponseListener(VENUE_APPOINT_CONFIRM_ORDER)));
	}

	private void getVenueData() {
		params.clear();
		params.put("venueInfoId",venueInfoId);
		// Uses the current day, which is the launch extra or the last tapped date.
		params.put("day",day);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_VENUE_APPOINT_INFO_LIST, params,
				new NetResponseListener(VENUE_APPOINT_INFO_LIST)));
    }

    /**
     * Holds the request type code so the success, finish and error callbacks can branch on it.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

		private int type;

		public NetResponseListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown and dismissed only while the activity is not finishing.
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(this.type == VENUE_APPOINT_INFO_LIST) {
					// The list is refilled with fresh VenueInfo objects whose flags come from the
					// reply, so the selection list and total are reset to match.
					venueInfoList.clear();
					venueInfoList.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), VenueInfo.class));
					selectVenueList.clear();
					totalPrice = 0;
					baseSelectAdapter.notifyDataSetChanged();
					allPriceTV.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(totalPrice));
					selected_countTV.setText("已选场次(" + selectVenueList.size() + ")");
				}else if (this.type == VENUE_APPOINT_CONFIRM_ORDER){
					ToastUtil.toast(VenueDetailInfoActivity.this,response.getString("msg"));
					// The message toast appears either way, but the selection is cleared and
					// payment opened only when "success" is true.
					if (response.getBoolean("success")) {
						selectVenueList.clear();
						totalPrice = 0;
						allPriceTV.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(totalPrice));
						selected_countTV.setText("已选场次(" + selectVenueList.size() + ")");
						Order order = JsonUtil.toBean(response.getJSONObject("data"), Order.class);
						turnToPay.putExtra("refEntityId",order.getOrderId());
						turnToPay.putExtra("payCategory", PayActivity.PAY_CATEGORY_GOODS);
						turnToPay.putExtra("payAmount",order.getRealAmount());
						// The server sends an integer flag. Here 0 maps to false and any other
						// value maps to true.
						turnToPay.putExtra("isSupportWelfare", order.getIsSupportWelfare() == 0 ? false : true);
						turnToPay.putExtra("type", order.getType());
						startActivity(turnToPay);
					}
				}else if (this.type == REQUEST_TYPE_STATISTICS_LIST) {
					JSONArray jsonArray = response.getJSONArray("rows");
					if (jsonArray.length()>0){
						// The statistics rows are appended to the existing date entries, not
						// swapped in for them.
						venueStatistics.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), VenueStatistics.class));
						for (int i=0;i<venueStatistics.size();i++){
							countDateInfo = new CountDateInfo();
							// Turns slashes in the day text into dashes, so "03/15" is shown as
							// "03-15".
							String dateText = venueStatistics.get(i).getDayText().replace("/", "-");
							countDateInfo.setDate(venueStatistics.get(i).getDay());
							countDateInfo.setDay(dateText);
							countDateInfo.setWeek(venueStatistics.get(i).getWeekText());
							// Each new date entry also carries the day's available count from the
							// statistics row.
							countDateInfo.setAvailableCount(venueStatistics.get(i).getAvailableCount());

							countDateInfos.add(countDateInfo);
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
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
			if (type == VENUE_APPOINT_INFO_LIST){
				baseScrollAdapter.notifyDataSetChanged();
				// A non-empty list shows the grid and hides the loading view. An empty one shows
				// the empty state in its place.
				if (venueInfoList.size() > 0) {
					loadingView.setLoadingState(LoadingView.STATE_LOADING);
					loadingView.setVisibility(View.INVISIBLE);
					venueInfoRL.setVisibility(View.VISIBLE);
				} else {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					loadingView.setVisibility(View.VISIBLE);
					venueInfoRL.setVisibility(View.INVISIBLE);
				}
			}
			if (type == VENUE_APPOINT_CONFIRM_ORDER){
				// Refreshes the selection strip after an order reply, once the success branch may
				// have cleared it.
				baseSelectAdapter.notifyDataSetChanged();
			}
			// 日期列表滚动到当前选中日期
			if (type == REQUEST_TYPE_STATISTICS_LIST){
				MoveToPosition((GridLayoutManager) dateRV.getLayoutManager(), dayPosition);
				countDateAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// A failed slot request empties the grid data, so the onFinish check shows the empty
			// state rather than old slots.
			if (type == VENUE_APPOINT_INFO_LIST) {
				venueInfoList.clear();
			}
			// Timeouts and lost connections show the no-network state. Every other error shows the
			// empty state.
			if(error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(VenueDetailInfoActivity.this, R.string.warn_check_network);
				if(type == VENUE_APPOINT_INFO_LIST) {
					loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
					loadingView.setVisibility(View.VISIBLE);
					venueInfoRL.setVisibility(View.INVISIBLE);
				}
			} else {
				ToastUtil.toast(VenueDetailInfoActivity.this, R.string.warn_request_fail);
				if(type == VENUE_APPOINT_INFO_LIST) {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					loadingView.setVisibility(View.VISIBLE);
					venueInfoRL.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * An offset of 0 places the item at position n flush with the start edge of the list.
	 */
	public static void MoveToPosition(GridLayoutManager manager, int n) {manager.scrollToPositionWithOffset(n, 0);}
}
