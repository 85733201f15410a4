/*
 * Shows a search box above two lists of team stores, one for joined and one for not-joined teams,
 * each with its own TeamStoreAdapter. When the OnlySearchView reports a search, the keyword is
 * stored in searchContent and doSearch posts the current user id and that keyword to the
 * team-search endpoint. A new NetResponseListener handles each request: it shows a loading dialog
 * before the request runs, logs the returned JSON, and dismisses the dialog when the request
 * finishes.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamStore;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.OnlySearchView;
import com.sydanix.icommunity.widget.adapter.TeamStoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述: 团体搜索页面
 */
public class TeamSearchActivity extends BaseActivity implements XListView.IXListViewListener, OnlySearchView.SearchViewListener {

    private OnlySearchView onlySearchView;
    private TeamStoreAdapter joinAdapter;
    private TeamStoreAdapter unjoinAdapter;
    private XListView joinXLV;
    private XListView unjoinXLV;
    private String searchContent;
    private LoadingDialog loadingDialog;

    private List<TeamStore> joins = new ArrayList<>();
    private List<TeamStore> unjoins = new ArrayList<>();

    /**
     * Shared by every request; doSearch clears it first so no key from an earlier search is sent
     * again.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_search);
        setTitle("搜索");
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);

        // 搜索框
        onlySearchView = (OnlySearchView) findViewById(R.id.osv_team);
        onlySearchView.setSearchViewListener(this);
        // 已加入的团体
        joinAdapter = new TeamStoreAdapter(joins, this);
        joinXLV = (XListView) findViewById(R.id.xlv_join);
        // Both pull gestures are switched off for this list, and the listener registered next has
        // empty handlers, so the list's contents depend only on the search flow.
        joinXLV.setPullLoadEnable(false);
        joinXLV.setPullRefreshEnable(false);
        joinXLV.setXListViewListener(this);
        joinXLV.setAdapter(joinAdapter);
        // 未加入的团体
        unjoinAdapter = new TeamStoreAdapter(unjoins, this);
        unjoinXLV = (XListView) findViewById(R.id.xlv_unjoin);
        unjoinXLV.setPullLoadEnable(false);
        unjoinXLV.setPullRefreshEnable(false);
        unjoinXLV.setXListViewListener(this);
        unjoinXLV.setAdapter(unjoinAdapter);
    }

    /**
     * 执行搜索操作
     */
    private void doSearch() {
        params.clear();
        // The request body has two fields: the logged-in user's id from UserInfo.getUserInfo() and
        // the keyword most recently passed to onSearch.
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("searchName", searchContent);
        // Each request gets its own listener instance, so every search has its own pair of dialog
        // show and dismiss calls.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_SEARCH, params, new NetResponseListener()));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onSearch(String keyword, String searchBar) {
        // Only the keyword is kept and the searchBar argument is ignored; each call queues a new
        // request.
        this.searchContent = keyword;
        doSearch();
    }

    @Override
    public void onSearchComplete() {

    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Showing or dismissing a dialog on an activity that is closing can throw, so both
            // dialog calls check isFinishing first.
            if (!isFinishing())
                loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The response is only written to the log here.
            logger.info(response);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing())
                loadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }
}
