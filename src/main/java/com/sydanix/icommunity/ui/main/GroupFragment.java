/*
 * Shows group entries in a two-column grid under a banner, loaded page by page from the group list
 * endpoint. onDataRefresh reloads from start 0 and replaces the list. onDataLoad appends the next
 * page and is skipped while a request is pending. The first onStart loads through
 * refreshLayout.autoRefresh(); later starts and each time the fragment is shown again reload
 * directly. Each NetResponseListener captures needRefresh and requestSeq when it is built. A
 * response therefore uses the mode it was requested with, and responses to superseded requests are
 * dropped.
 */
package com.sydanix.icommunity.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.convenientbanner.ConvenientBanner;
import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.NetworkImageHolderView;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupOnline;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.NoHorizontalSwipeRefreshLayout;
import com.sydanix.icommunity.widget.OnScrollListener;
import com.sydanix.icommunity.widget.adapter.GroupRVAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组   fragment
 * 输入数据：搜索内容，分页数据
 * 访问接口：群组信息列表获取接口
 * 显示内容：群组页面banner，群组item
 */
public class GroupFragment extends Fragment {

    private NoHorizontalSwipeRefreshLayout refreshLayout;
    private FlexibleScrollView groupSV;
    private ConvenientBanner groupCB;
    private RecyclerView groupRV;
    private GroupRVAdapter groupRVAdapter;

    private LoadingView loadingView;

    protected final String PARAM_START = "start";
    protected final String PARAM_LIMIT = "limit";
    protected final int DEFAULT_START = 0;
    protected final int DEFAULT_LIMIT = 20;

    protected int mLimit = DEFAULT_LIMIT;
    protected int mStart = DEFAULT_START;

    private List<GroupOnline> groupOnlines;
    private List<String> groupImages;

    /**
     * True until the first onStart, which decides whether that start uses the refresh animation.
     */
    private boolean isFirst;

    /**
     * The server's "total", checked against the loaded count before each page load.
     */
    private int total;

    /**
     * params and needRefresh are set here although they are declared further down. Those
     * declarations have no initializers, so these values remain.
     */
    public GroupFragment() {
        groupOnlines = new ArrayList<>();
        groupImages = new ArrayList<>();
        isFirst = true;
        params = new ArrayMap<>();
        needRefresh = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    /**
     * Reloads from the start each time the fragment is shown after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onDataRefresh();
        }
    }

    private void initView(View view) {
        refreshLayout = (NoHorizontalSwipeRefreshLayout) view.findViewById(R.id.sfl_group);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_theme));
        // Places the refresh spinner's resting position 200 pixels from the top, without scaling.
        refreshLayout.setProgressViewEndTarget(false, 200);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                onDataRefresh();
            }
        });
        loadingView = (LoadingView) view.findViewById(android.R.id.empty);

        groupSV = (FlexibleScrollView) view.findViewById(R.id.fsv_group);
        groupSV.setCanPullDown(false);

        groupCB = (ConvenientBanner) view.findViewById(R.id.cb_group);
        // 群组banner
        groupImages.add("");
        groupCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, groupImages);

        groupRV = (RecyclerView) view.findViewById(R.id.rv_group);
        groupRV.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        groupSV.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollMove(Boolean isBottom) {
                if (isBottom) {
                    // The pending-request guard is in onDataLoad, so every bottom event may call
                    // it safely.
                    if (groupOnlines.size() < total) {
                        onDataLoad();
                    } else {
                        groupSV.stop();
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

        groupRVAdapter = new GroupRVAdapter(getActivity(), groupOnlines);
        groupRV.setAdapter(groupRVAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            refreshLayout.autoRefresh();
        } else {
            onDataRefresh();
        }
    }

    /**
     * 下拉刷新的请求
     */
    private void onDataRefresh() {
        needRefresh = true;
        // It does not check isLoading. A refresh during a page load wins, because the newer
        // requestSeq makes the older response be ignored.
        mStart = 0;
        getGroupData();
    }

    /**
     * 上拉加载的请求
     */
    private void onDataLoad() {
        if (isLoading) {
            return;
        }
        needRefresh = false;
        getGroupData();
    }

    /**
     * Shared with NetResponseListener, which keeps the needRefresh value and sequence number
     * current when its request was made. Only the latest request's response is applied.
     */
    private ArrayMap<String, Object> params;
    private boolean needRefresh;
    private int requestSeq;
    private boolean isLoading;

    private void getGroupData() {
        // isLoading is cleared only by the callbacks of the current request, in onFinish or
        // onError.
        isLoading = true;
        requestSeq++;
        params.clear();
        params.put("searchContent", "");
        params.put(PARAM_START, mStart);
        params.put(PARAM_LIMIT, mLimit);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GROUP_LIST, params, new NetResponseListener()));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Captured at construction in getGroupData, so a later flag change cannot turn an append
         * into a replace.
         */
        private final boolean refresh = needRefresh;
        private final int seq = requestSeq;

        @Override
        public void onSuccess(JSONObject response) {
            if (seq != requestSeq) {
                return;
            }
            try {
                // The list is cleared before parsing. If "total" or "rows" is missing on a
                // refresh, the list stays empty.
                if (refresh) {
                    groupOnlines.clear();
                }
                total = response.getInt("total");
                JSONArray jsonArray = response.getJSONArray("rows");

                if (jsonArray.length() > 0) {
                    mStart += jsonArray.length();
                    groupOnlines.addAll(JsonUtil.toBeanList(jsonArray, GroupOnline.class));
                }else {
                    // Only the loading view's state is set here; whether it is visible is decided
                    // in onFinish from the list size.
                    loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (seq != requestSeq) {
                return;
            }
            isLoading = false;
            if (groupOnlines.size() > 0) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
            groupSV.stop();
            refreshLayout.setRefreshing(false);
            groupRVAdapter.notifyDataSetChanged();
        }

        /**
         * Like onFinish, it skips stale requests and clears loading and the spinner, but it leaves
         * the adapter and scroll view untouched.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (seq != requestSeq) {
                return;
            }
            isLoading = false;
            refreshLayout.setRefreshing(false);
            if (groupOnlines.size() > 0) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
