/*
 * Lists the current user's delivery addresses from the server and lets the user add one, edit one,
 * or pick one when the screen is opened for selection. Setup runs in onLoggedCreate, and onrefresh
 * posts the user id. JsonResponseListener then either installs a new MyAdapter or sets the
 * LoadingView, which is the list's empty view, to empty, failed or no-network. Adding and editing
 * both start child activities with REQUEST_CODE_REFRESH, and any RESULT_OK that comes back
 * triggers onrefresh again. When the launching intent has selAddress set to 1, tapping a row
 * returns that address and closes the screen.
 */
package com.sydanix.icommunity.ui.mine.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.DeliveryAddress;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressActivity extends LoggedActivity {
    /**
     * Shared by the add and edit launches, so results from both are handled the same way in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_REFRESH = 1;
    private LoadingView mLoadingView;
    private ListView mListView;
    private Button addBtn;

    private UserInfo mUserInfo;
    /**
     * Has the same value as the literal key that getView uses inside the result bundle.
     */
    public static final String ADDRESS = "address";
    /**
     * Extra key under which the selected address's Bundle is put in the result intent.
     */
    public static final String ADDRESSBUNDLE = "addressbundle";

    @Override
    protected void onLoggedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_delivery_address);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initHeader();
        initView();
        // Must run after initView, because onrefresh reads mUserInfo, which initView sets.
        onrefresh();
    }

    private void initHeader() {
        setTitle(R.string.module_delivery_address);
    }

    private void initView() {
        mUserInfo = UserInfo.getUserInfo();
        mListView = (ListView) findViewById(R.id.list);
        // Used as the list's empty view, so it is visible whenever the adapter is null or empty;
        // loading, empty, failed and no-network states all show through it.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mListView.setEmptyView(mLoadingView);
        addBtn = (Button) findViewById(R.id.add_btn);
        // Tapping the view in its failed state simply runs the same load again.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onrefresh();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddDeliveryAddressActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
            }
        });
    }

    /**
     * Sends only the user id; the reply is handled in JsonResponseListener. There is no loading
     * dialog here, so the LoadingView state is the only progress feedback.
     */
    public void onrefresh() {
        logger.debug("onRefresh...");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", mUserInfo.getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_DELIVERY_ADDRESS, map, new JsonResponseListener()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked first, so a child that closes without RESULT_OK, for example
        // on back, causes no reload.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_REFRESH) {
                onrefresh();
            }
        }
    }

    private class JsonResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                logger.debug(response);
                // A reply without a "success" key throws JSONException and ends in the failed
                // state.
                if (response.getBoolean("success")) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // A non-empty array replaces the adapter with a fresh MyAdapter each time. An
                    // empty array clears the adapter and sets the empty state instead.
                    if (jsonArray.length() > 0) {
                        List<DeliveryAddress> deliveryAddresses = JsonUtil.toBeanList(jsonArray, DeliveryAddress.class);
                        MyAdapter myAdapter = new MyAdapter(DeliveryAddressActivity.this, deliveryAddresses);
                        mListView.setAdapter(myAdapter);
                    } else {
                        // Dropping the adapter removes rows from an earlier load and lets the
                        // empty view appear.
                        mListView.setAdapter(null);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                } else {
                    // 请求失败状态
                    mListView.setAdapter(null);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (JSONException e) {
                // On a parse error only the empty view's state changes; the current adapter is
                // left as it is.
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // Timeouts and missing connections show the no-network state, and any other error
            // shows the failed state; each case also toasts.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                // 无网络或网络链接不存在
                ToastUtil.toast(DeliveryAddressActivity.this, R.string.warn_check_network);
                mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(DeliveryAddressActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            } else {
                ToastUtil.toast(DeliveryAddressActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        /**
         * Left empty because this screen shows progress through the LoadingView, not a dialog.
         */
        @Override
        public void onFinish() {
        }
    }

    /**
     * Binds a list of DeliveryAddress objects to rows. Each row view keeps its ViewHolder under
     * the R.id.holder tag and its current DeliveryAddress under R.id.data, and click handlers read
     * the data tag when clicked.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<DeliveryAddress> mItems;
        /**
         * One Intent and one Bundle per adapter, filled when a row is picked in selection mode.
         */
        private Intent intent = new Intent();
        private Bundle bundle = new Bundle();


        public MyAdapter(Context context, List<DeliveryAddress> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.mItems = items;
        }

        /**
         * Creates an empty list if none was given. getCount and getItem read mItems directly, so
         * they depend on the constructor having received a non-null list.
         */
        public List<DeliveryAddress> getItems() {
            if (mItems == null) {
                mItems = new ArrayList<DeliveryAddress>();
            }
            return mItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public DeliveryAddress getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. The edit listener is
            // attached once per inflated row and reads the entity from the tag at click time, so
            // it follows whatever address the row shows now.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_delivery_address, parent, false);
                // 构建一个holder
                holder = new ViewHolder();
                holder.nameTV = (TextView) view.findViewById(R.id.name_tv);
                holder.phoneTV = (TextView) view.findViewById(R.id.phone_tv);
                holder.addressTV = (TextView) view.findViewById(R.id.address_tv);
                holder.editLL = (LinearLayout) view.findViewById(R.id.edit_ll);
                holder.editLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeliveryAddress deliveryAddress = (DeliveryAddress) v.getTag(R.id.data);
                        Intent intent = new Intent(v.getContext(), DeliveryAddressDetailActivity.class);
                        intent.putExtra(DeliveryAddressDetailActivity.PARAM_DELIVERY_ADDRESS, deliveryAddress);
                        // Uses the same request code as adding, so a successful update or delete
                        // in the detail screen reloads this list.
                        startActivityForResult(intent, REQUEST_CODE_REFRESH);
                    }
                });
                // 将holder加入到tag中
                view.setTag(R.id.holder, holder);
            } else {
                // 直接从tag中取出holder
                holder = (ViewHolder) view.getTag(R.id.holder);
            }

            // 获取该行的数据对象
            DeliveryAddress entity = mItems.get(position);
            holder.nameTV.setText(entity.getName());
            holder.phoneTV.setText(entity.getPhone());
            holder.addressTV.setText(entity.getAddress());

            // Both tags are reset on every bind; without this, a recycled row would open or return
            // the address it showed before.
            holder.editLL.setTag(R.id.data, entity);
            view.setTag(R.id.data, entity);

            // A new listener replaces the old one on every bind, which is harmless because it also
            // reads the entity from the tag.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {         
                	// Read from this activity's own launching intent. The default 0 means plain
                	// browsing, where a row tap does nothing; only 1 turns a tap into a selection.
                	int selAddress = getIntent().getIntExtra("selAddress",0);
                    if (selAddress == 1) {
                        DeliveryAddress deliveryAddress = (DeliveryAddress) v.getTag(R.id.data);
                        // The caller gets the address by reading the Bundle under ADDRESSBUNDLE
                        // and then the Serializable under "address" inside it.
                        bundle.putSerializable("address", deliveryAddress);
                        intent.putExtra(ADDRESSBUNDLE, bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            });

            return view;
        }

        /**
         * Caches the row's child views so a recycled row skips findViewById.
         */
        private class ViewHolder {
            private TextView nameTV;
            private TextView phoneTV;
            private TextView addressTV;
            private LinearLayout editLL;
        }


    }
}
