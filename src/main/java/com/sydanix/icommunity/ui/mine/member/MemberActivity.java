/*
 * Shows the logged-in user's household members, grouped by community, in an expandable list that
 * is kept fully expanded. onLoggedAuthedCreate sets up the header and views and then calls
 * onRefresh, which posts the user id to the member-list endpoint. JsonResponseListener turns the
 * reply into MemberGroup objects and installs a new MyAdapter, or puts the LoadingView into an
 * empty, failed or no-network state. The delete button, the add button and each member row open
 * other screens with REQUEST_CODE_REFRESH, and any result for that code runs onRefresh again.
 */
package com.sydanix.icommunity.ui.mine.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Member;
import com.sydanix.icommunity.data.MemberGroup;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedAuthedActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends LoggedAuthedActivity {

    /**
     * Shared by the delete, add and detail screens; onActivityResult reloads the list for this
     * code without looking at resultCode, so even a cancelled screen triggers a reload.
     */
    private static final int REQUEST_CODE_REFRESH = 1;
    private UserInfo mUserInfo;
    private LoadingView mLoadingView;
    private ExpandableListView mExpandableListView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in initView and reused for every child row's avatar.
     */
    private DisplayImageOptions displayImageOptions;
    private Button addBTN;

    @Override
    protected void onLoggedAuthedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_member);
        ((ICApp) getApplicationContext()).allAct.add(this);
        // The order matters: initView sets mUserInfo and mLoadingView, which onRefresh and its
        // listener read, so onRefresh has to come last.
        initHeader();
        initView();
        onRefresh();
    }

    private void initHeader() {
        setTitle(R.string.module_member);
        setOnHeaderRightTextClickListener(R.string.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DeleteMemberActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
            }
        });
    }

    private void initView() {
        mUserInfo = UserInfo.getUserInfo();
        // A missing or failed avatar URL falls back to ic_empty_contact; images are cached on disc
        // and drawn through CircleDisplayer.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .cacheOnDisc()
                .displayer(new CircleDisplayer())
                .build();

        addBTN = (Button) findViewById(R.id.add_btn);
        mExpandableListView = (ExpandableListView) findViewById(R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // The LoadingView stands in for the list whenever the adapter has no groups: before the
        // first reply arrives and after a reply with zero groups.
        mExpandableListView.setEmptyView(mLoadingView);
        // Tapping the failure state retries with a fresh request.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        // Returning true consumes every group click, so groups cannot be collapsed; together with
        // the expandGroup loop in onSuccess, all members stay visible.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        addBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddMemberActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
            }
        });
    }

    /**
     * Each call queues a new request and leaves the current list in place; the list is replaced
     * only when onSuccess builds a new adapter. mUserInfo must already be set by initView.
     */
    public void onRefresh() {
        logger.debug("onRefresh...");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", mUserInfo.getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_MEMBER, params, new JsonResponseListener()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_REFRESH:
                onRefresh();
                break;
        }

    }

    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject obj) {
            try {
                logger.debug(obj);
                // getBoolean throws JSONException when "success" is missing, which sends the reply
                // to the catch and the LOAD_FAIL state.
                boolean success = obj.getBoolean("success");
                if (success) {
                    JSONArray dataArray = obj.getJSONArray("data");
                    if (dataArray == null) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        return;
                    }

                    // The adapter is installed only after every group has parsed, so a missing
                    // communityId, communityName or members key in any single group discards the
                    // whole reply through the catch.
                    List<MemberGroup> groups = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject group = dataArray.getJSONObject(i);
                        MemberGroup memberGroup = new MemberGroup();
                        memberGroup.setCommunityId(group.getString("communityId"));
                        memberGroup.setCommunityName(group.getString("communityName"));
                        List<Member> members = JsonUtil.toBeanList(group.getJSONArray("members"), Member.class);
                        memberGroup.setMembers(members);
                        groups.add(memberGroup);
                    }

                    // Each refresh creates a new adapter over a new list; the previous adapter is
                    // simply replaced.
                    MyAdapter adapter = new MyAdapter(MemberActivity.this, groups);
                    mExpandableListView.setAdapter(adapter);
                    // expandGroup needs the adapter to be set first; with three groups it expands
                    // positions 0, 1 and 2.
                    for (int i = 0; i < groups.size(); i++) {
                        mExpandableListView.expandGroup(i);
                    }
                    // For example, "data": [] produces zero groups and shows the empty state
                    // rather than the failure state.
                    if (groups.isEmpty()) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }

                } else {
                    // A reply with success false is shown as empty, not as a failure.
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // Timeouts and missing connections show the no-network state; a ServerError and every
            // other error type get the same toast and the LOAD_FAIL state.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(MemberActivity.this, R.string.warn_check_network);
                mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(MemberActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            } else {
                ToastUtil.toast(MemberActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }

    /**
     * Groups come straight from the MemberGroup list and children from each group's members list;
     * group and child ids are their positions.
     */
    private class MyAdapter extends BaseExpandableListAdapter {
        private List<MemberGroup> mItems;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, List<MemberGroup> mItems) {
            mLayoutInflater = LayoutInflater.from(context);
            this.mItems = mItems;
        }

        @Override
        public Member getChild(int groupPosition, int childPosition) {
            // Assumes each group's members list is non-null and childPosition lies within it.
            return getGroup(groupPosition).getMembers().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below, including the status drawable, the tag and
            // the click listener, is set again on each bind; leaving any of them out would show
            // data from the member the view last held.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_member_child, parent, false);
            }
            Member child = getChild(groupPosition, childPosition);
            CircleImageView iconCIV = (CircleImageView) convertView.findViewById(R.id.icon_civ);
            TextView nameTV = (TextView) convertView.findViewById(R.id.name_tv);
            TextView phoneTV = (TextView) convertView.findViewById(R.id.phone_tv);
            TextView expireTimeTV = (TextView) convertView.findViewById(R.id.expire_time_tv);
            TextView statusTV = (TextView)convertView.findViewById(R.id.tv_member_status);

            imageLoader.displayImage(child.getIconUrl(), iconCIV, displayImageOptions);
            nameTV.setText(child.getName());
            phoneTV.setText(child.getUserPhone());
            // Unauthenticated and rejected members get the ic_addr_cert icon, approved members the
            // success icon; any other status clears the drawable, which matters because a recycled
            // view may still carry one.
            if (child.getAuthStatus() == UserInfo.STATUS_UNAUTH || child.getAuthStatus() == UserInfo.STATUS_AUTH_FAIL) {
                statusTV.setText(child.getAuthStatusText());
                statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert), null, null, null);
            } else if (child.getAuthStatus() == UserInfo.STATUS_AUTH_SUCCESS) {
                statusTV.setText(child.getAuthStatusText());
                statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert_success), null, null, null);
            } else {
                statusTV.setText(child.getAuthStatusText());
                statusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // The household id is stored on the row, so the listener reads whichever member the
            // view holds at click time.
            convertView.setTag(R.id.op_id, child.getHouseholdId());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String householdId = (String) v.getTag(R.id.op_id);
                    Intent intent = new Intent(v.getContext(), MemberDetailActivity.class);
                    intent.putExtra(MemberDetailActivity.HOUSEHOLD_ID, householdId);
                    // MemberDetailActivity finishes with RESULT_OK after a successful review, and
                    // onActivityResult then reloads the list.
                    startActivityForResult(intent, REQUEST_CODE_REFRESH);
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).getMembers().size();
        }

        @Override
        public MemberGroup getGroup(int groupPosition) {
            return mItems.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mItems.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_member_group, parent, false);
            }
            TextView communityTV = (TextView) convertView.findViewById(R.id.community_name_tv);
            communityTV.setText(getGroup(groupPosition).getCommunityName());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
