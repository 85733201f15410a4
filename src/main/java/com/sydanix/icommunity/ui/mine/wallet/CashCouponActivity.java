/*
 * Shows the user's cash coupon balance and a paged list of cash records. The initial load is
 * configured with the wallet endpoint and the current user's id. onLoadFinish builds the views,
 * shows the balance from that result, then calls onRefresh to request the first page. Each page
 * request posts the user id, mStart and mLimit. NetResponseListener then replaces or extends
 * cashRecords according to needRefresh, advances mStart by the rows received, and enables
 * pull-to-load-more only while more records remain.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CashRecord;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.Wallet;
import com.sydanix.icommunity.ui.base.LoggedLoadingBaseActivity;
import com.sydanix.icommunity.widget.adapter.WalletCashRecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashCouponActivity extends LoggedLoadingBaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    private Intent turnToRule;

    private TextView cashTV, ruleTV;
    private RelativeLayout backRL;
    private XListView cashXLV;
    private LoadingView loadingView;

    /**
     * The adapter reads from this list; onSuccess changes it and onFinish notifies the adapter.
     */
    private List<CashRecord> cashRecords = new ArrayList<CashRecord>();
    private WalletCashRecordAdapter walletCashRecordAdapter;

    private JSONArray currentArray;
    private int currentLength;
    /**
     * True for a refresh, so the next reply replaces the list; false for load-more, so the rows
     * are appended.
     */
    private boolean needRefresh = true;

    /**
     * Reused for every page request and cleared first, so no key from an earlier request survives.
     */
    private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

    @Override
    protected LoadConfig getLoadConfig() {
        // This local map shadows the params field and is used only for the wallet load.
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        return new LoadConfig("", AppConfig.NetWork.URI_USER_WALLET, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) throws Exception {
        // The layout is set only once the wallet result exists, and initView must run before
        // setData writes to cashTV.
        setContentView(R.layout.activity_cash);
        ((ICApp) getApplicationContext()).allAct.add(this);

        initView();
        setData(result);
        onRefresh();
    }

    private void initView() {
        turnToRule = new Intent(this, CashRuleActivity.class);

        backRL = (RelativeLayout) findViewById(R.id.rl_cash_back);
        backRL.setOnClickListener(this);
        cashTV = (TextView) findViewById(R.id.tv_wallet_cash);
        ruleTV = (TextView) findViewById(R.id.tv_cash_rule);
        ruleTV.setOnClickListener(this);

        cashXLV = (XListView) findViewById(R.id.xlv_cash_detail);
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        walletCashRecordAdapter = new WalletCashRecordAdapter(cashRecords, this);
        cashXLV.setAdapter(walletCashRecordAdapter);
        cashXLV.setPullLoadEnable(false);
        cashXLV.setPullRefreshEnable(true);
        cashXLV.setEmptyView(loadingView);
        cashXLV.setXListViewListener(this);
    }

    private void setData(JSONObject result) {
        try {
            logger.debug(result);
            // The balance comes from the reply's data object and is formatted to two decimals; a
            // parse failure is only printed and leaves cashTV unchanged.
            Wallet wallet = JsonUtil.toBean(result.getJSONObject("data"), Wallet.class);
            cashTV.setText(MoneyUtil.format2Decimal(wallet.getCashCoupon()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            logger.debug(response);
            try {
                currentLength = response.getJSONArray("rows").length();
                currentArray = response.getJSONArray("rows");
                // The total is read here so a reply without it fails before any rows are cleared.
                response.getInt("total");
                // On refresh the list is cleared even if the page comes back empty.
                if (needRefresh) {
                    cashRecords.clear();
                }
                if (currentLength > 0) {
                    // mStart advances by the rows actually received, so the next load-more asks
                    // for the records after them.
                    mStart += currentLength;
                    cashRecords.addAll(JsonUtil.toBeanList(currentArray, CashRecord.class));
                    // Example: with a total of 45 and pages of 20, the sizes 20 and 40 are both at
                    // least 20 and under 45, so load-more stays on. A third page of 5 makes 45,
                    // which is not under 45, so load-more turns off. A first page under 20 rows
                    // never enables it.
                    if (cashRecords.size() >= 20
                            && cashRecords.size() < response.getInt("total")) {
                        cashXLV.setPullLoadEnable(true);
                    } else {
                        cashXLV.setPullLoadEnable(false);
                    }
                } else {
                    // An empty page with a total of zero switches to the empty state. An empty
                    // page while records exist means the end was reached, so only a toast is
                    // shown.
                    if (response.getInt("total") == 0) {
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else if (response.getInt("total") > 0 && currentLength == 0) {
                        ToastUtil.toast(CashCouponActivity.this, "没有更多数据了~");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Tells the adapter about whatever onSuccess changed in cashRecords, then calls
            // stopAll on the list view.
            walletCashRecordAdapter.notifyDataSetChanged();
            cashXLV.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and lost connections show the no-network state; every other error shows the
            // load-failure state.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

    }

    private void getList() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("start", mStart);
        params.put("limit", mLimit);
        params.put("searchContent", "");
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_WALLET_CASH,
                params, new NetResponseListener()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cash_back:
                finish();
                break;
            case R.id.tv_cash_rule:
                startActivity(turnToRule);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting mStart to zero makes the request fetch the first page, and needRefresh makes
        // its reply replace the list.
        needRefresh = true;
        mStart = 0;
        getList();
    }

    @Override
    public void onLoadMore() {
        // mStart is kept, so this fetches the page after the records already shown.
        needRefresh = false;
        getList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
