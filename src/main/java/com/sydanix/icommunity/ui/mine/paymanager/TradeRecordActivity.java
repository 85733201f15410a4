/*
 * Lists the user's trade records in a pull-to-refresh XListView and opens TradeDetailActivity for
 * a tapped row. Refresh resets the offset and replaces the list, while load-more keeps the offset
 * and appends to it. Both go through getList. NetResponseListener adds the returned rows, advances
 * mStart, and turns load-more on or off by comparing the loaded count with the server's total.
 */
package com.sydanix.icommunity.ui.mine.paymanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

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
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TradeRecord;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.adapter.RecordAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRecordActivity extends LoggedActivity implements XListView.IXListViewListener {
	private XListView tradeXLV;
	private List<TradeRecord> tradeRecords = new ArrayList<>();
	private int currentLength;
	private ArrayMap<String, Object> params = new ArrayMap<>();
	private RecordAdapter recordAdapter;
	private Intent turnToDetail;
	private JSONArray currentArray;
	/**
	 * Tells the shared listener whether a successful response replaces tradeRecords or appends to
	 * it.
	 */
	private boolean needRefresh = true;
	private LoadingView loadingView;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_trade_record);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle("支付记录");
		initView();
		onRefresh();
	}

	private void initView() {
		turnToDetail = new Intent(this, TradeDetailActivity.class);
		tradeXLV = (XListView) findViewById(R.id.xlv_trade);
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		recordAdapter = new RecordAdapter(tradeRecords, this);
		tradeXLV.setAdapter(recordAdapter);
		tradeXLV.setXListViewListener(this);
		tradeXLV.setEmptyView(loadingView);
		// Load-more starts off and is switched on only by a response showing that more records
		// remain.
		tradeXLV.setPullLoadEnable(false);
		tradeXLV.setPullRefreshEnable(true);
		tradeXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips one header row ahead of the records; the record's order id
				// becomes the order_id extra that TradeDetailActivity reads.
				turnToDetail.putExtra("order_id", tradeRecords.get(position - 1).getOrderId());
				startActivity(turnToDetail);
			}
		});
	}

	private void getList() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		// mStart is sent as the offset; onRefresh resets it to 0 and each non-empty response
		// advances it by its row count.
		params.put("start", mStart);
		params.put("limit", mLimit);
		params.put("searchContent", "");
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_TRADE_RECORD, params, new NetResponseListener()));
	}

	@Override
	public void onRefresh() {
		needRefresh = true;
		mStart = 0;
		getList();
	}

	@Override
	public void onLoadMore() {
		needRefresh = false;
		getList();
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject json) {
			logger.info(json);
			try {
				if (needRefresh) {
					// The list is cleared only once a response arrives, so the old rows stay
					// visible while a refresh is loading.
					tradeRecords.clear();
				}
				currentLength = json.getJSONArray("rows").length();
				currentArray = json.getJSONArray("rows");
				if (currentLength > 0) {
					mStart += currentLength;
					tradeRecords.addAll(JsonUtil.toBeanList(currentArray, TradeRecord.class));
					// Load-more is enabled when at least 20 rows are held and fewer than total.
					// With a total of 45, a first page of 20 sets mStart to 20 and enables it;
					// once all 45 are loaded it is turned off.
					if (tradeRecords.size() >= 20 && tradeRecords.size() < json.getInt("total")) {
						tradeXLV.setPullLoadEnable(true);
					} else {
						tradeXLV.setPullLoadEnable(false);
					}
				} else if (json.getInt("total") == 0) {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				} else if (json.getInt("total") > 0 && currentLength == 0) {
					ToastUtil.toast(TradeRecordActivity.this, "没有更多数据了~");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Notifying the adapter here makes the cleared or appended list appear, and stopAll
			// ends the pull animations.
			recordAdapter.notifyDataSetChanged();
			tradeXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections show the no-network state; any other error shows
			// the load-failed state.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}
}
