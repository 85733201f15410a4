/*
 * Lists the user's group-buy orders in a pull-to-refresh list, with order tabs and a three-row
 * horizontal coupon strip above it. Refresh resets the paging offset to 0 and load-more keeps it;
 * both then rebuild the request parameters in getOrder. Tapping any row opens
 * GroupOrderDetailActivity.
 */
package com.sydanix.icommunity.ui.shopping.onlineGroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;

import org.json.JSONObject;

/**
 * 我的团购
 *
 * Shows the order tabs and a pull-to-refresh order list. getOrder only builds the paging
 * parameters and sends no request, so no orders are listed.
 */
public class GroupOrderActivity extends BaseActivity implements XListView.IXListViewListener {
    private RadioGroup orderRG;
    private XListView orderXLV;
    private LoadingView loadingView;
    private Intent turnDetail;
    private TextView allCouponTV;
    private RecyclerView couponRV;
    /**
     * True after a pull-down refresh and false after a load-more, recording which trigger last
     * called getOrder.
     */
    private boolean needRefresh = true;
    private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_all_order);
        initView();
    }

    private void initView() {
        turnDetail = new Intent(this, GroupOrderDetailActivity.class);
        orderRG = (RadioGroup) findViewById(R.id.rg_order);
        allCouponTV = (TextView) findViewById(R.id.tv_all_coupon);
        couponRV = (RecyclerView) findViewById(R.id.rv_coupon);
        // With horizontal orientation the span count 3 sets the number of rows, and the grid
        // scrolls sideways.
        couponRV.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.HORIZONTAL, false));
        orderXLV = (XListView) findViewById(R.id.xlv_order);
        // The view with the platform's empty id is shown in place of the list while it has no
        // rows.
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        orderXLV.setEmptyView(loadingView);
        // Only pull-down refresh is enabled; pull-up loading is off.
        orderXLV.setPullLoadEnable(false);
        orderXLV.setPullRefreshEnable(true);
        orderXLV.setXListViewListener(this);
        orderXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same detail screen with no extras, whatever position was
                // tapped.
                startActivity(turnDetail);
            }
        });
    }

    private void getOrder() {
        // 获取团购订单
        params.clear();
        params.put("limit", mLimit);
        params.put("start", mStart);
        // The signed-in user's id scopes the query; mLimit and mStart come from the base activity.
        params.put("userId", UserInfo.getUserInfo().getUserId());
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        needRefresh = true;
        // Resetting the offset makes the refresh ask for the first page.
        mStart = 0;
        getOrder();
    }

    @Override
    public void onLoadMore() {
        // 加载更多
        needRefresh = false;
        // The offset is left as is, so the next page follows the rows already requested.
        getOrder();
    }

    /**
     * Adds nothing to the base listener: success is ignored and error and finish defer to the
     * superclass.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject data) {
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
