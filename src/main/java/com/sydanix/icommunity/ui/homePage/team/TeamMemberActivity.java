/*
 * Shows a group's members in a paged pull-to-refresh list and opens a member's detail screen when
 * one is tapped. onCreate calls onRefresh right away, so the first page loads as soon as the
 * screen opens. A pull-down resets the offset and replaces the list; a pull-up appends the next
 * page. needRefresh carries that choice to the response handler, and mStart advances by the rows
 * received. Network failures are shown through the empty view's state rather than through toasts.
 */
package com.sydanix.icommunity.ui.homePage.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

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
import com.sydanix.icommunity.data.TeamMember;
import com.sydanix.icommunity.widget.adapter.TeamMemberAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberActivity extends BaseActivity implements XListView.IXListViewListener{

    private XListView memberXLV;
    private List<TeamMember> teamMembers = new ArrayList<>();
    private TeamMemberAdapter teamMemberAdapter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private LoadingView loadingView;
    private Intent turnDetail;
    private ArrayMap<String, Object> params = new ArrayMap<>();
    //标记下拉刷新
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member);
        setTitle("成员列表");
        initView();
        // Must come after initView, because the response handler writes to the adapter, list and
        // empty view built there.
        onRefresh();
    }

    private void initView() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)// 设置图片Uri为空或是错误的时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)// 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Reused for each tap; its extras are overwritten every time.
        turnDetail = new Intent(this, MemberInfoActivity.class);
        teamMemberAdapter = new TeamMemberAdapter(teamMembers, this, imageLoader, options);
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        memberXLV = (XListView) findViewById(R.id.xlv_team_member);
        memberXLV.setPullLoadEnable(false);
        memberXLV.setPullRefreshEnable(true);
        memberXLV.setXListViewListener(this);
        memberXLV.setEmptyView(loadingView);
        memberXLV.setAdapter(teamMemberAdapter);
        memberXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted from the clicked position, so position 1 maps to index 0 of
                // teamMembers.
                turnDetail.putExtra("groupId", teamMembers.get(position - 1).getGroupId());
                turnDetail.putExtra("userId",teamMembers.get(position - 1).getUserId());
                startActivity(turnDetail);
            }
        });
    }

    private void getMember() {
        params.clear();
        // The group id is read again from the launching intent on each request.
        params.put("groupId", getIntent().getStringExtra("groupId"));
        params.put("limit", mLimit);
        params.put("start", mStart);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_TEAM_MEMBER,
                params, new NetResponseListener()));
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        mStart = 0;
        getMember();
    }

    @Override
    public void onLoadMore() {
        needRefresh = false;
        getMember();
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            // Only a refresh clears the list; load-more pages are appended.
            if (needRefresh) {
                teamMembers.clear();
            }
            try {
                JSONArray rows = response.getJSONArray("rows");
                if (rows.length() > 0) {
                    mStart += rows.length();
                    teamMembers.addAll(JsonUtil.toBeanList(rows, TeamMember.class));
                    // Example: with a total of 30, a first page of 20 rows passes both tests and
                    // turns load-more on. The next page adds 10 rows, bringing the size to 30,
                    // which is not below the total, so load-more turns off.
                    if (teamMembers.size() >= 20 && teamMembers.size() < response.getInt("total")) {
                        memberXLV.setPullLoadEnable(true);
                    } else {
                        memberXLV.setPullLoadEnable(false);
                    }
                } else {
                    // An empty page leaves mStart unchanged and keeps the previous load-more
                    // setting.
                    loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Notifying here redraws the list after the response has been handled, including when
            // a refresh has cleared it.
            teamMemberAdapter.notifyDataSetChanged();
            memberXLV.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            if (error instanceof TimeoutError
                    || error instanceof NoConnectionError) {
                // Failures change only the empty view, which appears when the list has no rows; a
                // failed load-more over existing rows leaves the visible list as it was.
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }
}
