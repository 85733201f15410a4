/*
 * Shows the logged-in user's shopping cart, grouped by store, in a pull-to-refresh list. Each
 * onStart, pull refresh or tap on the failure view posts the user id to the cart endpoint.
 * NetResponseListener rebuilds spcartList from the response and sets the LoadingView state. Its
 * onFinish then notifies the adapter and stops the refresh spinner. The LoadingView is the list's
 * empty view, so its state is visible only while there are no rows, and onStop clears the rows so
 * the next start shows a fresh fetch.
 */
package com.sydanix.icommunity.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Cart;
import com.sydanix.icommunity.data.shopping.ShoppingCarts;
import com.sydanix.icommunity.widget.adapter.SpCartAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Reused request body, cleared and refilled on each fetch so no key from an earlier request
	 * remains.
	 */
	private ArrayMap<String, Object> spcartParams = new ArrayMap<>();
	private XListView spcartXV;

	private LoadingView loadingView;
	private SpCartAdapter spCartAdapter;

	/**
	 * One entry per store; handed to the adapter at construction, and every change to it is
	 * followed by notifyDataSetChanged.
	 */
	private List<ShoppingCarts> spcartList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_myshoppingcar, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		// Registered below as the list's empty view, so it appears only while the adapter has no
		// rows.
		loadingView = (LoadingView) view.findViewById(android.R.id.empty);
		spcartXV = (XListView) view.findViewById(R.id.xv_shopcart_main);
		spcartXV.setXListViewListener(this);
		spcartXV.setEmptyView(loadingView);
		// Pull-up loading is off, matching the empty onLoadMore: the whole cart comes in one
		// response.
		spcartXV.setPullLoadEnable(false);
		spcartXV.setPullRefreshEnable(true);
		spCartAdapter = new SpCartAdapter(getActivity(), spcartList);
		spcartXV.setAdapter(spCartAdapter);
		// Retrying from the failure state goes through the same path as a pull refresh.
		loadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
	}

	/**
	 * Without a login there is no user id to send, so the empty state is shown and no request is
	 * made.
	 */
	private void getSpCartData() {
		if (!UserInfo.getUserInfo().isLoged()) {
			loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
			return;
		}
		spcartParams.clear();
		spcartParams.put("userId", UserInfo.getUserInfo().getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CART_GET, spcartParams, new NetResponseListener()));
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A false success flag keeps the old rows and sets the fail state, which shows
				// only once the list has no rows.
				if (response.getBoolean("success")) {
					// Cleared only after a successful response, so a failed refresh does not blank
					// the list.
					spcartList.clear();
					JSONArray dataAry = response.getJSONArray("data");
					// Each data element is one store: its carts array becomes Cart beans, plus
					// storeId and storeName; a missing key throws JSONException and leaves only
					// the stores added so far.
					for (int i = 0; i < dataAry.length(); i++) {
						ShoppingCarts shoppingCars = new ShoppingCarts();
						shoppingCars.setCartList(JsonUtil
								.toBeanList(dataAry.getJSONObject(i).getJSONArray("carts"), Cart.class));
						shoppingCars.setStoreId(dataAry.getJSONObject(i).getString("storeId"));
						shoppingCars.setStoreName(dataAry.getJSONObject(i).getString("storeName"));
						spcartList.add(shoppingCars);
					}
					// An empty data array shows the empty state; otherwise the rows cover the
					// LoadingView.
					if (dataAry.length() == 0) {
						loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Done here so the adapter refresh and spinner stop happen once the request ends.
			spCartAdapter.notifyDataSetChanged();
			spcartXV.stopRefresh();
		}

		@Override
		public void onError(NetroidError error) {
			// Timeout and no connection count as no network; every other error is a load failure.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

	public void onLoadMore() {

	}

	public void onRefresh() {
		getSpCartData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches on every start; together with the clearing in onStop, each return to the screen
		// reloads the cart.
		getSpCartData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Rows are dropped on stop, and onStart fetches the cart again.
		spcartList.clear();
		spCartAdapter.notifyDataSetChanged();
	}

}
