/*
 * Shows a paged list of integral goods; tapping a good fetches its details and presents them in a
 * ChangeGoodsPopupWindow. getGoods posts limit and the mStart offset. Each non-empty page is
 * appended to goodsList and advances mStart by its row count, while onRefresh first resets the
 * offset and empties the list. One NetResponseListener class serves both the list request and the
 * detail request and tells them apart by a type string: only detail requests show the loading
 * dialog, and only list requests change the LoadingView state.
 */
package com.sydanix.icommunity.ui.homePage.more.intergray;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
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
import com.sydanix.icommunity.data.IntegralGoods;
import com.sydanix.icommunity.widget.ChangeGoodsPopupWindow;
import com.sydanix.icommunity.widget.adapter.AllInteGoodsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商品界面
 */
public class IntegralGoodsActivity extends BaseActivity implements XListView.IXListViewListener {

	// 积分商品列表
	private XListView goodsXLV;
	// 数据更新提示
	private LoadingView loadingView;

	private AllInteGoodsAdapter allInteGoodsAdapter;
	// 积分商品实体类集合
	private List<IntegralGoods> goodsList = new ArrayList<IntegralGoods>();

	/**
	 * Both parameter maps are reused and cleared before every request, so no key from an earlier
	 * request is sent again.
	 */
	private ArrayMap<String, Object> goodsParams = new ArrayMap<String, Object>();
	private ArrayMap<String, Object> detailParams = new ArrayMap<String, Object>();

	// 总根数组
	private JSONArray currentArray;
	// 当前条目个数
	private int currentLength;
	// 加载对话框
	private LoadingDialog loadingDialog;

	/**
	 * Popup for the last fetched detail. It is kept across taps, so a tap while it is showing
	 * dismisses it.
	 */
	private ChangeGoodsPopupWindow CGPW;
	private final String DETAIL_TYPE = "detail";
	private final String GOODS_TYPE = "goods";
	private View parent;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_goods);
		ICApp app = (ICApp) getApplicationContext();
		app.allAct.add(IntegralGoodsActivity.this);

		setTitle("积分商品");

		initView();

		getGoods();
	}

	private void initView() {

		// Serves as the list's empty view; tapping it retries through onRefresh, for example after
		// a failed or timed-out load.
		loadingView = (LoadingView) findViewById(android.R.id.empty);
		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		parent = findViewById(R.id.ll_parent);
		goodsXLV = (XListView) findViewById(R.id.xlv_goods);
		goodsXLV.setEmptyView(loadingView);

		// Load-more starts enabled; after every list page, onSuccess decides again whether it
		// stays on.
		goodsXLV.setPullLoadEnable(true);
		goodsXLV.setPullRefreshEnable(true);
		goodsXLV.setXListViewListener(this);

		loadingDialog = new LoadingDialog(this);

		allInteGoodsAdapter = new AllInteGoodsAdapter(goodsList, this);
		goodsXLV.setAdapter(allInteGoodsAdapter);

		mStart = 0;

		goodsXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表首项为下拉刷新头部，位置需减一
				getGoodsDetail(goodsList.get(position - 1).getGoodsId());
			}
		});
	}

	/**
	 * 获取积分商品
	 */
	private void getGoods() {
		goodsParams.clear();
		goodsParams.put("limit", mLimit);
		goodsParams.put("start", mStart);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_INTERGTAL_GOODS_LIST, goodsParams, new NetResponseListener(GOODS_TYPE)));
	}
	
	/**
	 * 
	 * 获取商品详情
	 * @param goodId 商品ID
	 */
	private void getGoodsDetail(String goodId) {
		detailParams.clear();
		detailParams.put("goodsId", goodId);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GOODS_DETAIL_CHANGE, detailParams, new NetResponseListener(DETAIL_TYPE)));
	}

	@Override
	public void onRefresh() {
		// 刷新前清空之前的数据
		mStart = 0;
		// Clearing and notifying before the request keeps old rows from staying on screen while
		// the first page loads.
		goodsList.clear();
		allInteGoodsAdapter.notifyDataSetChanged();
		getGoods();
	}

	@Override
	public void onLoadMore() {
		// The offset is not reset because it already points past the rows loaded so far.
		getGoods();
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * Holds either GOODS_TYPE or DETAIL_TYPE; every callback branches on it.
		 */
		private String Type;

		public NetResponseListener(String type) {
			this.Type = type;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (Type.equals(DETAIL_TYPE)) {
				// The isFinishing check keeps the dialog from being shown on an activity that is
				// closing.
				if (!isFinishing()) {
					loadingDialog.show();
				}
			}
		}

		@Override
		public void onSuccess(final JSONObject data) {
			logger.debug(data);
			try {
				if (Type.equals(GOODS_TYPE)) {
					currentLength = data.getJSONArray("rows").length();
					currentArray = data.getJSONArray("rows");
					if (currentLength > 0) {
						mStart = mStart + currentLength;

						goodsList.addAll(JsonUtil.toBeanList(currentArray, IntegralGoods.class));

						allInteGoodsAdapter.notifyDataSetChanged();

						// Load-more stays on only while fewer rows than total are loaded and at
						// least 20 are loaded. With a total of 45 and pages of 20, 20 and 5, it
						// stays on at 20 and 40 and turns off at 45; a first page of 15 turns it
						// off at once.
						if (goodsList.size() < data.getInt("total") && goodsList.size() >= 20) {
							goodsXLV.setPullLoadEnable(true);
						} else {
							goodsXLV.setPullLoadEnable(false);
						}

					} else if (data.getInt("total") == 0) {
						allInteGoodsAdapter.notifyDataSetChanged();
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else if (Type.equals(DETAIL_TYPE)) {
					// A false success flag leaves any existing popup untouched.
					if (data.getBoolean("success")) {
						IntegralGoods goods = JsonUtil.toBean(data.getJSONObject("data"), IntegralGoods.class);
						// With no popup one is created. A tap while it is showing only dismisses
						// it and builds nothing. Otherwise the old popup is dropped and a new one
						// is built for this good.
						if (CGPW == null) {
							CGPW = new ChangeGoodsPopupWindow(IntegralGoodsActivity.this, parent, goods);
						}else if(CGPW.isShowing()){
							CGPW.dismiss();
						}else{
							CGPW = null;
							CGPW = new ChangeGoodsPopupWindow(IntegralGoodsActivity.this, parent, goods);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed list response shows the failure state; a malformed detail response
				// is only printed.
				if (Type.equals(GOODS_TYPE)) {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			}
		}

		@Override
		public void onError(NetroidError error) {
			// A timeout gets the network warning and the no-network state, while server errors and
			// all other errors get the request-failure warning and the failure state; for detail
			// requests only the toast appears.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(IntegralGoodsActivity.this, R.string.warn_check_network);
				if (Type.equals(GOODS_TYPE)) {
					loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
				}
			} else if (error instanceof ServerError) {
				ToastUtil.toast(IntegralGoodsActivity.this, R.string.warn_request_fail);
				if (Type.equals(GOODS_TYPE)) {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} else {
				ToastUtil.toast(IntegralGoodsActivity.this, R.string.warn_request_fail);
				if (Type.equals(GOODS_TYPE)) {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (Type.equals(DETAIL_TYPE)) {
				if (!isFinishing()) {
					loadingDialog.dismiss();
				}
			}
			// Runs after requests of both types, so a detail request also stops the list's pull
			// state.
			goodsXLV.stopAll();
		}
	}
}
