/*
 * Lets the user pick a repair item and hands it back to the screen that started this one. On
 * create it posts the current community id and the category from the
 * RepairActivity.REPAIR_CATEGORY extra, which is 0 when absent. It then fills the list from the
 * response's "data" array. Tapping a row sets RESULT_OK with the row's displayed name under
 * ITEM_NAME and its item id under ITEM_ID, then finishes.
 */
package com.sydanix.icommunity.ui.homePage.manager.repair;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RepairItem;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.RepairItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairCategoryActivity extends BaseActivity {
	/**
	 * Keys of the result extras set in the item click handler.
	 */
	public static final String ITEM_NAME = "name";// 报修类别
	public static final String ITEM_ID = "itemId";// 报修类别ID
	private ListView itemLV;
	private RepairItemAdapter repairItemAdapter;
	private List<RepairItem> itemList = new ArrayList<RepairItem>();
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_category);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_select_category);

		initView();

		onRefresh();

	}

	private void initView() {
		itemLV = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The loading view stands in for an empty list, and tapping it after a failure retries
		// through onRefresh.
		itemLV.setEmptyView(mLoadingView);
		mLoadingView
				.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
					@Override
					public void onClick() {
						onRefresh();
					}
				});
		itemLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(ITEM_NAME,
						((TextView) view.findViewById(R.id.tv_repair_item_name))
								.getText().toString().trim());
				// itemList is the same list the adapter was built from, so list positions and
				// adapter positions match.
				intent.putExtra(ITEM_ID, itemList.get(position).getItemId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	public void onRefresh() {
		logger.debug("onRefresh...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		//传过来是0公用/1个人
		params.put("category",getIntent().getIntExtra(RepairActivity.REPAIR_CATEGORY,0));
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_REPAIR_CATEGORY, params,
				new JsonResponseListener()));
	}

	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				logger.debug(response);
				boolean success = response.getBoolean("success");
				if (success) {
					// A successful reply swaps in a new itemList and a new adapter; an empty array
					// shows the empty state but still installs the empty adapter.
					itemList.clear();
					JSONArray itemArr = response.getJSONArray("data");
					if (itemArr.length() == 0) {
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
					itemList = JsonUtil.toBeanList(itemArr, RepairItem.class);
					repairItemAdapter = new RepairItemAdapter(itemList,
							getApplicationContext());
					itemLV.setAdapter(repairItemAdapter);
				} else {
					// When "success" is false, the previous list and adapter stay in place and
					// only the empty state is shown.
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing "success" or "data" key ends up here and shows the load-fail state.
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections show the no-network state; every other error shows the
			// load-fail state, each with a toast.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(RepairCategoryActivity.this,
						R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(RepairCategoryActivity.this,
						R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(RepairCategoryActivity.this,
						R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

	}
}
