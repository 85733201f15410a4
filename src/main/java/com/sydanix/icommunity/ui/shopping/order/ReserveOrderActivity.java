/*
 * Shows the logged-in user's reservations as a paged, pull-to-refresh list. onRefresh and
 * onLoadMore both call getReserveOrder, which posts start/limit/userId using the inherited mStart
 * and mLimit fields. The needRefresh flag tells the shared listener whether to replace the list or
 * append to it, and mStart is moved forward by the number of rows each reply returns. The adapter
 * and the activity share appointmentorders, which is mutated in place.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.os.Bundle;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.AppointmentDetail;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.adapter.ReserveOderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 预订管理
 * 
 */
public class ReserveOrderActivity extends LoggedActivity implements
		XListView.IXListViewListener {
	private XListView xlvReserveOrder;
	private ReserveOderListAdapter reserveOderListAdapter;

	private List<AppointmentDetail> appointmentorders = new ArrayList<>();
	private Map<String, Object> params = new HashMap<>();
	
	private int currentLength;//当前条数
	private JSONArray currentArray;//当前数组
	/**
	 * When true, the next successful reply clears the list before adding rows; when false, it
	 * appends.
	 */
	private boolean needRefresh = true;

	private LoadingView loadingView;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reserve_order);
		setTitle("预定管理");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded from the first page every time the screen returns to the
		// foreground.
		onRefresh();
	}

	private void initView() {
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		xlvReserveOrder = (XListView) findViewById(R.id.xlv_show_reserve_order);
		xlvReserveOrder.setXListViewListener(this);
		xlvReserveOrder.setPullLoadEnable(true);
		xlvReserveOrder.setPullRefreshEnable(true);

		// The LoadingView is displayed while the adapter is empty, and the listener sets its state
		// to empty, no network or failed.
		xlvReserveOrder.setEmptyView(loadingView);

		reserveOderListAdapter = new ReserveOderListAdapter(this,
				appointmentorders);
		xlvReserveOrder.setAdapter(reserveOderListAdapter);
	}

	private void getReserveOrder() {
		// mStart is the row offset; onRefresh resets it to 0 and each non-empty reply advances it.
		params.put("start", mStart);
		params.put("limit", mLimit);
		params.put("userId", UserInfo.getUserInfo().getUserId());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_RESERVE_RECORD, params,
				new NetResponseListener()));

	}

	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
		mStart = 0;
		needRefresh = true;
		getReserveOrder();
	}

	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		// mStart is left as it is, so the request continues after the rows already loaded.
		needRefresh= false;
		getReserveOrder();

	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.error(response);
				// Clearing happens only when the reply arrives, so the old rows stay visible until
				// then.
				if(needRefresh){
					appointmentorders.clear();
				}
				currentLength = response.getJSONArray("rows").length();
				currentArray = response.getJSONArray("rows");
				if (currentLength > 0) {
					// For example, starting at 0 and receiving 20 rows gives mStart 20, so the
					// next load-more asks from row 20.
					mStart += currentLength;
					appointmentorders.addAll(JsonUtil.toBeanList(currentArray,
							AppointmentDetail.class));

					// Load-more stays enabled only with at least 20 items and fewer than total.
					// With 20 of 35 it is enabled; with 35 of 35 or 12 of 12 it is disabled.
					if (appointmentorders.size() >= 20
							&& appointmentorders.size() < response.getInt("total")) {
						xlvReserveOrder.setPullLoadEnable(true);
					} else {
						// 已加载全部数据
						xlvReserveOrder.setPullLoadEnable(false);
					}
				} else {
					// A total of 0 means the user has no reservations and shows the empty state.
					// Otherwise an empty page means the end was passed, and a toast says there is
					// no more data.
					if (response.getInt("total") == 0) {
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}else if(currentLength == 0){
						ToastUtil.toast(ReserveOrderActivity.this, "没有更多数据了~");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The adapter is notified here, and XListView's refresh and load indicators are
			// stopped.
			reserveOderListAdapter.notifyDataSetChanged();
			xlvReserveOrder.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections show the no-network state; any other error shows
			// load-failed.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

}
