/*
 * Lets the user search for stores to add to a group and shows the results in a paged
 * pull-to-refresh list. A search from the search view, or a pull-down, resets the offset and sends
 * one POST with the group id from the launching intent, the page size, the offset and the search
 * text. A pull-up sends the same request from the current offset. The needRefresh flag carries the
 * choice between replacing and appending from the trigger to the response handler, and mStart
 * advances by each page's row count. No request is sent on creation, so the list stays in its
 * empty state until the first search or refresh.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamStore;
import com.sydanix.icommunity.widget.OnlySearchView;
import com.sydanix.icommunity.widget.adapter.TeamStoreAddAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreAddActivity extends BaseActivity implements XListView.IXListViewListener,OnlySearchView.SearchViewListener{

    private XListView storeXLV;
    private OnlySearchView storeSV;
    private List<TeamStore> teamStores = new ArrayList<>();
    private TeamStoreAddAdapter teamStoreAdapter;
    private String searchName;
    private LoadingView loadingView;
    /**
     * Reused for every request; doSearch clears it first so that no key from an earlier call
     * survives.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private LoadingDialog loadingDialog;
    //标记下拉刷新
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_add);
        setTitle("添加商家");
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        storeSV = (OnlySearchView) findViewById(R.id.osv_store);
        storeSV.setSearchViewListener(this);
        teamStoreAdapter = new TeamStoreAddAdapter(teamStores, this);
        storeXLV = (XListView) findViewById(R.id.store_xlv);
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        // The empty view starts in the empty state because no request is sent when the screen
        // opens.
        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
        storeXLV.setEmptyView(loadingView);
        // Load-more stays off until a response shows that more rows are available.
        storeXLV.setPullLoadEnable(false);
        storeXLV.setPullRefreshEnable(true);
        storeXLV.setXListViewListener(this);
        storeXLV.setAdapter(teamStoreAdapter);
    }

    @Override
    public void onSearchComplete() {

    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        mStart = 0;
        doSearch();
    }

    @Override
    public void onLoadMore() {
        needRefresh = false;
        doSearch();
    }

    private void doSearch() {
        params.clear();
        params.put("groupId", getIntent().getStringExtra("groupId"));
        params.put("limit", mLimit);
        params.put("start", mStart);
        // searchName is null until the first onSearch, so a pull-down before any search puts null
        // here.
        params.put("searchName", searchName);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ALL_STORE_SEARCH,
                params, new NetResponseListener()));
    }

    @Override
    public void onSearch(String search, String searchBar) {
        searchName = search;
        // a new search starts from the first page
        needRefresh = true;
        mStart = 0;
        doSearch();
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()){
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.info(response);
            // The list is cleared only when the request came from a refresh or a new search;
            // load-more pages are appended to what is already shown.
            if (needRefresh) {
                teamStores.clear();
            }
            try {
                JSONArray rows = response.getJSONArray("rows");
                if (rows.length() > 0) {
                    // The offset advances by the rows actually received, so the next load-more
                    // starts right after them.
                    mStart += rows.length();
                    teamStores.addAll(JsonUtil.toBeanList(rows, TeamStore.class));
                    // Example: with a total of 45 and 20-row pages, the sizes are 20, 40 and 45.
                    // The first two pass both tests and keep load-more on; the third equals the
                    // total and turns it off. Fewer than 20 rows in all also turns it off.
                    if (teamStores.size() >= 20 && teamStores.size() < response.getInt("total")) {
                        storeXLV.setPullLoadEnable(true);
                    } else {
                        storeXLV.setPullLoadEnable(false);
                    }
                } else {
                    // An empty page leaves mStart and the load-more setting unchanged. After a
                    // refresh the list has already been cleared, so the empty view shows.
                    loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()){
                loadingDialog.dismiss();
            }
            // The adapter is notified here, once per request, after onSuccess may have cleared or
            // extended the list.
            teamStoreAdapter.notifyDataSetChanged();
            storeXLV.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }
}
