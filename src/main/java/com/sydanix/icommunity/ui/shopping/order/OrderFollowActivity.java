/*
 * Shows the tracking history of a single order. The order id and number come from the launching
 * Intent, and the number is shown in a header. The id is posted to the order-follow endpoint, and
 * the list is filled from the "data" array of the reply. The activity and FollowListAdapter share
 * one statusList instance, so the listener refills that list in place and then notifies the
 * adapter instead of replacing it.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.OrderStatus;
import com.sydanix.icommunity.widget.FollowListView;
import com.sydanix.icommunity.widget.adapter.FollowListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFollowActivity extends BaseActivity {
	/**
	 * These are the Intent extra keys; ORDERID is also used as the POST parameter key in
	 * getFollowData.
	 */
	public static String ORDERID = "orderId";
	public static String ORDERNUM = "orderNum";

	private FollowListView followLV;
	private TextView orderNumTV;
	private FollowListAdapter followAdapter;

	private String orderId;
	private String orderNum;

	/**
	 * This map is reused for every request and is cleared before the id is put, so no stale keys
	 * are sent.
	 */
	private ArrayMap<String, Object> followParams = new ArrayMap<>();
	/**
	 * The adapter is given this same instance in initView, so it must only be mutated, never
	 * reassigned.
	 */
	private List<OrderStatus> statusList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_follow);
		((ICApp) getApplicationContext()).allAct.add(this);

		setTitle("订单跟踪");

		// initView reads orderId from the Intent, so it has to run before getFollowData sends it.
		initView();

		getFollowData();

	}

	private void initView() {
		followLV = (FollowListView) findViewById(R.id.lv_order_follow);
		orderNumTV = (TextView) findViewById(R.id.tv_order_follow_num);
		followAdapter = new FollowListAdapter(getApplicationContext(),
				statusList);
		followLV.setAdapter(followAdapter);

		orderId = getIntent().getStringExtra(ORDERID);
		orderNum = getIntent().getStringExtra(ORDERNUM);
		// If the extra is absent, orderNum is null and the concatenation shows "订单号:null".
		orderNumTV.setText("订单号:" + orderNum);
	}

	private void getFollowData() {
		followParams.clear();
		followParams.put(ORDERID, orderId);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_ORDER_FOLLOW, followParams, new NetResponseLister()));
	}

	private class NetResponseLister extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			logger.debug(response);
			// The list is emptied before parsing. If "data" is missing, it stays empty and the
			// adapter is still notified.
			statusList.clear();
			try {
				statusList.addAll(JsonUtil.toBeanList(
						response.getJSONArray("data"), OrderStatus.class));
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(getApplicationContext(),
						R.string.warn_request_fail);
			}
			followAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections get the check-network message; server errors and all
			// other errors get the same generic failure message.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(getApplicationContext(),
						R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(getApplicationContext(),
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(getApplicationContext(),
						R.string.warn_request_fail);
			}
		}
	}

}
