/*
 * Fetches the advice categories with a POST that carries no parameters and shows each category's
 * text in a list. Tapping a row returns that category's value and text to the calling screen as a
 * RESULT_OK result, then closes this screen. The LoadingView is the list's empty view, so it stays
 * on screen until an adapter with items is set. The response listener switches it to an empty,
 * failed or no-network state, and tapping it in the failed state calls onRefresh again.
 */
package com.sydanix.icommunity.ui.homePage.manager.advice;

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
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ComboBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceCategoryActivity extends BaseActivity {
    /**
     * Extra key under which the result intent carries the chosen category's value; CATEGORY_TEXT
     * carries its display text.
     */
    public static final String CATEGORY = "category";
    public static final String CATEGORY_TEXT = "categoryText";
    private ListView mListView;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);

        setTitle(R.string.module_select_category);
        initView();
        onRefresh();

    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);

        // A ListView shows its empty view while it has no adapter or the adapter has no items, so
        // the loading view is visible from creation until a non-empty response arrives.
        mListView.setEmptyView(mLoadingView);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
    }

    /**
     * Each call sends a new request, and a successful reply replaces any earlier adapter, so
     * calling it again after a failure reloads the whole list.
     */
    public void onRefresh() {
        logger.debug("onRefresh...");
        // The category endpoint is called with an empty parameter map.
        Map<String, Object> params = new HashMap<String, Object>();
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_ADVICE_CATEGORY, params, new JsonResponseListener());
        Netroid.addRequest(request);

    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<ComboBox> mItems;
        /**
         * Creates an empty list if none is set, so callers of this method never get null; getCount
         * and getItem read the field directly instead.
         */
        public List<ComboBox> getItems(){
            if (mItems == null) {
                mItems = new ArrayList<ComboBox>();
            }
            return mItems;
        }
        public MyAdapter(Context context, List<ComboBox> items) {
            mLayoutInflater = LayoutInflater.from(context);
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ComboBox getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its ViewHolder stored under the
            // R.id.holder tag key, while a reused row gets its holder back from that tag, which
            // saves repeated findViewById calls.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_category, parent, false);
                holder = new ViewHolder();
                holder.textTV = (TextView) convertView.findViewById(R.id.text_tv);
                convertView.setTag(R.id.holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.holder);
            }

            ComboBox data = mItems.get(position);
            holder.textTV.setText(data.getText());

            // The data tag is rewritten on every bind because a recycled row may last have shown
            // another category, and the click listener reads the tag when the tap happens.
            convertView.setTag(R.id.data, data);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComboBox data = (ComboBox) v.getTag(R.id.data);
                    Intent intent = new Intent();
                    intent.putExtra(CATEGORY, data.getValue());
                    intent.putExtra(CATEGORY_TEXT, data.getText());
                    // For example, tapping a row whose ComboBox has value "3" and text "Noise"
                    // puts "3" under CATEGORY and "Noise" under CATEGORY_TEXT before finishing.
                    AdviceCategoryActivity.this.setResult(RESULT_OK, intent);
                    AdviceCategoryActivity.this.finish();
                }
            });

            return convertView;
        }

        private class ViewHolder{
            private TextView textTV;
        }
    }

    /**
     * post请求成功回调监听
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject>{

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // getBoolean throws JSONException when "success" is missing or not a boolean, so
                // that case ends in the load-fail state below.
                boolean succeed = response.getBoolean("success");
                if (succeed) {
                    JSONArray array = response.getJSONArray("data");
                    // An empty data array and a reply with success false both show the empty state
                    // rather than the fail state, so neither offers the retry tap.
                    if (array.length() == 0) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // Each JSON object in the array becomes a ComboBox, and the list order
                        // matches the server order.
                        List<ComboBox> items = JsonUtil.toBeanList(array, ComboBox.class);
                        MyAdapter adapter = new MyAdapter(AdviceCategoryActivity.this, items);
                        mListView.setAdapter(adapter);
                    }
                } else {
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The fail state is the one whose tap listener, set in initView, calls onRefresh.
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Every Netroid error, whatever its kind, shows the no-network state.
            mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
        }
    }
}
