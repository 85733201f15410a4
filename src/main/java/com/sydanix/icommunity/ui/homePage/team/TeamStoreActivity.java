/*
 * Lists the stores of one group, found by the groupId string extra of the launching intent, with
 * pull-to-refresh and paged loading of 20 rows at a time. onRefresh sets needRefresh and resets
 * the inherited offset mStart to 0, while onLoadMore clears needRefresh and keeps the offset; each
 * then posts groupId, limit and start to the store endpoint. The response listener uses
 * needRefresh to choose between replacing and appending rows, advances mStart by the rows
 * received, and turns load-more on or off. The header button opens StoreAddActivity with the same
 * groupId.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamStore;
import com.sydanix.icommunity.widget.adapter.TeamStoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 圈内的商家 列表
 */
public class TeamStoreActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView storeXLV;
    private LoadingView loadingView;

    /**
     * onRefresh sets this and onLoadMore clears it before each request; the listener reads it when
     * the response arrives to decide whether to drop the old rows.
     */
    private boolean needRefresh = true;
    private TeamStoreAdapter teamStoreAdapter;
    private List<TeamStore> teamStores = new ArrayList<>();

    // 跳转到新增商家页面
    private Intent turnAdd;

    private ArrayMap<String, Object> params = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_store);
        setTitle("商家列表");
        initView();
        // Loads the first page right away, by the same path as a pull-to-refresh.
        onRefresh();
    }

    private void initView() {
        // Built once and reused; each click overwrites its groupId extra with the current value.
        turnAdd = new Intent(this, StoreAddActivity.class);
        setOnHeaderRightClickListener(R.mipmap.ic_top_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read at click time and passed on, so the add page works on the same
                // group as this list.
                turnAdd.putExtra("groupId", getIntent().getStringExtra("groupId"));
                startActivity(turnAdd);
            }
        });

        // The LoadingView is looked up by the framework id android.R.id.empty; the listener sets
        // it to the empty, no-network or failed state.
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        teamStoreAdapter = new TeamStoreAdapter(teamStores, this);
        // 内容列表
        storeXLV = (XListView) findViewById(R.id.xlv_store);
        storeXLV.setPullLoadEnable(false);
        // Only pull-to-refresh starts enabled; the listener turns load-more on once the loaded
        // rows show that more remain.
        storeXLV.setPullRefreshEnable(true);
        storeXLV.setXListViewListener(this);
        storeXLV.setAdapter(teamStoreAdapter);
    }

    /**
     * 拉取商家列表数据
     */
    private void getStoreData() {
        params.clear();
        params.put("groupId", getIntent().getStringExtra("groupId"));
        // limit is the page size and start is the offset into the server's list; the 20 here
        // matches the threshold checked in onSuccess.
        params.put("limit", 20);
        params.put("start", mStart);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_STORE, params, new NetResponseListener()));
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        // Resetting the offset before the request makes the refresh start again from the first
        // row.
        mStart = 0;
        getStoreData();
    }

    @Override
    public void onLoadMore() {
        // mStart still holds the number of rows already loaded, so this request fetches the page
        // after them.
        needRefresh = false;
        getStoreData();
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            logger.info(response);
            // The clear runs before parsing, so a refresh that returns no rows or fails to parse
            // leaves the list empty.
            if (needRefresh)
                teamStores.clear();
            try {
                JSONArray rows = response.getJSONArray("rows");
                if (rows.length() > 0) {
                    // Example with total 45: pages of 20, 20 and 5 rows move mStart to 20, 40 and
                    // 45. Load-more stays on after the first two pages because 20 and 40 are below
                    // 45, and it goes off after the third.
                    mStart += rows.length();
                    // 解析
                    teamStores.addAll(JsonUtil.toBeanList(rows, TeamStore.class));
                    // 更新Listview是否可加载
                    if (teamStores.size() >= 20 && teamStores.size() < response.getInt("total"))
                        storeXLV.setPullLoadEnable(true);
                    else
                        storeXLV.setPullLoadEnable(false);
                } else {
                    // An empty page sets the empty state on load-more too, even when rows from
                    // earlier pages are still in the list.
                    loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                // A missing rows or total field ends parsing here; rows added before the failure
                // stay in the list.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Refreshes the adapter from teamStores and calls stopAll on the list.
            teamStoreAdapter.notifyDataSetChanged();
            storeXLV.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections both show the no-network state; every other error
            // shows the general load-failure state.
            if (error instanceof TimeoutError || error instanceof NoConnectionError)
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            else
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }
}
