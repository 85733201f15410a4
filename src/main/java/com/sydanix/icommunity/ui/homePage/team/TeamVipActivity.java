/*
 * Home page for team membership. One request with the user id returns the user's own teams and a
 * set of other teams, and these are shown in two lists. getTeamData runs once from onCreate; its
 * listener shows a loading dialog, appends the userInGroup array to teams and the otherGroup array
 * to recommend, then dismisses the dialog and redraws both adapters in onFinish. Tapping a row in
 * either list opens TeamInfoActivity with that team's group id, and the header button opens
 * TeamSearchActivity.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Team;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.UserTeamAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 团体会员首页
 */
public class TeamVipActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Extra key for the group id. It has the same value as the literal key read by
     * TeamInfoActivity.
     */
    public static final String TEAM_GROUP_ID = "groupId";

    private XListView myTeamXLV;
    private XListView recommendTeamXLV;
    private UserTeamAdapter userTeamAdapter;
    private UserTeamAdapter recommendTeamAdapter;

    /**
     * teams backs the user's own list and recommend backs the other list; both are filled only by
     * appending in onSuccess.
     */
    private List<Team> teams = new ArrayList<>();
    private List<Team> recommend = new ArrayList<>();

    /**
     * Cleared and refilled before the request.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    private LoadingDialog loadingDialog;

    // 跳转到搜索页
    private Intent turnSearch;
    // 进入团体详情页
    private Intent turnDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_vip);
        setTitle("团体会员");
        initView();
        getTeamData();
    }

    private void initView() {
        turnSearch = new Intent(this, TeamSearchActivity.class);
        // Both intents are built once and reused; the group id extra on turnDetail is overwritten
        // on each tap, from whichever list was tapped.
        turnDetail = new Intent(this, TeamInfoActivity.class);

        setOnHeaderRightClickListener(R.mipmap.ic_buy_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(turnSearch);
            }
        });
        loadingDialog = new LoadingDialog(this);
        userTeamAdapter = new UserTeamAdapter(teams, this);
        recommendTeamAdapter = new UserTeamAdapter(recommend, this);

        myTeamXLV = (XListView) findViewById(R.id.xlv_my_team);
        myTeamXLV.setXListViewListener(this);
        // Both pull gestures are switched off on both lists, and the listener handlers below are
        // empty.
        myTeamXLV.setPullLoadEnable(false);
        myTeamXLV.setPullRefreshEnable(false);
        myTeamXLV.setAdapter(userTeamAdapter);
        myTeamXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is reduced by one before indexing, so position 1 reads
                // teams.get(0).
                turnDetail.putExtra(TEAM_GROUP_ID, teams.get(position - 1).getGroupId());
                startActivity(turnDetail);
            }
        });
        recommendTeamXLV = (XListView) findViewById(R.id.xlv_team_recommend);
        recommendTeamXLV.setXListViewListener(this);
        recommendTeamXLV.setPullLoadEnable(false);
        recommendTeamXLV.setPullRefreshEnable(false);
        recommendTeamXLV.setAdapter(recommendTeamAdapter);
        recommendTeamXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the same one-step shift to recommend.
                turnDetail.putExtra(TEAM_GROUP_ID, recommend.get(position - 1).getGroupId());
                startActivity(turnDetail);
            }
        });
    }

    private void getTeamData() {
        params.clear();
        // The user id from UserInfo.getUserInfo() is the only field sent.
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_USER_TEAM, params, new NetResponseListener()));
    }

    @Override
    public void onRefresh() { }

    @Override
    public void onLoadMore() { }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing())
                loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            try {
                // If userInGroup is missing, the exception also skips the otherGroup line and both
                // lists stay unchanged; if only otherGroup is missing, the user's teams are still
                // added.
                teams.addAll(JsonUtil.toBeanList(response.getJSONArray("userInGroup"), Team.class));
                recommend.addAll(JsonUtil.toBeanList(response.getJSONArray("otherGroup"), Team.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!isFinishing())
                loadingDialog.dismiss();
            // Both adapters are notified after the dialog closes, so each list shows whatever was
            // appended before any parse failure.
            recommendTeamAdapter.notifyDataSetChanged();
            userTeamAdapter.notifyDataSetChanged();
        }
    }
}
