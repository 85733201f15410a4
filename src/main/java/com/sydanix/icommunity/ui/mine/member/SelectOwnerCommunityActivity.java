/*
 * Fetches the communities in which the current user holds a home and lets the user pick one,
 * returning it to the calling screen as an activity result. onCreate builds the views and
 * immediately calls onrefresh, which posts the user id to the owner-community endpoint with a
 * JsonResponseListener. On success the listener parses the "data" array into Community beans and
 * installs a fresh MyCommunityAdapter. A LoadingView acts as the list's empty view and shows the
 * empty, failed or no-network state the listener sets; tapping it in the failed state repeats the
 * request. Tapping a row puts the community's id, name, household id and house id into the result
 * Intent under the public key constants and finishes with RESULT_OK.
 */
package com.sydanix.icommunity.ui.mine.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Community;
import com.sydanix.icommunity.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOwnerCommunityActivity extends BaseActivity {

    private ListView mListView;

    private LoadingView mLoadingView;

    private UserInfo mUserInfo;

    /**
     * Extra keys that the caller reads from the result Intent; each value is taken from the tapped
     * Community in the row click listener.
     */
    public final static String COMMUNITY_ID = "communityId";

    public final static String COMMUNITY_NAME = "communityName";

    public final static String HOUSEHOLD_ID = "householdId";

    public final static String HOUSEID = "houseId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_owner_community);

        ((ICApp)getApplicationContext()).allAct.add(this);
        setTitle(R.string.module_select_community);

        // initView must run before onrefresh, because onrefresh reads mUserInfo, which initView
        // assigns.
        initView();
        onrefresh();
    }

    private void initView() {

        mUserInfo = UserInfo.getUserInfo();

        mListView = (ListView)findViewById(R.id.my_community_list);

        // The LoadingView with id android.R.id.empty stands in for the list whenever it has no
        // adapter or no rows, so it is what the user sees during loading and after any failure.
        mLoadingView = (LoadingView)findViewById(android.R.id.empty);
        mListView.setEmptyView(mLoadingView);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                // Retry path: tapping the failed state sends the same request again, and a later
                // success replaces the adapter.
                onrefresh();
            }
        });
    }

    public void onrefresh() {
        logger.debug("onRefresh...");

        Map<String, Object> params = new HashMap<>();
        // Only the user id is sent; the server alone decides which communities belong to this
        // user.
        params.put("userId", mUserInfo.getUserId());

        // 请求数据
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_OWNER_COMMUNITY, params,
                new JsonResponseListener()));
    }

    /**
     * Maps each server outcome to list content or to a LoadingView state.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {

            try {
                // A missing or non-boolean "success" field throws JSONException and ends in the
                // catch below, which shows the tappable failed state.
                if (response.getBoolean("success")) {
                    // 若加载成功，则更新小区信息
                    JSONArray result = response.getJSONArray("data");
                    // Each success builds a new adapter instead of adding to an old one, so a
                    // retry never shows the same rows twice.
                    List<Community> items = JsonUtil.toBeanList(result, Community.class);
                    MyCommunityAdapter adapter = new MyCommunityAdapter(SelectOwnerCommunityActivity.this, items);
                    mListView.setAdapter(adapter);
                    // getItems swaps a null result from toBeanList for an empty list, so this
                    // check also covers a null list and then shows the empty state.
                    if (adapter.getItems().isEmpty()) {
                        // 若无数据，则直接显示无数据
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }
                else {
                    // 若加载失败，则直接显示无数据
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            }
            catch (JSONException e) {
                // 若解析失败，则使得单击重新刷新
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // Timeout and no-connection share the no-network state; a server error and any other
            // error both get the request-failed toast and the failed state, which allows a retry.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(SelectOwnerCommunityActivity.this, R.string.warn_check_network);
                mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            }
            else if (error instanceof ServerError) {
                ToastUtil.toast(SelectOwnerCommunityActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
            else {
                ToastUtil.toast(SelectOwnerCommunityActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        /**
         * Left empty: this screen shows progress only through the LoadingView, so there is no
         * dialog to close.
         */
        @Override
        public void onFinish() {
        }
    }

    private class MyCommunityAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<Community> mItems;

        public MyCommunityAdapter(Context mContext, List<Community> mItems) {
            this.mLayoutInflater = LayoutInflater.from(mContext);
            this.mItems = mItems;
        }

        public List<Community> getItems() {
            // Replaces a null list with an empty one, so callers of getItems always get a list
            // they can test and iterate.
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            return mItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Community getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; the adapter does not report stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when the ListView has none to recycle; its three
            // TextViews are cached in a ViewHolder under the R.id.holder tag, so reused rows skip
            // findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_my_community, parent, false);
                holder = new ViewHolder();
                holder.communityNameTV = (TextView)convertView.findViewById(R.id.community_name_tv);
                holder.communityAddressTV = (TextView)convertView.findViewById(R.id.community_address_tv);
                holder.statusTV = (TextView)convertView.findViewById(R.id.status_tv);
                convertView.setTag(R.id.holder, holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag(R.id.holder);
            }

            Community item = mItems.get(position);

            // Name and door number are joined by a single space, e.g. a name "Garden" and door
            // number "3-201" give "Garden 3-201".
            holder.communityNameTV.setText(item.getName() + " " + item.getDoorNumber());
            holder.communityAddressTV.setText(getString(R.string.community_address, item.getAddress()));

            // Unauthenticated and failed rows both use the plain certificate icon and differ only
            // in text; only a successful check gets the success icon.
            if (item.getAuthStatus() == UserInfo.STATUS_UNAUTH) {
                holder.statusTV.setText(R.string.status_unauth);
                holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.ic_addr_cert), null, null, null);
            }
            else if (item.getAuthStatus() == UserInfo.STATUS_AUTH_SUCCESS) {
                holder.statusTV.setText(R.string.status_auth_success);
                holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.ic_addr_cert_success), null, null, null);
            }
            else if (item.getAuthStatus() == UserInfo.STATUS_AUTH_FAIL) {
                holder.statusTV.setText(R.string.status_auth_fail);
                holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.ic_addr_cert), null, null, null);
            }

            // Stores the row's current item on the view, so the click listener reads whatever item
            // is bound now, even after the view is recycled for another position.
            convertView.setTag(R.id.data, item);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Community item = (Community)v.getTag(R.id.data);

                    Intent data = new Intent();
                    data.putExtra(COMMUNITY_ID, item.getCommunityId());
                    data.putExtra(COMMUNITY_NAME, item.getName());
                    data.putExtra(HOUSEHOLD_ID, item.getHouseholdId());
                    data.putExtra(HOUSEID, item.getHouseId());
                    // Hands the chosen community back to the activity that started this one for a
                    // result, then closes the picker.
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            return convertView;
        }

        // ListView中的item
        private class ViewHolder {
            private TextView communityNameTV;
            private TextView communityAddressTV;
            private TextView statusTV;
        }
    }
}
