/*
 * Shows a single-column, paged list of Discovery items and opens ArticleActivity with the tapped
 * item's topicId. Pulling to refresh updates the address label and reloads from start 0. Reaching
 * the bottom requests the next page while fewer than total_size items are loaded and no request is
 * pending. getData builds the paging parameters, marks loading and bumps requestSeq. Each
 * NetResponseListener remembers that number and ignores its callbacks once a newer request exists.
 * discoveries is the same list the adapter displays, so responses change it in place and onFinish
 * notifies the adapter.
 */
package com.sydanix.icommunity.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Discovery;
import com.sydanix.icommunity.ui.base.BaseLocationFragment;
import com.sydanix.icommunity.ui.homePage.discovery.ArticleActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.NoHorizontalSwipeRefreshLayout;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.OnScrollListener;
import com.sydanix.icommunity.widget.adapter.DiscoveryRVAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseLocationFragment implements BaseLocationFragment.onLocationFinishListener {

	private TextView addressTV;
	private RecyclerView discoveryRV;
	private NoHorizontalSwipeRefreshLayout refreshLayout;
	private FlexibleScrollView scrollView;
	private DiscoveryRVAdapter discoveryRVAdapter;
	private LoadingView loadingView;

	private Intent turnArticle;

	/**
	 * True means the next response replaces the list; false means it appends. It is read when the
	 * response arrives, not when the request is made.
	 */
	private boolean needRefresh = true;
	private boolean loading;
	/**
	 * Increases once per request. Only the listener holding the current value applies its
	 * response.
	 */
	private int requestSeq;
	/**
	 * The server's "total". It is compared with discoveries.size() to decide whether another page
	 * exists.
	 */
	private int total_size;
	private ArrayMap<String, Object> params = new ArrayMap<>();
	private List<Discovery> discoveries = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discover, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initView(view);
		setOnLocationFinishListener(this);
		refreshLayout.autoRefresh();
	}

	private void initView(View view) {
		// One Intent is reused; each click overwrites its topicId extra before starting the
		// activity.
		turnArticle = new Intent(getActivity(), ArticleActivity.class);
		addressTV = (TextView) view.findViewById(R.id.tv_discovery_addr);

		refreshLayout = (NoHorizontalSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_theme));

		scrollView = (FlexibleScrollView) view.findViewById(R.id.fsv_discovery);
		scrollView.setCanPullDown(false);
		scrollView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollMove(Boolean isBottom) {
				// The loading check stops repeated bottom-scroll events from sending duplicate
				// page requests while one is pending.
				if (isBottom && !loading) {
					if (discoveries.size() < total_size) {
						needRefresh = false;
						getData();
					} else {
						scrollView.stop();
					}
				}
			}

			@Override
			public void onScrolling() {

			}

			@Override
			public void onScrollStop() {

			}
		});

		discoveryRVAdapter = new DiscoveryRVAdapter(getActivity(), discoveries);
		discoveryRV = (RecyclerView) view.findViewById(R.id.rv_discovery);
		// One vertical span gives a single-column list.
		discoveryRV.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
		discoveryRV.setAdapter(discoveryRVAdapter);

		loadingView = (LoadingView) view.findViewById(android.R.id.empty);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
				// Setting needRefresh to true also lets a refresh override a pending page load,
				// since the newer requestSeq causes that page's response to be ignored.
				doLocation(addressTV);
				needRefresh = true;
				getData();
			}
		});

		discoveryRVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, Object data, int index) {
				Discovery discovery = (Discovery) data;
				turnArticle.putExtra("topicId", discovery.getTopicId());
				startActivity(turnArticle);
			}
		});
	}

	protected final String PARAM_START = "start";
	protected final String PARAM_LIMIT = "limit";
	protected final int DEFAULT_START = 0;
	protected final int DEFAULT_LIMIT = 20;

	protected int mLimit = DEFAULT_LIMIT;
	protected int mStart = DEFAULT_START;

	/**
	 * mStart is reset only on refresh. Otherwise it holds the count of rows received so far, e.g.
	 * after two full pages it is 40, so the request asks for start 40, limit 20.
	 */
	private void getData() {
		params.clear();
		if (needRefresh) {
			mStart = DEFAULT_START;
		}
		params.put("searchContent", "");
		params.put(PARAM_LIMIT, mLimit);
		params.put(PARAM_START, mStart);
		loading = true;
		requestSeq++;
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DISCOVERY_LIST, params, new NetResponseListener()));
	}

	@Override
	public void onLocationFinish(double lat, double lon) {

	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * Captured when the listener is built in getData, right after requestSeq was incremented.
		 */
		private final int seq = requestSeq;

		@Override
		public void onSuccess(JSONObject response) {
			if (seq != requestSeq) {
				return;
			}
			try {
				total_size = response.getInt("total");
				if (needRefresh) {
					discoveries.clear();
				}
				int size = response.getJSONArray("rows").length();
				// An empty page leaves the list as it is unless the server reports total 0, in
				// which case the list is cleared.
				if (size > 0) {
					mStart += size;
					discoveries.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), Discovery.class));
				} else if (response.getInt("total") == 0) {
					discoveries.clear();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears loading only for the current request, then shows the empty state when nothing is
		 * loaded and redraws the list.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if (seq != requestSeq) {
				return;
			}
			loading = false;
			if (discoveries.size() > 0) {
				loadingView.setVisibility(View.INVISIBLE);
			} else {
				loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				loadingView.setVisibility(View.VISIBLE);
			}
			scrollView.stop();
			refreshLayout.setRefreshing(false);
			discoveryRVAdapter.notifyDataSetChanged();
		}

		/**
		 * Sets only the loading view's state and checks no sequence number. A timeout or missing
		 * connection shows the no-network state; any other error shows the load-failure state.
		 */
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
