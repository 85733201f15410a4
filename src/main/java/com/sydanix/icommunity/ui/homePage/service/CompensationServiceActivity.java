/*
 * Shows a paged list of services for the user's current community, fetched by POST from
 * URI_LIST_SERVICE with start, limit and communityId. initView wires the XListView so that
 * pull-to-refresh reaches onRefresh and pull-to-load reaches onLoadMore. Both then go through
 * getServiceData, and NetResponseListener appends each page to serviceList and moves mStart
 * forward. The loading view is also the list's empty view and shows the empty, failure or
 * no-network state; tapping it after a failure refreshes. A phone icon asks before placing a call.
 */
package com.sydanix.icommunity.ui.homePage.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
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
import com.sydanix.icommunity.data.CompensationService;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.adapter.HomeServiceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompensationServiceActivity extends LoggedActivity implements XListView.IXListViewListener {
	private ImageView phoneIV;
	private XListView serviceXLV;
	private LoadingView mLoadingView;
	private JSONArray currentArray;
	private int currentLength;
	private LoadingDialog loadingDialog;
	private HomeServiceAdapter homeServiceAdapter;
	/**
	 * Backing list shared with homeServiceAdapter; it is cleared and refilled in place, so the
	 * adapter must be notified after each change.
	 */
	private List<CompensationService> serviceList = new ArrayList<CompensationService>();
	/**
	 * Reused for every request and cleared first, so no key from an earlier page lingers.
	 */
	private ArrayMap<String, Object> serviceParams = new ArrayMap<String, Object>();
	/**
	 * True until the first request finishes; only that request shows the blocking loadingDialog,
	 * and later loads rely on the list's own indicators.
	 */
	private boolean FirstGet = true;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle("生活服务");
		initView();
		// Initial load; mStart was set to 0 in initView, so this fetches the first page.
		getServiceData();
	}

	private void initView() {
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		serviceXLV = (XListView) findViewById(R.id.xlv_service);
		homeServiceAdapter = new HomeServiceAdapter(serviceList, this);
		serviceXLV.setEmptyView(mLoadingView);
		serviceXLV.setPullRefreshEnable(true);
		// Pull-to-load is on from the start; the first response turns it off unless more rows
		// remain.
		serviceXLV.setPullLoadEnable(true);
		serviceXLV.setAdapter(homeServiceAdapter);
		serviceXLV.setXListViewListener(this);
		loadingDialog = new LoadingDialog(this);
		// mStart is the offset of the next page to request; only onRefresh resets it and only
		// onSuccess advances it.
		mStart = 0;
		phoneIV = (ImageView) findViewById(R.id.call_phone_iv);
		phoneIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone("13000000000");
			}
		});
	}

	private void callPhone(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setTitle("呼叫:" + phone).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent call = new Intent();
				// ACTION_CALL places the call at once rather than opening the dialer, and it needs
				// the CALL_PHONE permission.
				call.setAction("android.intent.action.CALL");
				call.setData(Uri.parse("tel:" + phone));
				startActivity(call);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	private void getServiceData() {
		serviceParams.clear();
		// Offset and page size are sent as strings, while communityId is sent as UserInfo returns
		// it.
		serviceParams.put("start", mStart + "");
		serviceParams.put("limit", mLimit + "");
		serviceParams.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_SERVICE, serviceParams, new NetResponseListener()));
	}

	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
		// The list is emptied and the adapter told before the request, so the view goes blank
		// while the first page loads.
		mStart = 0;
		serviceList.clear();
		homeServiceAdapter.notifyDataSetChanged();
		getServiceData();
	}

	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		// No offset change here: mStart already points past the rows received so far.
		getServiceData();
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (FirstGet) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			logger.debug(jsonObject);
			try {
				currentLength = jsonObject.getJSONArray("rows").length();
				currentArray = jsonObject.getJSONArray("rows");
				if (currentLength > 0) {
					// Example: a total of 45 fetched in pages of 20 moves mStart from 0 to 20 to
					// 40 to 45.
					mStart += currentLength;
					serviceList.addAll(JsonUtil.toBeanList(currentArray, CompensationService.class));
					homeServiceAdapter.notifyDataSetChanged();
					// Pull-to-load stays on only while rows remain on the server and at least 20
					// are shown; with a total of 45 it is on at 20 and 40 rows and off at 45, and
					// a first page of 12 rows turns it off at once.
					if ((serviceList.size() < jsonObject.getInt("total")) && (serviceList.size() >= 20)) {
						serviceXLV.setPullLoadEnable(true);
					} else {
						serviceXLV.setPullLoadEnable(false);
					}
				} else {
					// Empty rows with a nonzero total, as when loading past the end, leave the
					// list and loading view as they are.
					if (jsonObject.getInt("total") == 0) {
						homeServiceAdapter.notifyDataSetChanged();
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing rows or total key lands here and shows the failure state, which can be
				// tapped to retry.
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Only the first request's dialog is dismissed here, and clearing FirstGet keeps later
			// requests from showing it.
			if (FirstGet) {
				loadingDialog.dismiss();
				FirstGet = false;
			}
			// Ends both the pull-to-refresh and the pull-to-load animations.
			serviceXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			logger.error(error);
			// Timeouts and lost connections show the no-network state; every other error, from the
			// server or not, shows the load-failure state.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}
}
