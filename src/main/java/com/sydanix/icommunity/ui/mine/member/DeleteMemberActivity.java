/*
 * Lists the user's household members grouped by community and lets the user delete them one at a
 * time. onRefresh posts a list request, and its listener turns the JSON reply into MemberGroup
 * objects, installs a fresh expandable adapter and expands every group. Tapping a member row
 * stores that member's household id in a shared field and opens a confirm dialog that initView
 * built once. Confirming posts a delete for that id, and a successful delete runs onRefresh again
 * so the list is rebuilt from the server. The header confirm returns RESULT_OK and closes the
 * screen whether or not anything was deleted.
 */
package com.sydanix.icommunity.ui.mine.member;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Member;
import com.sydanix.icommunity.data.MemberGroup;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.enumes.HouseholdCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMemberActivity extends BaseActivity {

    private LoadingDialog mLoadingDialog;
    private LayoutInflater mLayoutInflater;
    private ExpandableListView mExpandableListView;
    private LoadingView mLoadingView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions;
    /**
     * Built once and reused for every row. mHouseholdId holds the id of the row tapped last, and
     * deleteMember reads it when the dialog is confirmed.
     */
    private AlertDialog mDialog;
    private String mHouseholdId;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_member);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initHeader();
        initView();
        // The list request goes out right after the views exist, so the loading view is in place
        // to show its result.
        onRefresh();
    }

    private void initHeader() {
        setTitle(R.string.module_member);
        setOnHeaderRightTextClickListener(R.string.confirm, new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mLayoutInflater = LayoutInflater.from(this);
        mUserInfo = UserInfo.getUserInfo();
        // Empty or failing avatar URLs fall back to the empty-contact image; loaded images are
        // cached on disc and drawn round.
        displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .showImageOnFail(R.mipmap.ic_empty_contact).cacheOnDisc().displayer(new CircleDisplayer()).build();
        mExpandableListView = (ExpandableListView) findViewById(R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // While the list has no items, the loading view is shown in its place; it also shows the
        // empty, failed and no-network states.
        mExpandableListView.setEmptyView(mLoadingView);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

            @Override
            public void onClick() {
                // A tap on the failed state retries by sending the list request again.
                DeleteMemberActivity.this.onRefresh();

            }
        });
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a community header does not
                // collapse it and every group stays expanded.
                return true;
            }
        });

        // The dialog's content view is inflated once without a parent; its two buttons either
        // dismiss the dialog or start the delete.
        View dufaultV = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
        TextView contentTV = (TextView) dufaultV.findViewById(R.id.content_tv);
        contentTV.setText(R.string.warning_delete);
        TextView cancelTV = (TextView) dufaultV.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) dufaultV.findViewById(R.id.confirm_tv);
        cancelTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here but in the delete listener's onPreExecute, once
                // the request starts.
                deleteMember();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dufaultV);
        mDialog = builder.create();
    }

    public void onRefresh() {
        logger.debug("onRefresh...");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", mUserInfo.getUserId());
        // Each call builds a new listener and, on success, a new adapter; nothing from the
        // previous list is kept.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_MEMBER, params, new JsonResponseListener()));

    }

    private void deleteMember() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the household id of the last tapped row is sent.
        params.put("householdId", mHouseholdId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_MEMBER, params, new DeleteJsonResponseListener()));
    }

    /**
     * Wraps a list of groups that is never changed after construction; each refresh installs a new
     * adapter. Group and child ids are their positions.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mLayoutInflater;
        private List<MemberGroup> mItems;

        public MyAdapter(Context context, List<MemberGroup> items) {
            mLayoutInflater = LayoutInflater.from(context);
            mItems = items;
        }

        @Override
        public Member getChild(int groupPosition, int childPosition) {
            MemberGroup group = getGroup(groupPosition);
            // Child positions index straight into the group's member list; for example, group 1,
            // child 2 is the third member of the second community.
            return group.getMembers().get(childPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled view when one is given and inflates the header layout only when
            // none exists.
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.item_member_group, parent, false);
            }
            TextView communityNameTV = (TextView) v.findViewById(R.id.community_name_tv);
            communityNameTV.setText(getGroup(groupPosition).getCommunityName());
            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;
            if (null == v) {
                v = mLayoutInflater.inflate(R.layout.item_member_child_del, parent, false);
            }

            Member member = getChild(groupPosition, childPosition);
            CircleImageView iconCIV = (CircleImageView) v.findViewById(R.id.icon_civ);
            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            TextView phoneTV = (TextView) v.findViewById(R.id.phone_tv);
            TextView expireTimeTV = (TextView) v.findViewById(R.id.expire_time_tv);
            // Avatar loading is handed to the image loader with the placeholder options from
            // initView.
            imageLoader.displayImage(member.getIconUrl(), iconCIV, displayImageOptions);
            nameTV.setText(member.getName());
            phoneTV.setText(member.getUserPhone());
            // Only tenants show their own expiry, inserted into the expire_time string; every
            // other category shows the unlimited text.
            expireTimeTV.setText(member.getCategory() == HouseholdCategory.TENANT.ordinal() ? getString(R.string.expire_time,
                    member.getExpireTime()) : getString(R.string.unlimited_expire_time));

            // The tag is rewritten on every bind, so a recycled row always carries the household
            // id of the member it currently shows.
            v.setTag(R.id.op_id, member.getHouseholdId());
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the id from the clicked view's tag and then asks for confirmation;
                    // nothing is sent until the user confirms.
                    mHouseholdId = (String) v.getTag(R.id.op_id);
                    mDialog.show();
                }
            });

            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            MemberGroup group = getGroup(groupPosition);
            // A group's child count is the length of its member list, so a group with no members
            // shows only its header.
            return group.getMembers().size();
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
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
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

    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A false success flag shows the empty state rather than an error.
                if (response.getBoolean("success")) {
                    JSONArray groupArray = response.getJSONArray("data");
                    if (null == groupArray) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        List<MemberGroup> groups = new ArrayList<MemberGroup>();
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject object = groupArray.getJSONObject(i);
                            MemberGroup group = new MemberGroup();
                            group.setCommunityId(object.getString("communityId"));
                            group.setCommunityName(object.getString("communityName"));
                            // Each object in the group's members array is mapped onto a Member
                            // bean by JsonUtil.
                            List<Member> members = JsonUtil.toBeanList(object.getJSONArray("members"), Member.class);
                            group.setMembers(members);
                            groups.add(group);
                        }

                        MyAdapter adapter = new MyAdapter(DeleteMemberActivity.this, groups);
                        // A new adapter replaces the old one on every successful load, including
                        // the reload after a delete.
                        mExpandableListView.setAdapter(adapter);
                        // 展开伸缩组
                        for (int i = 0; i < groups.size(); i++) {
                            mExpandableListView.expandGroup(i);
                        }
                        // An empty data array leaves the adapter with no groups, and the loading
                        // view switches to its empty state.
                        if (groups.isEmpty()) {
                            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        }
                    }
                } else {
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                // A missing key or wrongly typed value anywhere in the reply, such as a group
                // without communityName, ends here and shows the failed state.
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // Timeouts and no-connection errors show the no-network state, while server and other
            // errors show the failed state; each branch also toasts.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(DeleteMemberActivity.this, R.string.warn_check_network);
                mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else if (error instanceof NoConnectionError) {
                ToastUtil.toast(DeleteMemberActivity.this, R.string.warn_check_network);
                mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(DeleteMemberActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            } else {
                ToastUtil.toast(DeleteMemberActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }

    private class DeleteJsonResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            // Closes the confirm dialog as the delete starts, and opens the loading dialog only if
            // it is not already up.
            mDialog.dismiss();
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
                mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // The server message is shown in either case; only a successful delete reloads the
                // list.
                ToastUtil.toast(DeleteMemberActivity.this, msg);
                if (success) {
                    onRefresh();
                }
            } catch (JSONException e) {
                // A delete reply that cannot be parsed is only logged; no toast and no reload
                // follow.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // Only the toast differs by error type, and the member list is left as it was.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(DeleteMemberActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(DeleteMemberActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(DeleteMemberActivity.this, R.string.warn_request_fail);
            }
        }

        @Override
        public void onFinish() {
            // Closes the loading dialog when the delete request finishes.
            mLoadingDialog.dismiss();
        }
    }

}
