/*
 * Lists life services for the current community in four categories picked by a radio group. It
 * pages through URI_LIST_LIFE with start, limit, an empty searchContent, communityId and category.
 * onRefresh and onLoadMore set mStart and isRefresh and then call getHelperData, which tags each
 * request with a new requestSeq. NetResponseListener drops any success whose tag is not the
 * latest, then replaces or extends lifeList and updates pull-to-load. Tapping a row opens
 * LifeServiceDetailActivity with that row's service id, and initDialog builds a confirmation
 * dialog that leads to SwitchCommunityActivity.
 */
package com.sydanix.icommunity.ui.homePage.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.widget.adapter.HomeServiceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeServiceActivity extends LoggedActivity implements XListView.IXListViewListener, View.OnClickListener {
	private XListView lifeXLV;
	private Intent turnToDetail, turnToSwitch;
	private JSONArray currentArray;
	private LoadingView loadingView;
	private int currentLength;
	private RadioGroup titleRG;
	private RadioButton handsRB;
	private LoadingDialog loadingDialog;
	private LayoutInflater mLayoutInflater;
	private HomeServiceAdapter lifeAdapter;
	private AlertDialog mDialog;
	private List<CompensationService> lifeList = new ArrayList<CompensationService>();

	private ArrayMap<String, Object> helperParams = new ArrayMap<String, Object>();
	/**
	 * Category code sent with each request: 0 to 3 for the four radio buttons in order.
	 */
	private int mCategory = 0;
	/**
	 * Set by a category change so the next request shows the blocking dialog; onFinish clears it
	 * again.
	 */
	private boolean showWait = false;
	/**
	 * Tells onSuccess whether to replace lifeList (refresh) or append to it (load more).
	 */
	private boolean isRefresh = true;
	/**
	 * Number of the latest list request; responses to earlier ones are dropped.
	 */
	private int requestSeq = 0;

	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_life_helper);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle("生活服务");
		initView();
		// showWait is still false here, so the first load shows no blocking dialog.
		onRefresh();
	}

	private void initView() {
		// Built once and reused; each row tap overwrites its SERVICE_ID extra before starting it.
		turnToDetail = new Intent(this, LifeServiceDetailActivity.class);
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		// Tapping the empty or failed loading view reloads the current category from the first
		// page.
		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		handsRB = (RadioButton) findViewById(R.id.rb_hands);
		// Checked before titleRG gets its listener, so this default selection does not fire an
		// extra refresh.
		handsRB.setChecked(true);

		lifeXLV = (XListView) findViewById(R.id.xlv_lifehelper);
		lifeAdapter = new HomeServiceAdapter(lifeList, this);
		lifeXLV.setEmptyView(loadingView);
		// Pull-to-load starts off; onSuccess turns it on once a full page shows that more rows
		// remain.
		lifeXLV.setPullLoadEnable(false);
		lifeXLV.setPullRefreshEnable(true);
		lifeXLV.setXListViewListener(this);
		lifeXLV.setAdapter(lifeAdapter);
		loadingDialog = new LoadingDialog(this);
		lifeXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				turnToDetail.putExtra(LifeServiceDetailActivity.SERVICE_ID, lifeList.get(position - 1).getServiceId());
				startActivity(turnToDetail);
			}
		});
		titleRG = (RadioGroup) findViewById(R.id.rg_life_title);
		titleRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab resets to the first page of its category through onRefresh, with the
				// blocking dialog shown.
				switch (checkedId) {
					case R.id.rb_hands:
						showWait = true;
						mCategory = 0;
						onRefresh();
						break;
					case R.id.rb_people:
						showWait = true;
						mCategory = 1;
						onRefresh();
						break;
					case R.id.rb_education:
						showWait = true;
						mCategory = 2;
						onRefresh();
						break;
					case R.id.rb_play:
						showWait = true;
						mCategory = 3;
						onRefresh();
						break;
					default:
						break;
				}

			}
		});
	}

	private void initDialog() {
		turnToSwitch = new Intent(this, SwitchCommunityActivity.class);
		mLayoutInflater = LayoutInflater.from(this);
		View dView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV = (TextView) dView.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) dView.findViewById(R.id.cancel_tv);
		cancelTV.setText("再想想");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) dView.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDialog is assigned at the end of initDialog, before either button can be
				// tapped.
				startActivity(turnToSwitch);
				mDialog.dismiss();
			}
		});
		contentTV.setText("是否切换到已认证的小区?");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(dView);
		mDialog = builder.create();
	}

	private void getHelperData() {
		helperParams.clear();
		helperParams.put("start", mStart + "");
		helperParams.put("limit", mLimit + "");
		// searchContent is always sent empty from this screen.
		helperParams.put("searchContent", "");
		helperParams.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		// category goes as an int, unlike start and limit, which are sent as strings.
		helperParams.put("category", mCategory);
		// The pre-increment gives this request the new highest number, which its listener keeps as
		// seq.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_LIFE, helperParams, new NetResponseListener(++requestSeq)));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_search_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
		mStart = 0;
		// The list is not cleared yet; old rows stay visible until the new page arrives and
		// onSuccess clears them.
		isRefresh = true;
		getHelperData();
	}

	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		// mStart is left where earlier pages advanced it, so the next page follows them.
		isRefresh = false;
		getHelperData();
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		private final int seq;

		NetResponseListener(int seq) {
			this.seq = seq;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (showWait) {
				loadingDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			logger.debug(jsonObject);
			// Example: switching to category 1 (seq 2) and then category 2 (seq 3); if seq 2's
			// reply arrives last, 2 != 3 and it is ignored, so two categories never mix. Only
			// onSuccess checks seq, while onFinish and onError run for every reply.
			if (seq != requestSeq) {
				return;
			}
			try {
				// Clearing here rather than in onRefresh keeps the old rows until the replacement
				// is in hand.
				if (isRefresh) {
					lifeList.clear();
				}

				currentLength = jsonObject.getJSONArray("rows").length();
				currentArray = jsonObject.getJSONArray("rows");
				if (currentLength > 0) {
					// mStart advances by the rows received; pages of 20 from a total of 45 give
					// 20, 40 and then 45.
					mStart += currentLength;
					lifeList.addAll(JsonUtil.toBeanList(currentArray, CompensationService.class));
					// Pull-to-load is allowed only while fewer than total rows are shown and at
					// least 20 are; a first page of under 20 rows turns it off.
					if ((lifeList.size() < jsonObject.getInt("total")) && (lifeList.size() >= 20)) {
						lifeXLV.setPullLoadEnable(true);
					} else {
						lifeXLV.setPullLoadEnable(false);
					}
				} else {
					// If rows is empty but total is nonzero, nothing else changes, though a
					// refresh has already cleared the list.
					if (jsonObject.getInt("total") == 0) {
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Notifying here covers every path, including a refresh that cleared the list and then
			// failed to parse.
			lifeAdapter.notifyDataSetChanged();
			// The dialog is dismissed only when this request showed it, and the flag is cleared so
			// a later pull gesture shows none.
			if (showWait) {
				loadingDialog.dismiss();
				showWait = false;
			}
			lifeXLV.stopAll();
		}

		@Override
		public void onError(NetroidError error) {
			logger.error(error);
			// Timeouts and lost connections show the no-network state; every other error shows
			// load failure.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}
}
