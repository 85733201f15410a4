/*
 * Shows the household's open-door records as a paged list with pull-to-refresh, load-more and
 * search. onRefresh and onLoadMore set isRefresh and the offset mStart, then getRecordData posts
 * householdId, searchContent, start and limit. NetResponseListener replaces or appends records on
 * success, advances mStart by the rows received and decides whether load-more stays on. onFinish
 * redraws the list and stops the XListView animations. Errors and empty results appear through the
 * LoadingView set as the list's empty view.
 */
package com.sydanix.icommunity.ui.homePage.door;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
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
import com.sydanix.icommunity.data.Record;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.SearchView;
import com.sydanix.icommunity.widget.adapter.OpenRecordAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：开门纪录Activity
 */
public class OpenRecordActivity extends BaseActivity implements XListView.IXListViewListener,
        SearchView.SearchViewListener{
    /**
     * Reused for every request and cleared first, so each post holds only the current paging and
     * search values.
     */
    private ArrayMap<String, Object> recordParams = new ArrayMap<String, Object>();
    private List<Record> records = new ArrayList<Record>();
    private XListView recordXLV;
    private OpenRecordAdapter openRecordAdapter;
    // 加载时弹出的加载动态图标
    private LoadingDialog loadingDialog;
    //列表为空时显示加载状态的视图
    private LoadingView loadingView;

    private JSONArray currentArray;
    private int currentLength;
    /**
     * Null until the first search, so the first load sends a null searchContent.
     */
    private String searchContent = null;
    //是否显示等待界面
    private boolean showWait = false;
    //是否刷新
    private boolean isRefresh = true;

    //搜索控件
    private SearchView recordSV;
    //返回的TextView
    private TextView backTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_record);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initView();
        // Loads the first page straight away, without the loading dialog, because showWait is
        // still false.
        onRefresh();
    }

    private void initView(){
        loadingDialog = new LoadingDialog(this);
        openRecordAdapter = new OpenRecordAdapter(records,OpenRecordActivity.this);
        recordXLV = (XListView) findViewById(R.id.xlv_open_record);
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        recordXLV.setPullLoadEnable(true);
        recordXLV.setPullRefreshEnable(true);
        // The LoadingView appears only while the adapter is empty, and that is where the error and
        // empty states show.
        recordXLV.setEmptyView(loadingView);
        recordXLV.setXListViewListener(this);
        recordXLV.setAdapter(openRecordAdapter);
        //取得SearchView和返回的TextView
        recordSV = (SearchView) findViewById(R.id.sv_record);
        recordSV.setSearchViewListener(this);
        backTV = (TextView)recordSV.findViewById(R.id.tv_search_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getRecordData() {
        recordParams.clear();
        recordParams.put("householdId", UserInfo.getUserInfo().getCurHouseholdId());
        recordParams.put("searchContent", searchContent);
        // mStart counts the records already received; onRefresh resets it and onSuccess raises it.
        recordParams.put("start", mStart);
        recordParams.put("limit", mLimit);
        JsonObjectPostRequest request = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_RECORD_LIST, recordParams,
                new NetResponseListener());
        Netroid.addRequest(request);
    }

    @Override
    public void onSearch(String search, String cityCode) {
        // A search shows the loading dialog and restarts from the first page. The new text stays
        // in effect for later refreshes and load-more.
        showWait = true;
        searchContent = search;
        onRefresh();
    }

    @Override
    public void onSearchComplete() {

    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        mStart = 0;
        getRecordData();
    }

    @Override
    public void onLoadMore() {
        // Keeps mStart, so the next page starts after the records already shown.
        isRefresh = false;
        getRecordData();
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            try {
                // Records are cleared only once a reply succeeds, so a failed refresh keeps the
                // old rows.
                if(isRefresh){
                    records.clear();
                }

                currentLength = response.getJSONArray("rows").length();
                currentArray = response.getJSONArray("rows");
                if(currentLength > 0) {
                    mStart+=currentLength;
                    records.addAll(JsonUtil.toBeanList(currentArray,Record.class));
                    // Load-more stays on only when at least 20 records are held and the server
                    // total is larger. With total 45, it stays on after 20 rows and after 40, and
                    // turns off once the last 5 bring the count to 45.
                    if(records.size() >= 20 && records.size() < response.getInt("total")){
                        recordXLV.setPullLoadEnable(true);
                    }else {
                        recordXLV.setPullLoadEnable(false);
                    }
                }else {
                    // An empty page with total 0 shows the empty state; an empty page with a
                    // non-zero total changes nothing.
                    if(response.getInt("total") == 0){
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(showWait){
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Redraws the list and stops both pull animations once the request ends, whether it
            // succeeded or failed.
            openRecordAdapter.notifyDataSetChanged();
            recordXLV.stopAll();
            if(showWait){
                loadingDialog.dismiss();
                showWait = false;
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Network trouble shows the no-network state; server errors and all other errors show
            // the load-failed state.
            if(error instanceof TimeoutError || error instanceof NoConnectionError){
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            }else if(error instanceof ServerError){
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }
}
