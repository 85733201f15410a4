/*
 * Shows the user's reward balance, a paged list of reward records and a dialog for transferring
 * part of the balance to another user by phone number. The base class first fetches the wallet for
 * the user's id. onLoadFinish then builds the views, shows the balance and requests the first
 * page. A transfer runs as a chain: the dialog's confirm button checks the input and searches for
 * the user by phone, a successful search sends the transfer, and a successful transfer closes the
 * screen. One NetResponseListener class, tagged with a request type, handles every reply, and the
 * shared params map is cleared and refilled before each request.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.sydanix.icommunity.data.RedGoldReward;
import com.sydanix.icommunity.data.SearchUser;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.Wallet;
import com.sydanix.icommunity.ui.base.LoggedLoadingBaseActivity;
import com.sydanix.icommunity.widget.adapter.RedGoldRewardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedGoldRewardActivity extends LoggedLoadingBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	private XListView rewardDetailXLV;
	private TextView redGoldRuleTV, tvRedGold, goTransfer, goToPay;
	private EditText transferPhoneET, amountET;
	private Dialog transferDialog;
	private RelativeLayout rlRewardBack;
	private Intent turnPayCode;
	private LoadingDialog loadingDialog;
	private LoadingView loadingView;
	
	/**
	 * Rows and row count of the latest record page, written by the listener on each successful
	 * page reply.
	 */
	private JSONArray currentArray;
	private int currentLength;
	
	private RedGoldRewardAdapter redGoldRewardAdapter;
	private List<RedGoldReward> rewardList = new ArrayList<RedGoldReward>();
	/**
	 * Set by onRefresh or onLoadMore before a page is requested and read when its reply arrives:
	 * true makes the reply replace rewardList, false appends to it.
	 */
	private boolean needRefresh = true;
	// 传递参数
	private ArrayMap<String, Object> params = new ArrayMap<>();
	/**
	 * Request type tags passed to NetResponseListener so that onSuccess knows which kind of reply
	 * it is handling.
	 */
	private int SEARCH_USER = 0;
	private int GET_REWARD_RECORD = 1;
	private int TRANSFER_RED_GOLD = 2;
	
	/**
	 * Wallet parsed in setData; doSearchUser checks the transfer amount against its reward amount.
	 */
	private Wallet data;
	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		return new LoadConfig("", AppConfig.NetWork.URI_USER_WALLET, params);
	}
	
	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result)
			throws Exception {
		// The order matters: initView assigns tvRedGold, the list and the adapter, and setData and
		// onRefresh then use them.
		setContentView(R.layout.activity_reward);
		((ICApp)getApplicationContext()).allAct.add(this);
		initView();
		setData(result);
		onRefresh();
	}
	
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
		// The pay intent is built once and reused by every tap on tv_go_pay.
		turnPayCode = new Intent(this, PropertyFeeCodeActivity.class);
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		rewardDetailXLV = (XListView) findViewById(R.id.xlv_reward_detail);
		redGoldRewardAdapter = new RedGoldRewardAdapter(rewardList, this);
		rewardDetailXLV.setAdapter(redGoldRewardAdapter);
		// Load-more stays off until a reply shows that more records exist than the list holds.
		rewardDetailXLV.setPullLoadEnable(false);
		rewardDetailXLV.setPullRefreshEnable(true);
		rewardDetailXLV.setEmptyView(loadingView);
		rewardDetailXLV.setXListViewListener(this);
		// The transfer dialog is built once here and afterwards only shown or dismissed, so every
		// transfer reads the same two input fields.
		transferDiaog();
	}
	
	private void setData(JSONObject result) {
		try {
			logger.debug(result);
			// Stored in data for the balance check in doSearchUser; on a JSONException the balance
			// text is left unset and data keeps its previous value.
			data = JsonUtil.toBean(result.getJSONObject("data"), Wallet.class);
			tvRedGold.setText(getResources().getString(R.string.price_flag) + MoneyUtil.format2Decimal(data.getRewardAmount()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void transferDiaog() {
		View redgoldDialog = LayoutInflater.from(RedGoldRewardActivity.this).inflate(R.layout.dialog_transfer_red_gold, null);
		transferPhoneET = ((EditText) redgoldDialog.findViewById(R.id.transfer_phone_et));
		amountET = ((EditText) redgoldDialog.findViewById(R.id.transfer_amount_et));
		TextView cancelTV = (TextView) redgoldDialog.findViewById(R.id.cancel_tv);
		cancelTV.setText("取消");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transferDialog.dismiss();
			}
		});
		TextView successTV = (TextView) redgoldDialog.findViewById(R.id.confirm_tv);
		successTV.setText("转让");
		successTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearchUser();
			}
		});
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setView(redgoldDialog);
		transferDialog = dialogBuilder.create();
	}
	
	private void doSearchUser() {
		double amount;
		try {
			amount = Double.parseDouble(amountET.getText().toString());
		} catch (NumberFormatException e) {
			// 无法解析的金额按无效金额处理
			amount = 0;
		}
		// Only the length is checked, after trimming the ends: any 11 characters pass.
		if(transferPhoneET.getText().toString().trim().length() != 11) {
			ToastUtil.toast(RedGoldRewardActivity.this, "手机号码有误！");
			return ;
		}
		if(amountET.getText().toString() == null || amount <= 0) {
			ToastUtil.toast(RedGoldRewardActivity.this, "金额有误！");
			return ;
		}
		// The balance is formatted to two decimals and parsed back before the comparison: with
		// 5.00 available, 5.00 passes, while 5.01 gives -0.01 and is refused.
		if(Double.valueOf(MoneyUtil.format2Decimal(data.getRewardAmount())) - amount < 0) {
			ToastUtil.toast(RedGoldRewardActivity.this, "余额不足！");
			return ;
		}
		params.clear();
		params.put("userPhone", transferPhoneET.getText().toString().trim());
		// Only the user search is sent here; the transfer itself is requested from the search
		// reply inside NetResponseListener.
		JsonObjectPostRequest searchUserRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_SEARCH_USER, params, new NetResponseListener(SEARCH_USER));
		Netroid.addRequest(searchUserRequest);
	}
	
	private void getList() {
		params.clear();
		params.put("userId", UserInfo.getUserInfo().getUserId());
		// mStart is 0 after onRefresh and grows by each page's row count, so load-more asks for
		// the next unseen offset.
		params.put("start", mStart);
		params.put("limit", mLimit);
		params.put("searchContent", "");
		JsonObjectPostRequest rewardRecordRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_LIST_REWARD_RECORD, params, new NetResponseListener(GET_REWARD_RECORD));
		Netroid.addRequest(rewardRecordRequest);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reward_back:
			finish();
			break;
		case R.id.tv_red_gold_rule:
			startActivity(new Intent(RedGoldRewardActivity.this, PropertyPointActivity.class));
			break;
		case R.id.tv_transfer:
			ToastUtil.toast(RedGoldRewardActivity.this, "转让给好友");
			transferDialog.show();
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
	 * Handles every request made by this screen; type picks the branch in onSuccess, while
	 * onPreExecute, onFinish and onError act the same for all types.
	 */
	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private int type;
		
		public NetResponseListener(int type) {
			this.type = type;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is not shown once the activity is finishing.
			if (!isFinishing())
				loadingDialog.show();
		}

		@Override
		public void onSuccess(JSONObject result) {
			logger.debug(result);
			try {
				if(type == GET_REWARD_RECORD) {
					currentLength = result.getJSONArray("rows").length();
					currentArray = result.getJSONArray("rows");
					// The total is read here so a reply without it fails before any rows are
					// cleared.
					result.getInt("total");
					if (needRefresh) {
						rewardList.clear();
					}
					// mStart advances only when rows arrived, so an empty page leaves the offset
					// where it was.
					if (currentLength > 0) {
						mStart += currentLength;
						rewardList.addAll(JsonUtil.toBeanList(currentArray, RedGoldReward.class));
						// Load-more is enabled only with at least 20 loaded records and fewer than
						// total: with total 45 and pages of 20, 20 and 5, it stays on at 20 and 40
						// and turns off at 45.
						if(rewardList.size() >= 20 && rewardList.size() < result.getInt("total"))
							rewardDetailXLV.setPullLoadEnable(true);
						else
							rewardDetailXLV.setPullLoadEnable(false);
					} else {
						// With no rows, a total of 0 shows the empty state, while a positive total
						// means the end of the list was already reached, so only a toast is shown.
						if (result.getInt("total") == 0) {
							loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						} else if ((result.getInt("total") > 0) && (currentLength == 0)) {
							ToastUtil.toast(RedGoldRewardActivity.this, "没有更多数据了~");
						}
					}
				} else if(type == SEARCH_USER) {
					// The server message is shown whatever the outcome; "data" is parsed before
					// success is checked, so a reply without it ends in the catch and sends no
					// transfer.
					ToastUtil.toast(RedGoldRewardActivity.this, result.getString("msg"));
					SearchUser searchUser = JsonUtil.toBean(result.getJSONObject("data"), SearchUser.class);
					if(result.getBoolean("success")) {
						params.clear();
						params.put("userId", UserInfo.getUserInfo().getUserId());
						params.put("transferUserId", searchUser.getUserId());
						// The amount is parsed again from the field's current text and passed with
						// 100.0 to MoneyUtil.mul, and the (int) cast drops any fraction of the
						// result.
						params.put("amount", (int) MoneyUtil.mul((Double.parseDouble(amountET.getText().toString().trim())), 100.0));
						JsonObjectPostRequest transferRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_TRANSFER_RED_GOLD, params, new NetResponseListener(TRANSFER_RED_GOLD));
						Netroid.addRequest(transferRequest);
					}
				} else if(type == TRANSFER_RED_GOLD) {
					ToastUtil.toast(RedGoldRewardActivity.this, result.getString("msg"));
					// Only a successful transfer closes the dialog and the screen; otherwise both
					// stay open, with the server message shown.
					if(result.getBoolean("success")) {
						transferDialog.dismiss();
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Only a failure to parse the record list changes the loading view; a failed
				// search or transfer reply shows only a toast, if one was already raised.
				if (type == GET_REWARD_RECORD)
					loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// This also runs once finish() has run, as after a transfer.
			loadingDialog.dismiss();
			// Runs after every request type, so the adapter is notified and stopAll is called on
			// the list even after a search or a transfer.
			redGoldRewardAdapter.notifyDataSetChanged();
			rewardDetailXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			// This changes the list's empty view whichever request failed: timeouts and lost
			// connections show the no-network state, and other errors show the failure state.
			if ((error instanceof TimeoutError)
					|| (error instanceof NoConnectionError)) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}
}
