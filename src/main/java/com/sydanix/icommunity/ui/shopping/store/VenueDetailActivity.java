/*
 * Shows one venue of a store, filling the header image, name, address and booking notes from the
 * launching Intent, and lists upcoming days fetched from the server every time the activity
 * resumes. Tapping a day, or the book-now button (which uses the first day), opens
 * VenueDetailInfoActivity with the venue extras plus that day and its position. The collect
 * checkbox and the day list both post through Netroid using the shared params map. One listener
 * class, told apart by request type, updates the checkbox, toasts, the loading view and the list
 * height. The call icon asks for confirmation, then dials the store phone.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.VenueStatistics;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.adapter.AppointStatisticsDetailAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:选择场地日期(主页)
 */
public class VenueDetailActivity extends BaseActivity implements XListView.IXListViewListener{

	// UI
	private FlexibleScrollView detailSV;
	private LoadingDialog loadingDialog;
	private ManeImageView storeMIV;
	private TextView venueNameTV;
	private TextView addrTV;
	private TextView appointKnowTV;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private TextView appointNowTV;
	private CheckBox collectCB;
	private ImageView callIV;
	private LoadingView loadingView;
	private XListView appointStatisticsXLV;
	private AppointStatisticsDetailAdapter appointStatisticsDetailAdapter;

	// Data
	private Intent turnToCall;
	private Intent turnLogin;
	private Intent turnVenueDetailInfo;
	private String storeId;
	private String storeName;
	private String phone;
	private String address;
	private String info;
	private String venueInfoId;
	private String venueName;
	private String iconUrl;
	private int venueCount;
	private int beginTime;
	private int endTime;
	
	/**
	 * Request-type codes handed to NetResponseListener so that a single listener class can branch
	 * per request.
	 */
	protected final int REQUEST_TYPE_STATISTICS_LIST = 1;
	protected final int REQUEST_TYPE_COLLECT = 2;
	/**
	 * When true, a statistics response replaces the list; when false, its rows are appended.
	 * onRefresh sets it to true and onLoadMore sets it to false.
	 */
	private boolean isRefresh = true;
	/**
	 * Row count of the last statistics response; rows are only added when it is above zero.
	 */
	private int currentLength;
	
	/**
	 * Shared by DoCollected and getStatisticsData; each clears it first, so a request carries only
	 * its own keys.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private List<VenueStatistics> venueStatistics = new ArrayList<VenueStatistics>();
	/**
	 * Page size: each statistics request asks for 4 rows starting at offset 0.
	 */
	private int mLimit = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_detail);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the day statistics each time the activity returns to the foreground, not only
		// after onCreate; with isRefresh true the list is replaced, not appended.
		getStatisticsData();
	}

	private void initView() {

		// Intent
		storeId = getIntent().getStringExtra("storeId");
		storeName = getIntent().getStringExtra("storeName");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("address");
		info = getIntent().getStringExtra("info");
		venueInfoId = getIntent().getStringExtra("venueInfoId");
		venueName = getIntent().getStringExtra("venueName");
		iconUrl = getIntent().getStringExtra("iconUrl");
		// Missing int extras fall back to 0.
		venueCount = getIntent().getIntExtra("venueCount", 0);
		beginTime = getIntent().getIntExtra("beginTime", 0);
		endTime = getIntent().getIntExtra("endTime", 0);
		setTitle(venueName);
		detailSV = (FlexibleScrollView) findViewById(R.id.venue_detail_sv);
		detailSV.setCanPullDown(false);
		loadingDialog = new LoadingDialog(this);

		// UIL
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.mipmap.ic_empty_img)
				.showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

		// Intent
		turnToCall = new Intent();
		turnToCall.setAction(Intent.ACTION_CALL);
		turnToCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnLogin = new Intent(this, LoginActivity.class);
		turnLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		turnVenueDetailInfo = new Intent(this, VenueDetailInfoActivity.class);
		
		storeMIV = (ManeImageView) findViewById(R.id.venue_miv);
		venueNameTV = (TextView) findViewById(R.id.tv_venue_name);
		addrTV = (TextView) findViewById(R.id.tv_venue_addr);
		appointKnowTV = (TextView) findViewById(R.id.tv_appoint_info);
		
		// The tag records which URL was last loaded into the image view, so the same URL is not
		// displayed again.
		if (storeMIV.getTag() == null || !storeMIV.getTag().equals(iconUrl)) {
			storeMIV.setTag(iconUrl);
			mImageLoader.displayImage(iconUrl, storeMIV, mImageOptions);
		}

		// For example, store "A" and venue "Court 1" give "A-Court 1"; a null extra appears as the
		// text "null" through string concatenation.
		venueNameTV.setText(storeName+"-"+venueName);
		addrTV.setText(address);
		appointKnowTV.setText(info);
		
		appointNowTV = (TextView) findViewById(R.id.appoint_now_tv);
		appointNowTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Book-now always targets position 0, the first day; until statistics have loaded,
				// or when none came back, it shows a toast instead.
				if(venueStatistics.size() >0){
					turnVenueDetailInfo.putExtra("storeName", storeName);
					turnVenueDetailInfo.putExtra("storeId", storeId);
					turnVenueDetailInfo.putExtra("venueName", venueName);
					turnVenueDetailInfo.putExtra("venueInfoId", venueInfoId);
					turnVenueDetailInfo.putExtra("day", venueStatistics.get(0).getDay());
					turnVenueDetailInfo.putExtra("dayPosition", 0);
					turnVenueDetailInfo.putExtra("venueCount", venueCount);
					turnVenueDetailInfo.putExtra("beginTime", beginTime);
					turnVenueDetailInfo.putExtra("endTime", endTime);
					startActivity(turnVenueDetailInfo);
				}else{
					ToastUtil.toast(VenueDetailActivity.this, "当前暂无场地可预定！");
				}
			}
		});
		
		// CheckBox
		collectCB = (CheckBox) findViewById(R.id.cb_collect);
		collectCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoCollected();
			}
		});

		callIV = (ImageView) findViewById(R.id.iv_call);
		callIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callPhone(phone);
			}
		});
		
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		appointStatisticsXLV = (XListView) findViewById(R.id.venue_appoint_xlv);
		appointStatisticsDetailAdapter = new AppointStatisticsDetailAdapter(VenueDetailActivity.this, venueStatistics);
		appointStatisticsXLV.setAdapter(appointStatisticsDetailAdapter);
		// The list view shows loadingView while the adapter reports no items.
		appointStatisticsXLV.setEmptyView(loadingView);
		
		// Sends the same extras as book-now, but for the tapped day and its position.
		appointStatisticsDetailAdapter.setOnItemClickListener(new AppointStatisticsDetailAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				//跳转到详情
				turnVenueDetailInfo.putExtra("storeName", storeName);
				turnVenueDetailInfo.putExtra("storeId", storeId);
				turnVenueDetailInfo.putExtra("venueName", venueName);
				turnVenueDetailInfo.putExtra("venueInfoId", venueInfoId);
				turnVenueDetailInfo.putExtra("venueCount", venueCount);
				turnVenueDetailInfo.putExtra("day", venueStatistics.get(position).getDay());
				turnVenueDetailInfo.putExtra("dayPosition", position);
				turnVenueDetailInfo.putExtra("beginTime", beginTime);
				turnVenueDetailInfo.putExtra("endTime", endTime);
				startActivity(turnVenueDetailInfo);
			}
		});

	}

	// 商家收藏
	private void DoCollected() {
		// The click has already toggled the checkbox, so a guest's toggle is reverted before the
		// login screen opens.
		if (!UserInfo.getUserInfo().isLoged()) {
			collectCB.setChecked(!collectCB.isChecked());
			startActivity(turnLogin);
		} else {
			params.clear();
			params.put("userId", UserInfo.getUserInfo().getUserId());
			params.put("storeId", storeId);
			// The checkbox is already flipped by the click, so 1 is sent when it is now unchecked
			// and 0 when it is now checked; e.g. checking the box gives isChecked true and sends
			// 0.
			params.put("isCollected", !collectCB.isChecked() ? 1 : 0);
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COLLECT, params, new NetResponseListener(REQUEST_TYPE_COLLECT)));
		}
	}
	
	private void getStatisticsData() {
		params.clear();
		params.put("venueInfoId", venueInfoId);
		params.put("limit", mLimit);
		params.put("start", 0);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_VENUE_STATISTICS_LIST, params, new NetResponseListener(REQUEST_TYPE_STATISTICS_LIST)));
	}

	/**
	 * One instance is created per request. request_type selects the branch in each callback, and
	 * hasError records that onError ran for this instance.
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
			// Only the collect request shows the blocking dialog, and not once the activity is
			// finishing; the day list uses loadingView instead.
			if (!isFinishing() && request_type == REQUEST_TYPE_COLLECT) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (request_type == REQUEST_TYPE_COLLECT) {
					// A rejected collect reverts the optimistic checkbox toggle; the server's msg
					// is toasted whether or not it succeeded.
					if (!response.getBoolean("success")) {
						collectCB.setChecked(!collectCB.isChecked());
					}
					ToastUtil.toast(VenueDetailActivity.this, response.getString("msg"));
				}else if(request_type == REQUEST_TYPE_STATISTICS_LIST){
					if(isRefresh){
						venueStatistics.clear();
					}
					// getJSONArray throws JSONException if "rows" is absent; the catch below then
					// leaves the list and the adapter untouched.
					currentLength = response.getJSONArray("rows").length();
					if (currentLength > 0) {
						venueStatistics.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), VenueStatistics.class));
					}
					appointStatisticsDetailAdapter.notifyDataSetChanged();
					// Resizes the list to the total height of its rows after the data change.
					setListViewHeightByItem(appointStatisticsXLV);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (!isFinishing() && request_type == REQUEST_TYPE_COLLECT) {
				loadingDialog.dismiss();
			}
			
			// Skipped when onError ran for this listener. An empty list shows the empty state;
			// otherwise the loading view is hidden and the list shown.
			if(request_type == REQUEST_TYPE_STATISTICS_LIST && !hasError){
				if(venueStatistics.size()<=0){
					// empty state
					loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					loadingView.setVisibility(View.VISIBLE);
					appointStatisticsXLV.setVisibility(View.INVISIBLE);
				}else{
					// hidden state
					loadingView.setLoadingState(LoadingView.STATE_LOADING);
					loadingView.setVisibility(View.INVISIBLE);
					appointStatisticsXLV.setVisibility(View.VISIBLE);
				}
				
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			hasError = true;
			if (request_type == REQUEST_TYPE_COLLECT) {
				// Any collect failure reverts the checkbox toggled by the click.
				collectCB.setChecked(!collectCB.isChecked());
			}
			// Timeouts and missing connections get the network message or state; every other error
			// gets the generic failure message or state.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				if (request_type == REQUEST_TYPE_COLLECT) {
					ToastUtil.toast(VenueDetailActivity.this, R.string.warn_check_network);
				}
				if(request_type == REQUEST_TYPE_STATISTICS_LIST){
					// no connection state
					loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
					loadingView.setVisibility(View.VISIBLE); 
					appointStatisticsXLV.setVisibility(View.INVISIBLE);
				}
			} else {
				if (request_type == REQUEST_TYPE_COLLECT) {
					ToastUtil.toast(VenueDetailActivity.this, R.string.warn_request_fail);
				}
				if(request_type == REQUEST_TYPE_STATISTICS_LIST){
					// error state
					loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
					loadingView.setVisibility(View.VISIBLE); 
					appointStatisticsXLV.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onRefresh() {
		isRefresh = true;
		getStatisticsData();
	}

	@Override
	public void onLoadMore() {
		// Only switches to append mode; no request is sent here.
		isRefresh = false;		
	}
	
	// 拨打电话
	private void callPhone(final String phone) {
		// Asks before dialing; the confirm button puts a tel: URI for the given number on the
		// reused ACTION_CALL intent.
		new AlertDialog.Builder(this).setTitle("呼叫:" + phone).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				turnToCall.setData(Uri.parse("tel:" + phone));
				startActivity(turnToCall);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * Sets the list's height to the sum of its measured rows plus the dividers between them;
	 * returns early without a list or adapter.
	 */
	private void setListViewHeightByItem(ListView listView) {
		if (listView == null)
			return;
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers between them; e.g. 4 rows of 100px with 1px dividers give 400 +
		// 3 = 403.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

}
