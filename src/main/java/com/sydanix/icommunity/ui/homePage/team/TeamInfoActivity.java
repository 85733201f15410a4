/*
 * Shows a team's profile page and lets the user join the team or open its notice editor, member
 * list and store list. The base activity's loading flow takes the title, the team-info URL and the
 * group id from getLoadConfig. It then hands the JSON response to onLoadFinish, which only at that
 * point inflates the layout, binds the views and fills them. The group id read in getLoadConfig is
 * the one passed to the child screens and to the join request, and the shared params map is reused
 * by doJoin after the initial load. Join results and errors are reported only as toasts, with a
 * blocking dialog shown while the request runs.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Team;
import com.sydanix.icommunity.data.TeamStore;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.RecommendRecyclerView;
import com.sydanix.icommunity.widget.adapter.TeamStoreRVAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamInfoActivity extends LoadingBaseActivity implements View.OnClickListener{

    private TextView noticeTV,nameTV,timeTV,idTV,numTV;
    private Team team;
    private RecyclerView memberRV;
    private List<TeamStore> teamStores = new ArrayList<>();
    private RecommendRecyclerView storeRV;
    private TeamStoreRVAdapter teamStoreRVAdapter;
    //显示图像
    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    private CircleImageView teamCIV;
    private Intent turnStore, turnMember, turnNotice;
    private RelativeLayout storeRL, memberRL;
    private TextView backTV, turnNoticeTV;
    private TextView joinTV;
    private String groupId;
    private LoadingDialog loadingDialog;
    /**
     * Holds groupId for the initial load; doJoin later clears and refills it, so it does not keep
     * the load parameters after a join.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    @Override
    protected LoadConfig getLoadConfig() {
        // groupId is kept in a field because onClick and doJoin read it later; it stays null until
        // this method runs.
        groupId = getIntent().getStringExtra("groupId");
        params.put("groupId", groupId);
        return new LoadConfig(getString(R.string.title_team_info),
                AppConfig.NetWork.URI_TEAM_INFO,params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState,JSONObject response) throws Exception{
        // The layout is set only after the load returns, so the views exist only from here on;
        // initView must run before setData, which writes to them.
        setContentView(R.layout.activity_team_info);
        initView();
        setData(response);
    }

    private void initView(){
        loadingDialog = new LoadingDialog(this);
        // Each target Intent is built once and reused; on a later click, putExtra overwrites the
        // same "groupId" key.
        turnStore = new Intent(this, TeamStoreActivity.class);
        turnMember = new Intent(this, TeamMemberActivity.class);
        turnNotice = new Intent(this, TeamNoticeEditActivity.class);
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        noticeTV = (TextView) findViewById(R.id.tv_team_notice);
        memberRV = (RecyclerView) findViewById(R.id.rv_team_member);
        storeRV = (RecommendRecyclerView) findViewById(R.id.rv_team_store);
        storeRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds one pixel above and below each store row, which gives a two-pixel gap
                // between neighbouring rows.
                outRect.set(0, 1, 0, 1);
            }
        });
        numTV = (TextView) findViewById(R.id.tv_group_goods_num);
        nameTV = (TextView) findViewById(R.id.tv_team_name);
        timeTV = (TextView) findViewById(R.id.tv_team_time);
        idTV = (TextView) findViewById(R.id.tv_team_id);
        teamCIV = (CircleImageView) findViewById(R.id.civ_team);
        backTV = (TextView) findViewById(R.id.tv_team_back);
        backTV.setOnClickListener(this);
        turnNoticeTV = (TextView) findViewById(R.id.tv_turn_notice);
        turnNoticeTV.setOnClickListener(this);
        joinTV = (TextView) findViewById(R.id.tv_team_join);
        joinTV.setOnClickListener(this);
        memberRL = (RelativeLayout) findViewById(R.id.tv_team_member);
        memberRL.setOnClickListener(this);
        storeRL = (RelativeLayout) findViewById(R.id.rl_team_store);
        storeRL.setOnClickListener(this);
    }

    private void setData(JSONObject response){
        logger.debug(response);
        try {
            // "gv" holds the team object. If it, or any later key, is missing, the JSONException
            // skips the remaining steps and those views keep their layout defaults.
            team = JsonUtil.toBean(response.getJSONObject("gv"),Team.class);
            noticeTV.setText(team.getNotice());
            nameTV.setText(team.getGroupName());
            timeTV.setText("建团时间:" + team.getCreatTime());
            idTV.setText("ID\b\b" + team.getGroupId());
            // The store count comes from the separate "cs" field rather than from the length of
            // the "sigv" array shown below it.
            numTV.setText("共" + response.getInt("cs") + "家");
            mImageLoader.displayImage(team.getIcon(), teamCIV, mImageOptions);
            // Stores are appended to the field list, which the adapter built on the next line
            // shares.
            teamStores.addAll(JsonUtil.toBeanList(response.getJSONArray("sigv"),TeamStore.class));
            teamStoreRVAdapter = new TeamStoreRVAdapter(this, teamStores, mImageLoader, mImageOptions);
            storeRV.setAdapter(teamStoreRVAdapter);
            // A vertical grid with one span lays the stores out as a single column.
            storeRV.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL,false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doJoin() {
        params.clear();
        params.put("groupId", groupId);
        // The join request sends the signed-in user's id from UserInfo together with the group id.
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_JOIN,
                params, new NetResponseListener()));
    }

    @Override
    public void onClick(View view){
        // Back closes this screen. The three navigation rows pass groupId on to their activity.
        // Join sends a request and stays on this screen.
        switch (view.getId()){
            case R.id.tv_team_back:
                finish();
                break;
            case R.id.tv_turn_notice:
                turnNotice.putExtra("groupId", groupId);
                startActivity(turnNotice);
                break;
            case R.id.tv_team_member:
                turnMember.putExtra("groupId", groupId);
                startActivity(turnMember);
                break;
            case R.id.rl_team_store:
                turnStore.putExtra("groupId", groupId);
                startActivity(turnStore);
                break;
            case R.id.tv_team_join:
                doJoin();
                break;

        }
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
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
                // The server's "msg" is shown whatever the outcome, so both acceptance and refusal
                // reach the user only through this toast.
                ToastUtil.toast(TeamInfoActivity.this, response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Guarded by isFinishing in the same way as the show call in onPreExecute.
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and missing connectivity get a network hint; every other failure gets the
            // generic request-failed message.
            if (error instanceof TimeoutError
                    || error instanceof NoConnectionError) {
                ToastUtil.toast(TeamInfoActivity.this, R.string.warn_check_network);
            } else {
                ToastUtil.toast(TeamInfoActivity.this, R.string.warn_request_fail);
            }
        }
    }
}
