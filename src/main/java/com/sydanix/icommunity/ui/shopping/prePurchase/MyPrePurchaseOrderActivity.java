/*
 * Lists the user's presale orders with paging, pull-to-refresh and a status filter. Each radio
 * choice sets `status`, asks for the loading dialog and reloads from offset 0. Loading more reuses
 * the advanced `mStart`, and every request goes through `getOrderData`. Each request gets a fresh
 * `JsonResponseListener` stored in `currentListener`, and `onSuccess` ignores replies from older
 * listeners. A refresh reply replaces `orders`, a load-more reply appends to it, and the adapter
 * is notified when the request finishes.
 */
package com.sydanix.icommunity.ui.shopping.prePurchase;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.widget.RadioGroup;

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
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.PreSalesOrder;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.PrePurchaseOrdeListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预购订单列表，可按全部、预购中、预购失败筛选
 * 
 */
public class MyPrePurchaseOrderActivity extends BaseActivity implements XListView.IXListViewListener{
	
	// RadioGroup
	private RadioGroup orderRG;
	// 加载动画
	private LoadingDialog loadingDialog;
	// 空数据提示
	private LoadingView loadingView;
	// ListView
	private XListView myOrderXLV;
	// Adapter
	private PrePurchaseOrdeListAdapter orderListAdapter;

	// 预售订单集合
	private List<PreSalesOrder> orders = new ArrayList<PreSalesOrder>();
	// 当前长度实体
	private int currentLength;
	// 当前长度JSON数组
	private JSONArray currentArray;
	// 请求参数
	private ArrayMap<String, Object> orderParams = new ArrayMap<String, Object>();
	// 点击切换状态，还是下拉刷新
	private boolean needRefresh = true;
	// 点击切换状态所需参数
	private int status;
	// 点击切换状态，是否需要加载框
	private boolean showWait = false;
	// 最近一次发出的请求的回调，只处理它的结果
	private JsonResponseListener currentListener;

	/**
	 * The first load runs with `showWait` false, so no dialog appears and the list's empty view
	 * covers the wait.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_purchase_order);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle("我的预购");
		initView();
		onRefresh();
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before `super.onDestroy()`, so it is not left attached to a
		// destroyed activity.
		loadingDialog.dismiss();
		super.onDestroy();
		orders.clear();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		loadingView = (LoadingView) findViewById(android.R.id.empty);

		myOrderXLV = (XListView) findViewById(R.id.xlv_show_myorder);
		myOrderXLV.setPullLoadEnable(true);
		myOrderXLV.setPullRefreshEnable(true);
		myOrderXLV.setEmptyView(loadingView);
		myOrderXLV.setXListViewListener(this);
		orderListAdapter = new PrePurchaseOrdeListAdapter(this,orders);
		
		myOrderXLV.setAdapter(orderListAdapter);

		orderRG = (RadioGroup) findViewById(R.id.rg_order);
		orderRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each filter sets the `status` value sent to the server and requests the dialog.
				// It then reloads from the first page, which replaces the current list.
				switch (checkedId) {
				case R.id.rb_order_all:
					status = 0;
					showWait = true;
					onRefresh();
					break;
				case R.id.rb_order_on_going:
					status = 1;
					showWait = true;
					onRefresh();
					break;
				case R.id.rb_order_failed_buy:
					status = 2;
					showWait = true;
					onRefresh();
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
		// The offset is reset so the next reply starts a new list instead of being appended.
		mStart = 0;
		needRefresh = true;
		getOrderData();
	}

	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		// `mStart` is left as advanced by earlier successful replies, so the next page follows the
		// rows already shown.
		needRefresh = false;
		getOrderData();
	}
	
	/**
	 * 获取我的预购订单
	 */
	private void getOrderData() {
		orderParams.clear();
		orderParams.put("start", mStart);
		orderParams.put("limit", mLimit);
		orderParams.put("userId", UserInfo.getUserInfo().getUserId());
		// Status 0 stands for the all filter, and in that case no status parameter is sent at all.
		if (status != 0) {
			orderParams.put("status", status);
		}
		// Replacing this reference makes any reply still pending from an earlier request get
		// ignored in `onSuccess`.
		currentListener = new JsonResponseListener();
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_LIST_PRESALES, orderParams, currentListener));
	}
	
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (showWait && !isFinishing()) {
				loadingDialog.show();
			}
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			// Dropping stale replies stops a slow earlier request from mixing rows from another
			// filter or page into the list.
			if (this != currentListener) {
				return;
			}
			try {
				logger.error(response);
					// 当下拉刷新时，清空列表中数据
					if (needRefresh) {
						orders.clear();
					}
					// 判断长度，是否有下一页
					currentLength = response.getJSONArray("rows").length();
					currentArray = response.getJSONArray("rows");
					// Rows were returned, so they are appended. An empty page with a total of 0
					// switches the empty view to its empty state, and an empty page with rows
					// still in total only shows a no-more-data toast.
					if (currentLength > 0) {
						// For example, a first page of 20 rows moves the offset from 0 to 20 for
						// the next load-more.
						mStart += currentLength;
						orders.addAll(JsonUtil.toBeanList(currentArray, PreSalesOrder.class));
						// 判断有无下一页
						if (orders.size() >= 20 && orders.size() < response.getInt("total")) {
							myOrderXLV.setPullLoadEnable(true);
						} else {
							myOrderXLV.setPullLoadEnable(false);
						}
					} else if (response.getInt("total") == 0) {
						// 无数据
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else if (currentLength == 0) {
						// 没有更多数据
						ToastUtil.toast(MyPrePurchaseOrderActivity.this, "没有更多数据了~");
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// `showWait` is cleared here, so later pull-to-refresh and load-more requests run
			// without the dialog until a filter is picked again.
			if (showWait && !isFinishing()) {
				loadingDialog.dismiss();
				showWait = false;
			}
			// Runs after both success and failure, so the list redraws and the pull indicators
			// stop either way.
			orderListAdapter.notifyDataSetChanged();
			myOrderXLV.stopAll();
		}
		@Override
		public void onError(NetroidError error) {
			// Failures only change the empty view's state, which is visible only while the list
			// has no rows.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	};
	
	
	
}
