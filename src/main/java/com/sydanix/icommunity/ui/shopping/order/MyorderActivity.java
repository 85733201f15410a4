/*
 * Lists the user's orders with paging, pull-to-refresh and a status filter. Each fetch posts
 * start, limit, userId and status to the order URI with a new NetResponseListener, and success
 * replies from any listener but the latest are dropped, so a late reply for an earlier filter
 * cannot mix into the list. needRefresh decides whether a reply replaces the list or extends it:
 * onRefresh resets mStart to 0, while onLoadMore keeps it. The list also reloads on a
 * RefreshOrderEvent, which is registered for in onLoggedCreate and unregistered in onDestroy.
 */
package com.sydanix.icommunity.ui.shopping.order;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.widget.RadioGroup;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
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
import com.sydanix.icommunity.data.RefreshOrderEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.Order;
import com.sydanix.icommunity.ui.base.LoggedActivity;
import com.sydanix.icommunity.widget.adapter.OrderListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 订单展示界面
 */
public class MyorderActivity extends LoggedActivity implements XListView.IXListViewListener {

    /**
     * The raw "rows" array of the latest page and its size.
     */
    private JSONArray currentArray;
    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter sees updates
     * once notified.
     */
    private List<Order> orders = new ArrayList<Order>();

    private XListView xlv_myorder;
    private OrderListAdapter orderAdapter;

    private LoadingView loadingView;
    private LoadingDialog loadingDialog;
    private RadioGroup orderRG;
    /**
     * Set only by filter taps, so the blocking dialog appears for those fetches; onFinish clears
     * it.
     */
    private boolean showWait = false;

    private int currentLength;
    private ArrayMap<String, Object> orderParams = new ArrayMap<String, Object>();
    private boolean needRefresh = true;
    /**
     * 2 is the "all" tab, 1 awaiting pickup and 0 awaiting payment, as set by the radio buttons.
     */
    private int status = 2;
    // 最近一次发出的请求的回调，只处理它的结果
    private NetResponseListener currentListener;

    @Override
    protected void onLoggedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order);
        ((ICApp) getApplicationContext()).allAct.add(this);
        ((ICApp) getApplicationContext()).payAct.clear();
        ((ICApp) getApplicationContext()).payAct.add(this);
        EventBus.getDefault().register(this);
        setTitle("我的订单");
        initView();
        // The first page loads right after the views are ready.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        // 未登录时onLoggedCreate不会执行，loadingDialog为空
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        orders.clear();
    }

    public void onEventMainThread(RefreshOrderEvent event) {
        // Delivered on the main thread, so the list can be reloaded from the first page right
        // away.
        needRefresh = true;
        onRefresh();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        xlv_myorder = (XListView) findViewById(R.id.xlv_show_myorder);
        xlv_myorder.setXListViewListener(this);
        xlv_myorder.setPullLoadEnable(true);
        xlv_myorder.setPullRefreshEnable(true);
        xlv_myorder.setEmptyView(loadingView);
        orderAdapter = new OrderListAdapter(this, orders);
        xlv_myorder.setAdapter(orderAdapter);
        loadingDialog = new LoadingDialog(this);
        orderRG = (RadioGroup) findViewById(R.id.rg_order);
        orderRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_order_all:
                        // 全部
                        status = 2;
                        showWait = true;
                        onRefresh();
                        break;
                    case R.id.rb_order_wait_goods:
                        // 待取货
                        status = 1;
                        showWait = true;
                        onRefresh();
                        break;
                    case R.id.rb_order_wait_pay:
                        // 待付款
                        status = 0;
                        showWait = true;
                        onRefresh();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        logger.debug("onRefresh...");
        // mStart and mLimit are inherited paging fields; a refresh always starts again from offset
        // 0.
        mStart = 0;
        needRefresh = true;
        getOrderData();
    }

    @Override
    public void onLoadMore() {
        logger.debug("onLoadMore...");
        needRefresh = false;
        getOrderData();
    }

    /**
     * 获取订单列表数据
     */
    private void getOrderData() {
        // The same map is reused for every request, so it is cleared first.
        orderParams.clear();
        orderParams.put("start", mStart);
        orderParams.put("limit", mLimit);
        orderParams.put("userId", UserInfo.getUserInfo().getUserId());
        orderParams.put("status", status);
        // The listener is stored before the request is queued, so the staleness check in onSuccess
        // accepts this reply.
        currentListener = new NetResponseListener();
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ORDER, orderParams
                , currentListener));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // isFinishing keeps the dialog from being shown on a closing window.
            if (showWait && !isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Stale replies skip the list update, but onFinish and onError still run for them.
            if (this != currentListener) {
                return;
            }
            try {
                logger.error(response);
                // A refresh empties the list before the new page is appended; load-more keeps
                // earlier pages.
                if (needRefresh) {
                    orders.clear();
                }
                currentLength = response.getJSONArray("rows").length();
                currentArray = response.getJSONArray("rows");
                if (currentLength > 0) {
                    // The offset moves by the page size: start 0 with 20 rows gives a next start
                    // of 20.
                    mStart += currentLength;
                    orders.addAll(JsonUtil.toBeanList(currentArray, Order.class));
                    // Load-more stays enabled only with at least 20 orders and fewer than total:
                    // 20 of 45 enables it, while 45 of 45 or 12 of 12 disables it.
                    if (orders.size() >= 20 && orders.size() < response.getInt("total")) {
                        xlv_myorder.setPullLoadEnable(true);
                    } else {
                        xlv_myorder.setPullLoadEnable(false);
                    }
                } else {
                    // An empty page with total 0 shows the empty state; an empty page with a
                    // non-zero total means paging has passed the end.
                    if (response.getInt("total") == 0) { // 没有数据
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else if (currentLength == 0) {
                        ToastUtil.toast(MyorderActivity.this, "没有更多数据了~");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The dialog is dismissed only when this fetch showed it, and the flag resets so later
            // pulls stay non-blocking.
            if (showWait && !isFinishing()) {
                loadingDialog.dismiss();
                showWait = false;
            }
            // Runs on success and failure alike, so the list redraws and the pull indicators stop.
            orderAdapter.notifyDataSetChanged();
            xlv_myorder.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and missing connections show the no-network state; every other error shows
            // the generic failure state.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }
}
