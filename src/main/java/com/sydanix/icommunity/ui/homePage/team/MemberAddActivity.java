/*
 * Lists a group's pending member applications in a pull-to-refresh list and lets the user pass or
 * refuse each one. onCreate builds the views and calls onRefresh. onRefresh and onLoadMore both go
 * through getMember, which posts the group id with mLimit and mStart, while the adapter's pass and
 * refuse callbacks go through memberOperate. Every reply reaches a NetResponseListener tagged
 * REQUEST_LIST or REQUEST_OPERATE, and that tag decides whether the list, the loading view or a
 * toast is updated. All request builders share one params map, and each clears it before filling
 * it.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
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
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamMember;
import com.sydanix.icommunity.widget.adapter.MemberAddAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberAddActivity extends BaseActivity implements XListView.IXListViewListener, MemberAddAdapter.onMemberOperateListener {
    private XListView memberXLV;
    private MemberAddAdapter memberAddAdapter;
    private LoadingDialog loadingDialog;
    private LoadingView loadingView;
    /**
     * Reused by every request builder in this activity; each clears it first, so keys from an
     * earlier request do not carry into the next one.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Backing list handed to the adapter in initView. Replies add to or clear this same instance,
     * and the adapter only shows the change after notifyDataSetChanged in onFinish.
     */
    private List<TeamMember> teamMembers = new ArrayList<>();
    /**
     * Read when a list reply arrives, not when it is sent: true makes onSuccess clear teamMembers
     * before adding rows, false appends them.
     */
    private boolean needRefresh = true;

    /**
     * Tags passed to NetResponseListener so one listener class can tell a list reply from a pass
     * or refuse reply.
     */
    protected final int REQUEST_LIST = 0;
    protected final int REQUEST_OPERATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add);

        initView();
        // Initial load; initView has to run first because the reply handlers use the list, the
        // adapter and the loading view.
        onRefresh();
    }

    private void initView() {
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        loadingDialog = new LoadingDialog(this);

        memberAddAdapter = new MemberAddAdapter(teamMembers, this);
        memberXLV = (XListView) findViewById(R.id.xlv_member);
        // Load-more starts off and is switched on only by a list reply showing that more rows
        // exist beyond those already held.
        memberXLV.setPullLoadEnable(false);
        memberXLV.setPullRefreshEnable(true);
        memberXLV.setXListViewListener(this);
        memberXLV.setAdapter(memberAddAdapter);
        // The loading view stands in while teamMembers is empty; onSuccess and onError set its
        // state.
        memberXLV.setEmptyView(loadingView);
        memberAddAdapter.setOnMemberListener(this);
    }

    /**
     * Posts a decision for one applicant, with status 0 from onItemPass and 2 from onItemRefuse.
     * The reply only shows a toast and does not reload the list.
     */
    private void memberOperate(String groupId, String userId, int status) {
        params.clear();
        params.put("groupId", groupId);
        params.put("userId", userId);
        params.put("status", status);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_MEMBER_OPERATE, params, new NetResponseListener(REQUEST_OPERATE)));
    }

    /**
     * groupId is read from the launching intent on each call; start is the number of rows already
     * received, so each call asks for the page after them.
     */
    private void getMember() {
        params.clear();
        params.put("groupId", getIntent().getStringExtra("groupId"));
        params.put("limit", mLimit);
        params.put("start", mStart);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_MEMBER_APPLY, params, new NetResponseListener(REQUEST_LIST)));
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        // Resetting the offset asks the server for the first page, and needRefresh makes the old
        // rows clear when that page arrives.
        mStart = 0;
        getMember();
    }

    @Override
    public void onLoadMore() {
        // Leaves mStart as the last list reply set it, so this asks for the next page and appends
        // it.
        needRefresh = false;
        getMember();
    }

    @Override
    public void onItemPass(String groupId, String userId) {
        memberOperate(groupId, userId, 0);
    }

    @Override
    public void onItemRefuse(String groupId, String userId) {
        memberOperate(groupId, userId, 2);
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private int request_type;

        public NetResponseListener(int request_type) {
            this.request_type = request_type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (request_type == REQUEST_OPERATE) {
                    ToastUtil.toast(MemberAddActivity.this, response.getString("msg"));
                } else if (request_type == REQUEST_LIST) {
                    if (needRefresh) {
                        teamMembers.clear();
                    }
                    // A reply without rows or total throws JSONException, which is caught below
                    // and only printed.
                    JSONArray rows = response.getJSONArray("rows");
                    if (rows.length() > 0) {
                        // mStart advances by the rows actually received rather than by the page
                        // size, so a short page still gives the right next offset.
                        mStart += rows.length();
                        teamMembers.addAll(JsonUtil.toBeanList(rows, TeamMember.class));

                        // Example: a refresh returning 20 rows with total 35 gives size 20, so
                        // load-more is enabled. The next page of 15 gives size 35, which is not
                        // below 35, so load-more is disabled. A first page of fewer than 20 rows
                        // never enables it.
                        if (teamMembers.size() >= 20 && teamMembers.size() < response.getInt("total")) {
                            memberXLV.setPullLoadEnable(true);
                        } else {
                            memberXLV.setPullLoadEnable(false);
                        }
                    } else {
                        // Reached when a reply has no rows, and load-more is left as it was. After
                        // a refresh the list has just been cleared, so the empty view shows this
                        // state.
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
            // Runs after operate replies and errors too. It publishes any change to teamMembers,
            // and stopAll is called on the list after every request.
            memberAddAdapter.notifyDataSetChanged();
            memberXLV.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and no-connection errors get the network warning, and every other error
            // gets the generic failure. Operate requests report by toast, while list requests
            // report through the loading view, which only shows while the list is empty.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                if (request_type == REQUEST_OPERATE) {
                    ToastUtil.toast(MemberAddActivity.this, R.string.warn_check_network);
                } else {
                    loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
                }
            } else {
                if (request_type == REQUEST_OPERATE) {
                    ToastUtil.toast(MemberAddActivity.this, R.string.warn_request_fail);
                } else {
                    loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            }
        }
    }
}
