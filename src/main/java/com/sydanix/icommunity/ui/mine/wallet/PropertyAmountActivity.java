/*
 * Shows the user's property-fee wallet balance above a pull-to-refresh, paged list of payment
 * records. The base class is given a load config that posts the user id to the wallet URI.
 * onLoadFinish then builds the views, shows the balance through setData and asks for the first
 * list page. getWallet and getList share one params map and send their replies to separate
 * listeners. onRefresh and onLoadMore set mStart and needRefresh, which tell NetResponseListener
 * where the next page starts and whether to replace or append rows.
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.PropertyAmount;
import com.sydanix.icommunity.data.PropertyWallet;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedLoadingBaseActivity;
import com.sydanix.icommunity.widget.adapter.PropertyAmountAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费记录
 */
public class PropertyAmountActivity extends LoggedLoadingBaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Key for the user id in the initial load config and in every later request.
	 */
	private final String USERID = "userId";
	private LoadingView loadingView;
	private LoadingDialog loadingDialog;
	/**
	 * Last wallet parsed by setData; its property amount is the balance shown.
	 */
	private PropertyWallet data;
	// 列表
	private XListView rewardDetailXLV;
	private PropertyAmountAdapter amountAdapter;
	/**
	 * Shared with amountAdapter and changed in place, so the adapter shows new rows once
	 * notifyDataSetChanged runs in onFinish.
	 */
	private List<PropertyAmount> rewardList = new ArrayList<PropertyAmount>();
	private RelativeLayout rlRewardBack;// 返回
	private TextView tvRedGold;// 金币
	private TextView redGoldRuleTV;// 规则
	private TextView goToPay;// 缴费
	private TextView goTransfer;// 转让

	/**
	 * True makes the next list reply replace rewardList; false makes it append.
	 */
	private boolean needRefresh = true;
	private Intent turnPayCode;

	/** 查询记录参数 */
	private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

	/** 查询记录列表 */
	private int GET_AMOUNT_LIST = 1;

	private int currentLength;
	private JSONArray currentArray;

	/**
	 * Runs when the stopped activity comes back, and reloads the first page and the balance so
	 * both reflect any payment made meanwhile.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		logger.info("onRestart---===");
		onRefresh();
		getWallet();
	}

	/**
	 * Describes the initial request: the wallet URI with only the user id, whose JSON reply
	 * reaches onLoadFinish.
	 */
	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(USERID, UserInfo.getUserInfo().getUserId());
		return new LoadConfig("", AppConfig.NetWork.URI_USER_PROPEPRTY_WALLET, params);
	}

	/**
	 * The layout is set here rather than in onCreate, so the views exist only after the initial
	 * load. initView must run before setData, because setData writes into tvRedGold.
	 */
	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject json) throws Exception {
		setContentView(R.layout.activity_property_amount);
		ICApp app = (ICApp) getApplicationContext();
		app.allAct.add(this);
		initView();
		setData(json);
		onRefresh();
	}

	/**
	 * Loading more pages starts disabled; NetResponseListener turns it on when the server reports
	 * more rows. loadingView is the empty view, so its state shows while the list has no rows.
	 */
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		rlRewardBack = (RelativeLayout) findViewById(R.id.rl_reward_back);
		rlRewardBack.setOnClickListener(this);
		redGoldRuleTV = (TextView) findViewById(R.id.tv_red_gold_rule);
		tvRedGold = (TextView) findViewById(R.id.tv_red_gold);
		goToPay = (TextView) findViewById(R.id.tv_go_pay);
		goTransfer = (TextView) findViewById(R.id.tv_transfer);
		goToPay.setOnClickListener(this);
		goTransfer.setOnClickListener(this);
		redGoldRuleTV.setOnClickListener(this);
		turnPayCode = new Intent(this, PropertyFeeCodeActivity.class);
		loadingView = (LoadingView) findViewById(android.R.id.empty);

		rewardDetailXLV = (XListView) findViewById(R.id.xlv_point_detail);
		amountAdapter = new PropertyAmountAdapter(rewardList, this);
		rewardDetailXLV.setAdapter(amountAdapter);
		rewardDetailXLV.setPullLoadEnable(false);
		rewardDetailXLV.setPullRefreshEnable(true);
		rewardDetailXLV.setEmptyView(loadingView);
		rewardDetailXLV.setXListViewListener(this);
	}

	/**
	 * Reads the "data" object as a PropertyWallet, parses its amount as an Integer and shows it
	 * formatted behind the price_flag string. On JSONException the balance label keeps its old
	 * text.
	 */
	private void setData(JSONObject json) {
		try {
			logger.debug(json);
			data = JsonUtil.toBean(json.getJSONObject("data"), PropertyWallet.class);
			tvRedGold.setText(getResources().getString(R.string.price_flag)
					+ MoneyUtil.format2Decimal(Integer.valueOf(data.getPropertyAmount())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取钱包基本信息 */
	private void getWallet() {
		// params is shared with getList, so clearing drops start, limit and searchContent left
		// over from a list request.
		params.clear();
		params.put(USERID, UserInfo.getUserInfo().getUserId());
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_PROPEPRTY_WALLET, params,
				new ResponseListener());
		Netroid.addRequest(request);
	}

	/**
	 * Requests one page from offset mStart with mLimit rows and an empty searchContent; the reply
	 * is tagged GET_AMOUNT_LIST.
	 */
	private void getList() {
		params.clear();
		params.put(USERID, UserInfo.getUserInfo().getUserId());
		params.put("start", mStart);
		params.put("limit", mLimit);
		params.put("searchContent", "");
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_PROPERTY_AMOUNT, params,
				new NetResponseListener(GET_AMOUNT_LIST));
		Netroid.addRequest(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reward_back:
			finish();
			break;

		case R.id.tv_go_pay:
			startActivity(turnPayCode);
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
	 * type tells which request a reply belongs to; only GET_AMOUNT_LIST is handled in onSuccess.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private int type;

		public NetResponseListener(int type) {
			this.type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onSuccess(JSONObject response) {
			logger.debug(response);
			try {
				if (type == GET_AMOUNT_LIST) {// 记录列表
					currentLength = response.getJSONArray("rows").length();
					currentArray = response.getJSONArray("rows");
					// The total is read here so a reply without it fails before any rows are cleared.
					response.getInt("total");
					// The clear happens only after rows and total were read, so a malformed reply
					// leaves the old rows in place.
					if (needRefresh) {
						rewardList.clear();
					}
					if (currentLength > 0) {
						// Advances the offset by the rows actually returned; for example, start 0
						// with 20 rows makes the next start 20.
						mStart += currentLength;
						rewardList.addAll(JsonUtil.toBeanList(currentArray, PropertyAmount.class));
						// 需要加载，可以滚动加载
						if (rewardList.size() >= 20 && rewardList.size() < response.getInt("total")) {
							// Reached only when at least 20 rows are held and fewer than total.
							// For example, 20 of 45 turns loading on, while 45 of 45 or 12 of 12
							// turns it off.
							rewardDetailXLV.setPullLoadEnable(true);
						} else {
							rewardDetailXLV.setPullLoadEnable(false);
						}
					} else {
						// An empty page with total 0 means there are no records; an empty page
						// with a positive total means paging went past the end.
						if (response.getInt("total") == 0) {
							loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						} else if (response.getInt("total") > 0 && currentLength == 0) {
							ToastUtil.toast(PropertyAmountActivity.this, "没有更多数据了~");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any missing or mistyped field in the list reply switches the empty view to the
				// failure state.
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Redraws the list from rewardList and stops XListView's pull indicators.
			amountAdapter.notifyDataSetChanged();
			rewardDetailXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections show the no-network state; every other error shows
			// the general failure state.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

	/**
	 * Handles the wallet reply from getWallet; the balance is updated only when "success" is true,
	 * otherwise the label keeps its old value.
	 */
	private class ResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getBoolean("success")) {
					setData(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}
}
