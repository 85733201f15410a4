/*
 * Shows the user's property point balance and a paged history of point records, and lets the user
 * transfer points to another user by phone number or exchange points for fee credit. The base
 * class posts the wallet request from getLoadConfig and passes the reply to onLoadFinish, which
 * builds the views, shows the balance and loads the first page. Every later request goes through
 * NetResponseListener, whose type code picks the branch to run on success. A transfer takes two
 * requests: a phone lookup, then the transfer itself. An exchange fetches the rule before its
 * dialog opens, and the dialog's confirm sends the exchange.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ExchangeRule;
import com.sydanix.icommunity.data.PropertyPoint;
import com.sydanix.icommunity.data.PropertyWallet;
import com.sydanix.icommunity.data.SearchUser;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedLoadingBaseActivity;
import com.sydanix.icommunity.widget.adapter.PropertyPointAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, rule and action views, and as the pull-to-refresh
 * and load-more listener for the history list.
 */
public class PropertyPointActivity extends LoggedLoadingBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private RelativeLayout rlRewardBack;
    private XListView rewardDetailXLV;
    /**
     * Backing list shared with pointAdapter; onSuccess either replaces its rows or appends to
     * them.
     */
    private List<PropertyPoint> rewardList = new ArrayList<>();
    private LoadingView loadingView;

    private TextView
            redGoldRuleTV,
            tvRedGold,
            goExchange,
            goTransfer;
    private Intent turnPayCode;

    private Dialog exchangeDialog;
    private EditText exchangePointET;
    private EditText exchangeAmountET;
    private TextView exchangeRuleTV;
    private Dialog transferDialog;
    private EditText transferPhoneET;
    private EditText amountET;
    /**
     * Row count and rows of the latest list reply; the count also advances the paging offset
     * mStart.
     */
    private int currentLength;
    private PropertyPointAdapter pointAdapter;
    private JSONArray currentArray;
    /**
     * True when the next list reply should replace the rows rather than append them; onRefresh and
     * onLoadMore set it before each list request.
     */
    private boolean needRefresh = true;

    /**
     * One map is reused for every request, so each request method clears it before filling in its
     * own keys.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    private final String USERID = "userId";

    /**
     * Set only when an EXCHANGE_RULE reply arrives. doExchange reads it, and it is reached only
     * from the exchange dialog, which that same reply opens.
     */
    private ExchangeRule exchangeRule;
    /**
     * Wallet from the initial load; its point count is the limit doExchange checks against.
     */
    private PropertyWallet data;
    private LoadingDialog loadingDialog;


    /**
     * Recipient returned by the phone lookup; doTranster sends its user id as the transfer target.
     */
    private SearchUser searchUser;

    /**
     * Request type codes handed to NetResponseListener to pick the branch in each callback.
     */
    private int
            SEARCH_USER = 0,
            GET_POINT_LIST = 1,
            TRANSFER_POINT = 2,
            EXCHANGE_RULE = 3,
            EXCHANGE_PROPERTY_FEE = 4;

    /**
     * Posts the current user's id to the wallet address, with an empty first argument; the base
     * class loads this before onLoadFinish runs.
     */
    @Override
    protected LoggedLoadingBaseActivity.LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put(USERID, UserInfo.getUserInfo().getUserId());
        return new LoadConfig(
                "",
                AppConfig.NetWork.URI_USER_PROPEPRTY_WALLET,
                params
        );
    }

    /**
     * Order matters here: the layout must be set before initView looks up views, and setData
     * writes into tvRedGold, which initView has just found. The activity is also added to the
     * app's allAct list.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject object) throws Exception {
        setContentView(R.layout.activity_property_point);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initView();
        setData(object);
        onRefresh();
    }

    /**
     * Load-more starts off and is switched on only by onSuccess. The loading view serves as the
     * list's empty view, so its states show only while the list has no rows. Both dialogs are
     * built once here and reused.
     */
    private void initView() {
        loadingDialog = new LoadingDialog(this);
        rlRewardBack = (RelativeLayout) findViewById(R.id.rl_reward_back);
        rlRewardBack.setOnClickListener(this);
        redGoldRuleTV = (TextView) findViewById(R.id.tv_red_gold_rule);
        tvRedGold = (TextView) findViewById(R.id.tv_red_gold);
        goExchange = (TextView) findViewById(R.id.tv_go_exchange);
        goTransfer = (TextView) findViewById(R.id.tv_transfer);
        goExchange.setOnClickListener(this);
        goTransfer.setOnClickListener(this);
        redGoldRuleTV.setOnClickListener(this);

        turnPayCode = new Intent(this, PropertyFeeCodeActivity.class);
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        rewardDetailXLV = (XListView) findViewById(R.id.xlv_point_detail);
        pointAdapter = new PropertyPointAdapter(rewardList, this);
        rewardDetailXLV.setAdapter(pointAdapter);
        rewardDetailXLV.setPullLoadEnable(false);
        rewardDetailXLV.setPullRefreshEnable(true);
        rewardDetailXLV.setEmptyView(loadingView);
        rewardDetailXLV.setXListViewListener(this);
        transferDiaog();
        exchangeDialog();
    }

    /**
     * Maps the reply's "data" object to PropertyWallet and shows its point count as text. If the
     * JSON lacks "data", the exception is only printed, so data stays unset and the balance text
     * keeps its layout value.
     */
    private void setData(JSONObject object) {
        try {
            logger.debug(object);
            data = JsonUtil.toBean(object.getJSONObject("data"), PropertyWallet.class);
            tvRedGold.setText(data.getPropertyPoint() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm does not transfer directly; it runs doSearchUser, which checks the input and looks
     * up the recipient first.
     */
    private void transferDiaog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_transfer_point, null);
        transferPhoneET = (EditText) view.findViewById(R.id.transfer_phone_et);
        amountET = (EditText) view.findViewById(R.id.transfer_amount_et);
        TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
        cancelTV.setText("取消");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferDialog.dismiss();
            }
        });
        TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
        confirmTV.setText("转让");
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearchUser();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        transferDialog = builder.create();
    }

    /**
     * Builds the exchange dialog; confirm runs doExchange, which checks the entered points against
     * the wallet and the loaded rule.
     */
    private void exchangeDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_exchange_property_fee, null);
        exchangePointET = (EditText) view.findViewById(R.id.exchange_point_et);
        exchangeAmountET = (EditText) view.findViewById(R.id.exchange_amount_et);
        exchangeRuleTV = (TextView) view.findViewById(R.id.exchange_rule_tv);
        TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
        cancelTV.setText("取消");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeDialog.dismiss();
            }
        });
        TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
        confirmTV.setText("置换");
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExchange();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        exchangeDialog = builder.create();
    }

    /**
     * Checks run in this order: the trimmed phone must be exactly 11 characters, the amount must
     * be a positive whole number, and the amount must not exceed the balance. For example, "12.5"
     * fails because floor(12.5) is 12, and "0" fails because it is not positive.
     */
    private void doSearchUser() {
        double amount = 0;
        if (!TextUtils.isEmpty(amountET.getText().toString())) {
            try {
                amount = Double.parseDouble(amountET.getText().toString());
            } catch (NumberFormatException e) {
                // An amount that does not parse also stays 0 and is rejected the same way.
            }
        }
        if (transferPhoneET.getText().toString().trim().length() != 11) {
            ToastUtil.toast(PropertyPointActivity.this, "手机号码有误！");
            return;
        }
        if (amountET.getText().toString() == null || amount <= 0.0 || amount != Math.floor(amount)) {
            ToastUtil.toast(PropertyPointActivity.this, "金额有误！");
            return;
        }
        // The balance is parsed from the text setData put in tvRedGold, not read from data. With
        // 30 shown, an amount of 50 gives 30 - 50 < 0 and is rejected.
        if (Integer.valueOf(tvRedGold.getText().toString()) - amount < 0.0) {
            ToastUtil.toast(PropertyPointActivity.this, "余额不足！");
            return;
        }
        // Only the phone is sent. The amount stays in amountET and is read again by doTranster
        // once the lookup succeeds.
        params.clear();
        params.put("userPhone", transferPhoneET.getText().toString().trim());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_USER_PROPERTY_USERINFO, params, new NetResponseListener(SEARCH_USER)));
    }

    /**
     * Runs only after a successful lookup, so searchUser holds the recipient. The amount text is
     * parsed as a double and cast to int; "15" becomes 15.0 and then 15.
     */
    private void doTranster() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("transferUserId", searchUser.getUserId());
        params.put("point", (int) Double.parseDouble(amountET.getText().toString().trim()));
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_USER_PROPERTY_POINT_REGIFT, params, new NetResponseListener(TRANSFER_POINT)));
    }

    /**
     * Requests one page starting at mStart with mLimit rows and no search filter.
     */
    private void getList() {
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("start", mStart);
        params.put("limit", mLimit);
        params.put("searchContent", "");
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_USER_PROPERTY_POINT, params, new NetResponseListener(GET_POINT_LIST)));
    }

    private void getExchangeRule() {
        params.clear();
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_USER_PROPERTY_EXCHANGE_RULE, params, new NetResponseListener(EXCHANGE_RULE)));
    }

    /**
     * Converts the entered points into whole units at the loaded rate, and sends only the points
     * those units use up. With a rate of "10" and 47 entered, amount is 4, point is 40, and the
     * amount sent is 4 × 100 = 400. The remaining 7 points are not sent.
     */
    private void doExchange() {
        if (TextUtils.isEmpty(exchangePointET.getText().toString().trim())) {
            ToastUtil.toast(PropertyPointActivity.this, "请输入置换的积分数量");
            return;
        }
        int exchangePoint;
        try {
            exchangePoint = Integer.parseInt(exchangePointET.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.toast(PropertyPointActivity.this, "请输入置换的积分数量");
            return;
        }

        // Compared with the wallet from the initial load, not with the displayed text.
        if (exchangePoint > data.getPropertyPoint()) {
            ToastUtil.toast(PropertyPointActivity.this, "积分不够了");
            return;
        }
        // The rate is held as a string and parsed again at each use.
        if (exchangePoint < Integer.parseInt(exchangeRule.getExchangeRate())) {
            ToastUtil.toast(PropertyPointActivity.this, "积分小于兑率");
            return;
        }
        int amount = exchangePoint / Integer.parseInt(exchangeRule.getExchangeRate());
        int point = (Integer.parseInt(exchangeRule.getExchangeRate()) * amount);
        params.clear();
        params.put("userId", UserInfo.getUserInfo().getUserId());
        params.put("amount", (int) MoneyUtil.mul(amount, 100.0));
        params.put("point", point);
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_USER_POINT_EXCHANGE_PROPERTY_FEE,
                params,
                new NetResponseListener(EXCHANGE_PROPERTY_FEE)
        ));
    }

    /**
     * Exchange does not open its dialog here; it fetches the rule, and that reply shows the
     * dialog. Transfer opens its dialog at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reward_back:
                finish();
                break;
            case R.id.tv_go_exchange:
                getExchangeRule();
                break;
            case R.id.tv_transfer:
                ToastUtil.toast(PropertyPointActivity.this, "转让给好友");
                transferDialog.show();
                break;
        }
    }

    /**
     * Resets the offset and marks the next reply to replace the list.
     */
    @Override
    public void onRefresh() {
        needRefresh = true;
        mStart = 0;
        getList();
    }

    /**
     * Keeps mStart, which onSuccess advanced by the rows already received, so the next page
     * follows on.
     */
    @Override
    public void onLoadMore() {
        needRefresh = false;
        getList();
    }

    /**
     * One listener class serves all request types. Each instance carries its type, which decides
     * what the success, finish and error callbacks do.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private int type;

        public NetResponseListener(  int type) {
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The list request has its own pull indicator and empty view. Showing a dialog while
            // the activity is finishing is skipped to avoid window errors; it is dismissed whenever
            // it is showing.
            if (type != GET_POINT_LIST) {
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }
        }

        @Override
        public void onSuccess(JSONObject object) {
            logger.debug(object);
            try {
                if (type == GET_POINT_LIST) {
                    // Example: the first page returns 20 rows with total 35, so mStart becomes 20
                    // and load-more turns on. The next page returns 15 rows, giving 35 in the
                    // list, which is not below 35, so load-more turns off.
                    currentLength = object.getJSONArray("rows").length();
                    currentArray = object.getJSONArray("rows");
                    // The total is read here so a reply without it fails before any rows are cleared.
                    object.getInt("total");
                    if (needRefresh) rewardList.clear();
                    if (currentLength > 0) {
                        mStart += currentLength;
                        rewardList.addAll(JsonUtil.toBeanList(currentArray, PropertyPoint.class));
                        // The 20-row threshold is fixed here and does not follow mLimit.
                        if (rewardList.size() >= 20 && rewardList.size() < object.getInt("total")) {
                            rewardDetailXLV.setPullLoadEnable(true);
                        } else {
                            rewardDetailXLV.setPullLoadEnable(false);
                        }
                    } else {
                        // An empty page with total 0 shows the empty state. With a positive total,
                        // an empty page means the end was reached, and a toast says so.
                        if (object.getInt("total") == 0) {
                            loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        } else if (object.getInt("total") > 0 && currentLength == 0) {
                            ToastUtil.toast(PropertyPointActivity.this, "没有更多数据了~");
                        }
                    }
                } else if (type == SEARCH_USER) {
                    // The server message is shown and searchUser is assigned before success is
                    // checked, so a failed lookup can still overwrite it.
                    ToastUtil.toast(PropertyPointActivity.this, object.getString("msg"));
                    searchUser = JsonUtil.toBean(object.getJSONObject("data"), SearchUser.class);
                    // Only a successful lookup leads to the second request, TRANSFER_POINT.
                    if (object.getBoolean("success")) {
                        doTranster();
                    }
                } else if (type == TRANSFER_POINT) {
                    ToastUtil.toast(PropertyPointActivity.this, object.getString("msg"));
                    // The screen closes after a successful transfer, so the balance is reloaded the
                    // next time it opens.
                    if (object.getBoolean("success")) {
                        transferDialog.dismiss();
                        finish();
                    }
                } else if (type == EXCHANGE_RULE) {
                    // No success flag is checked here. The rate is shown as the number of points
                    // per one unit of credit, and the dialog opens.
                    exchangeRule = JsonUtil.toBean(object.getJSONObject("data"), ExchangeRule.class);
                    exchangeRuleTV.setText(exchangeRule.getExchangeRate() + "积分置换一元抵扣金");
                    exchangeDialog.show();
                } else if (type == EXCHANGE_PROPERTY_FEE) {
                    ToastUtil.toast(PropertyPointActivity.this, object.getString("msg"));
                    // A successful exchange opens PropertyAmountActivity and closes this screen.
                    if (object.getBoolean("success")) {
                        exchangeDialog.dismiss();
                        Intent intent = new Intent(PropertyPointActivity.this, PropertyAmountActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Only the list request shows a failure state; for the other types the exception
                // is just printed.
                if (type == GET_POINT_LIST) loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        /**
         * This runs for every type, so the adapter is refreshed and the list's pull indicators are
         * stopped even after transfer or exchange requests.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if (type != GET_POINT_LIST) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            pointAdapter.notifyDataSetChanged();
            rewardDetailXLV.stopAll();
        }

        /**
         * Every request type sets the loading view state here, including the non-list ones.
         * Timeouts and missing connections show the no-network state, and other errors show the
         * load-failure state.
         */
        @Override
        public void onError(NetroidError error) {
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }
}
