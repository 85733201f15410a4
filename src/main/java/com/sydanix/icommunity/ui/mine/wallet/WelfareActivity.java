/*
 * Shows the welfare coupon balance, a paged list of trade records, and rows that open the cash,
 * recharge, bank card and payment manager screens. The base class fetches the wallet for the
 * user's id and passes the reply to onLoadFinish, which builds the views, shows the balance and
 * requests the first page. onRefresh and onLoadMore set needRefresh and the offset before calling
 * getList. NetResponseListener reads both when the page arrives, replaces or extends tradeRecords,
 * and then sets load-more and the empty view.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TradeRecord;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.Wallet;
import com.sydanix.icommunity.ui.base.LoggedLoadingBaseActivity;
import com.sydanix.icommunity.ui.mine.paymanager.PayManagerActivity;
import com.sydanix.icommunity.widget.adapter.WelFareAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareActivity extends LoggedLoadingBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private RelativeLayout payManagerRL, backRL, cardRL, cashRL, rechargeRL;
	private TextView welfareTV;

	/**
	 * Each target intent is built once in initView and reused by every tap.
	 */
	private Intent turnToCash, turnToRecharge, turnToRule, turnToCard,
			turnToManager;
	private XListView balanceXLV;

	private JSONArray currentArray;
	private int currentLength;

	private WelFareAdapter welFareAdapter;
	private List<TradeRecord> tradeRecords = new ArrayList<TradeRecord>();
	/**
	 * True makes the next page reply replace tradeRecords, and false appends to it; onRefresh or
	 * onLoadMore sets it before each request.
	 */
	private boolean needRefresh = true;

	private ArrayMap<String, Object> params = new ArrayMap<>();
	
	private LoadingView loadingView;

	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		return new LoadConfig("", AppConfig.NetWork.URI_USER_WALLET, params);
	}

	/**
	 * 网络加载完成之后的设定
	 */
	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result)
			throws Exception {
		setContentView(R.layout.activity_balance);
		((ICApp) getApplicationContext()).allAct.add(this);
		// initView must run first, because setData writes to welfareTV and onRefresh relies on the
		// adapter and list that initView creates.
		initView();
		setData(result);
		onRefresh();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		turnToCash = new Intent(WelfareActivity.this, WalletCashActivity.class);
		turnToRecharge = new Intent(WelfareActivity.this, WalletReChargeActivity.class);
		turnToRule = new Intent(WelfareActivity.this, CashRuleActivity.class);
		turnToCard = new Intent(WelfareActivity.this, BankCardActivity.class);
		turnToManager = new Intent(WelfareActivity.this, PayManagerActivity.class);
		payManagerRL = (RelativeLayout) findViewById(R.id.rl_pay_manager);
		payManagerRL.setOnClickListener(this);
		backRL = (RelativeLayout) findViewById(R.id.rl_wallet_back);
		backRL.setOnClickListener(this);
		cashRL = (RelativeLayout) findViewById(R.id.rl_wallet_cash);
		cashRL.setOnClickListener(this);
		rechargeRL = (RelativeLayout) findViewById(R.id.rl_wallet_recharge);
		rechargeRL.setOnClickListener(this);
		cardRL = (RelativeLayout) findViewById(R.id.rl_wallet_card);
		cardRL.setOnClickListener(this);
		welfareTV = (TextView) findViewById(R.id.tv_wallet_balance);
		balanceXLV = (XListView) findViewById(R.id.xlv_balance_detail);
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		welFareAdapter = new WelFareAdapter(tradeRecords, this);
		balanceXLV.setAdapter(welFareAdapter);
		// Load-more stays off until a reply shows that more records remain.
		balanceXLV.setPullLoadEnable(false);
		balanceXLV.setPullRefreshEnable(true);
		balanceXLV.setEmptyView(loadingView);
		balanceXLV.setXListViewListener(this);
	}

	private void setData(JSONObject result) {
		try {
			logger.debug(result);
			// Only the welfare coupon amount is shown; on a JSONException the balance text stays
			// unset.
			Wallet wallet = JsonUtil.toBean(result.getJSONObject("data"),
					Wallet.class);
			welfareTV.setText(getResources().getString(R.string.price_flag)
					+ MoneyUtil.format2Decimal(wallet.getWelfareCoupon()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getList() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		// onRefresh resets mStart to 0 and each page advances it by its row count, so successive
		// load-more calls ask for consecutive offsets.
		params.put("start", mStart);
		params.put("limit", mLimit);
		params.put("searchContent", "");
		JsonObjectPostRequest tradeRecordRequest = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_USER_WELFARE_RECORD, params,
				new NetResponseListener());
		Netroid.addRequest(tradeRecordRequest);
	}

	@Override
	public void onClick(View v) {
		// Maps each tapped row to its prepared intent; the back row closes the screen.
		switch (v.getId()) {
		case R.id.tv_cash_rule:
			startActivity(turnToRule);
			break;
		case R.id.rl_wallet_back:
			finish();
			break;
		case R.id.rl_pay_manager:
			startActivity(turnToManager);
			break;
		case R.id.rl_wallet_cash:
			startActivity(turnToCash);
			break;
		case R.id.rl_wallet_recharge:
			startActivity(turnToRecharge);
			break;
		case R.id.rl_wallet_card:
			startActivity(turnToCard);
			break;
		}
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

	
	/**
	 * A new instance is made for each page request; it shares needRefresh, mStart and tradeRecords
	 * with the activity, so it relies on the flag set before the request was sent.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject result) {
			logger.debug(result);

			try {
				currentLength = result.getJSONArray("rows").length();
				currentArray = result.getJSONArray("rows");
				// The total is read here so a reply without it fails before any rows are cleared.
				result.getInt("total");
				if (needRefresh) {
					tradeRecords.clear();
				}
				if (currentLength > 0) {
					// The offset advances only when rows arrived, so an empty page leaves it
					// unchanged.
					mStart += currentLength;
					tradeRecords.addAll(JsonUtil.toBeanList(currentArray,
							TradeRecord.class));
					// With total 45 and pages of 20, load-more stays on after 20 and 40 records
					// and turns off at 45; fewer than 20 records keeps it off.
					if (tradeRecords.size() >= 20 && tradeRecords.size() < result
							.getInt("total"))
						balanceXLV.setPullLoadEnable(true);
					else
						balanceXLV.setPullLoadEnable(false);
				} else {
					// An empty page with a total of 0 means there are no records at all and shows
					// the empty view; a positive total means the list already reached the end, so
					// only a toast is shown.
					if (result.getInt("total") == 0) {
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else if ((result.getInt("total") > 0)
							&& (currentLength == 0)) {
						ToastUtil.toast(WelfareActivity.this, "没有更多数据了~");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply switches the empty view to the load-failure state.
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success and error alike, notifying the adapter and calling stopAll on the
			// list.
			welFareAdapter.notifyDataSetChanged();
			balanceXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections show the no-network state; any other error shows the
			// load-failure state.
			if ((error instanceof TimeoutError)
					|| (error instanceof NoConnectionError)) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

}
