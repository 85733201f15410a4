/*
 * Shows the user's points screen: a score label plus two pull-to-refresh lists, one of point
 * details and one of redemption orders, with two radio buttons choosing which list is visible.
 * Each fetch posts the user id, and for the lists the paging offset and page size, through
 * Netroid, tagging its NetResponseListener with a type string. That tag routes the response to the
 * score label or to one list. The lists share the inherited offset mStart and the flags isRefresh
 * and showWait, so a tab switch or refresh must reset them before requesting.
 */
package com.sydanix.icommunity.ui.homePage.more.intergray;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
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
import com.sydanix.icommunity.data.ChangeRecord;
import com.sydanix.icommunity.data.IntegralDetail;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.adapter.IntegralDetailAdapter;
import com.sydanix.icommunity.widget.adapter.IntegralOrderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细界面
 * 
 */
public class MyIntegralActivity extends LoggedActivity implements
        XListView.IXListViewListener, CompoundButton.OnCheckedChangeListener {
    private XListView orderXLV;
    private XListView detailXLV;
    private LoadingDialog loadingDialog;
    private LoadingView loadingView;
    private TextView scoreTV;
    private RadioButton recordRB;
    private RadioButton detailRB;
    private RelativeLayout backRL;
    private IntegralOrderAdapter orderAdapter;
    private IntegralDetailAdapter detailAdapter;
    /**
     * Rows of the most recent list response; detail and order responses both overwrite it.
     */
    private JSONArray currentArray;
    private int currentLength;
    /**
     * Parameter maps are reused, being cleared and refilled before each request of their kind.
     */
    private ArrayMap<String, Object> orderParams = new ArrayMap<String, Object>();
    private ArrayMap<String, Object> detailParams = new ArrayMap<String, Object>();
    private ArrayMap<String, Object> integralParams = new ArrayMap<String, Object>();
    protected final String ORDER_TYPE = "get_order";
    protected final String DETAIL_TYPE = "get_detail";
    protected final String INTEGRAL_TYPE = "get_integral";
    /**
     * The list now shown and paged; it starts as details because creation fetches details.
     */
    private String currentType = DETAIL_TYPE;
    private List<ChangeRecord> recordList = new ArrayList<ChangeRecord>();
    private List<IntegralDetail> integralList = new ArrayList<IntegralDetail>();
    /**
     * True only after a tab switch, so the blocking dialog appears for that request;
     * pull-to-refresh and load-more rely on the list's own indicators.
     */
    private boolean showWait = false;
    /**
     * Decides whether the next list response replaces the list (true) or appends a page (false).
     */
    private boolean isRefresh = true;

    @Override
    protected void onLoggedCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_integral_detail);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initView();
        // Details and score are requested together at start; the order list loads only when its
        // tab is first chosen.
        getDetailData();
        getIntegralData();
    }

    /**
     * 初始化
     */
    private void initView() {
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        orderXLV = (XListView) findViewById(R.id.xlv_mall_order);
        detailXLV = (XListView) findViewById(R.id.xlv_mall_change);
        // Load-more starts off and is enabled only after a response shows more rows on the server.
        orderXLV.setPullLoadEnable(false);
        orderXLV.setPullRefreshEnable(true);
        // Both lists share one empty view, so its empty or error state reflects whichever request
        // set it last.
        orderXLV.setEmptyView(loadingView);
        detailXLV.setPullLoadEnable(false);
        detailXLV.setPullRefreshEnable(true);
        detailXLV.setEmptyView(loadingView);
        detailXLV.setXListViewListener(this);
        orderXLV.setXListViewListener(this);
        loadingDialog = new LoadingDialog(this);

        scoreTV = (TextView) findViewById(R.id.tv_score);
        recordRB = (RadioButton) findViewById(R.id.rb_integral_record);
        detailRB = (RadioButton) findViewById(R.id.rb_integral_detail);
        detailRB.setOnCheckedChangeListener(this);
        recordRB.setOnCheckedChangeListener(this);
        orderAdapter = new IntegralOrderAdapter(recordList, this);
        orderXLV.setAdapter(orderAdapter);
        detailAdapter = new IntegralDetailAdapter(integralList, this);
        detailXLV.setAdapter(detailAdapter);

        backRL = (RelativeLayout) findViewById(R.id.rl_integral_back);
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntegralActivity.this.finish();
            }
        });
    }

    /**
     * 获取订单记录
     */
    private void getOrderData() {
        orderParams.clear();
        orderParams.put("start", "" + mStart);
        orderParams.put("limit", "" + mLimit);
        orderParams.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_CHANGE_ORDER, orderParams,
                new NetResponseListener(ORDER_TYPE)));
    }

    /**
     * 获取积分明细
     */
    private void getDetailData() {
        detailParams.clear();
        detailParams.put("start", "" + mStart);
        detailParams.put("limit", "" + mLimit);
        detailParams.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_CHANGE_DETAIL, detailParams,
                new NetResponseListener(DETAIL_TYPE)));
    }

    /**
     * 获取积分
     */
    private void getIntegralData() {
        integralParams.clear();
        integralParams.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_CHANGE_INTEGRAL, integralParams,
                new NetResponseListener(INTEGRAL_TYPE)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both buttons are cleared and only the one that became checked is re-checked, so at most
        // one stays selected; an unchecked callback does nothing beyond the clearing.
        recordRB.setChecked(false);
        detailRB.setChecked(false);
        if (isChecked) {
            buttonView.setChecked(true);
            switch (buttonView.getId()) {
                case R.id.rb_integral_detail:
                    // Offset goes back to 0 and isRefresh to true so the response replaces the
                    // list rather than appending to the other tab's paging.
                    mStart = 0;
                    showWait = true;
                    currentType = DETAIL_TYPE;
                    isRefresh = true;
                    orderXLV.setVisibility(View.GONE);
                    detailXLV.setVisibility(View.VISIBLE);
                    getDetailData();
                    break;
                case R.id.rb_integral_record:
                    mStart = 0;
                    showWait = true;
                    currentType = ORDER_TYPE;
                    isRefresh = true;
                    orderXLV.setVisibility(View.VISIBLE);
                    detailXLV.setVisibility(View.GONE);
                    getOrderData();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts paging at offset 0 and clears the list when the response arrives.
        isRefresh = true;
        mStart = 0;
        if (currentType.equals(ORDER_TYPE)) {
            getOrderData();
        } else if (currentType.equals(DETAIL_TYPE)) {
            getDetailData();
        }
    }

    @Override
    public void onLoadMore() {
        // mStart is left as is, so the request fetches the page after the rows already shown.
        isRefresh = false;
        if (currentType.equals(ORDER_TYPE)) {
            getOrderData();
        } else if (currentType.equals(DETAIL_TYPE)) {
            getDetailData();
        }
    }


    /**
     * Response handler for one request; Type picks which view the response updates.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private String Type;

        public NetResponseListener(String Type) {
            this.Type = Type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // showWait is read when the request begins and cleared in onFinish, so the dialog
            // opened here is the one dismissed there.
            if (showWait) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            try {
                if (Type.equals(INTEGRAL_TYPE)) {
                    // The score comes from data.point; this response never touches the lists or
                    // the offset.
                    scoreTV.setText("" + response.getJSONObject("data").getInt("point"));
                } else if (Type.equals(DETAIL_TYPE)) {
                    // On refresh the old rows are dropped only once the new page has arrived, so
                    // the list is not empty while waiting.
                    if (isRefresh) {
                        integralList.clear();
                    }
                    currentLength = response.getJSONArray("rows").length();
                    currentArray = response.getJSONArray("rows");
                    if (currentLength > 0) {
                        // The offset is shared, so a detail response that lands after switching to
                        // the order tab adds its rows but does not move the order tab's offset.
                        if (Type.equals(currentType)) {
                            mStart += currentLength;
                        }
                        integralList.addAll(JsonUtil.toBeanList(currentArray,
                                IntegralDetail.class));
                        detailAdapter.notifyDataSetChanged();
                        // Load-more stays on only after a full first page and while rows remain:
                        // with total 45, pages of 20 give sizes 20 and 40 (enabled), then 45
                        // (disabled).
                        if (integralList.size() >= 20
                                && integralList.size() < response.getInt("total")) {
                            detailXLV.setPullLoadEnable(true);
                        } else {
                            detailXLV.setPullLoadEnable(false);
                        }
                    } else if (response.getInt("total") == 0) {
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        detailAdapter.notifyDataSetChanged();
                    }
                } else if (Type.equals(ORDER_TYPE)) {
                    // Same as the detail branch, applied to the order list and its adapter.
                    if (isRefresh) {
                        recordList.clear();
                    }
                    currentLength = response.getJSONArray("rows").length();
                    currentArray = response.getJSONArray("rows");
                    if (currentLength > 0) {
                        if (Type.equals(currentType)) {
                            // As with details, only a response for the visible tab advances the
                            // shared offset.
                            mStart += currentLength;
                        }
                        recordList.addAll(JsonUtil.toBeanList(currentArray,
                                ChangeRecord.class));
                        orderAdapter.notifyDataSetChanged();
                        // With total 45, sizes of 20 and 40 keep load-more on; at 45 it is turned
                        // off.
                        if (recordList.size() >= 20
                                && recordList.size() < response.getInt("total")) {
                            orderXLV.setPullLoadEnable(true);
                        } else {
                            orderXLV.setPullLoadEnable(false);
                        }
                    } else if (response.getInt("total") == 0) {
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        orderAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A malformed response is only logged, and the lists keep their previous rows.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (showWait) {
                loadingDialog.dismiss();
                // Resetting here means later refresh and load-more requests run without the dialog
                // until the next tab switch.
                showWait = false;
            }
            // Both lists are stopped whichever request finished, ending any running refresh or
            // load-more indicator.
            orderXLV.stopAll();
            detailXLV.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections show the no-network state; any other failure shows the
            // generic load-failed state.
            if ((error instanceof TimeoutError)
                    || error instanceof NoConnectionError) {
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }

        }

    }

}
