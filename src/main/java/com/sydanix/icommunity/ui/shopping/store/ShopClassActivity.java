/*
 * Shows the stores of one category, whose id comes in the launching intent, and loads them page by
 * page from the server with a POST request. onCreate sets up the views, schedules the
 * offline-store popup to be built after a delay, attaches the scroll-to-end listener and then asks
 * for the first page. onRefresh and onLoad set the shared fields mStart, needRefresh and needWait
 * before each request, and NetResponseListener reads them when the answer arrives to replace or
 * extend shopList and to show or hide the loading dialog. Tapping a row needs a logged-in user:
 * mode 0 opens the store detail screen, and any other mode toggles a popup.
 */
package com.sydanix.icommunity.ui.shopping.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Location;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.data.shopping.StoreInfo;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.shopping.search.SearchActivity;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.OnScrollListener;
import com.sydanix.icommunity.widget.adapter.ShopListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopClassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as the intent extra key and as the request parameter name; if the extra is
     * missing, 0 is sent.
     */
    public static final String CATEGORY_ID = "categoryId";

    private ListView sonLV;
    private ShopListAdapter shopListAdapter;
    private RelativeLayout moreRL, searchRL;
    private ImageView backIV;
    private List<StoreInfo> shopList = new ArrayList<StoreInfo>();

    private LoadingDialog loadingDialog;

    private Intent turnToSearch = new Intent(), turnToShop = new Intent(),
            turnToLogin = new Intent();
    private HashMap<String, Object> params = new HashMap<String, Object>();
    private FlexibleScrollView shopLSV;
    /**
     * Row count reported by the last response; comparing it with shopList.size() decides whether
     * another page exists.
     */
    private int total;
    protected final String PARAM_START = "start", PARAM_LIMIT = "limit";
    protected final int DEFAULT_START = 0, DEFAULT_LIMIT = 20;
    /**
     * mStart is the offset of the next page and grows by the rows received, so after a first page
     * of 20 rows the next request asks for start 20, limit 20.
     */
    protected int mLimit = DEFAULT_LIMIT, mStart = DEFAULT_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        ((ICApp) getApplicationContext()).allAct.add(this);
        initView();
        initMapPop();
        loadSingle();
        onRefresh();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        backIV = (ImageView) findViewById(R.id.iv_class_back);
        backIV.setOnClickListener(this);

        sonLV = (ListViewForScrollView) findViewById(R.id.lv_son_class);
        shopListAdapter = new ShopListAdapter(this, shopList);
        sonLV.setAdapter(shopListAdapter);
        sonLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (UserInfo.getUserInfo().isLoged()) {
                    // Mode 0 passes the store id and the current device location to the detail
                    // screen; other modes pass the store's own coordinates to the popup.
                    if (shopList.get(position).getMode() == 0) {
                        turnToShop.putExtra("storeId", shopList.get(position).getStoreId());
                        turnToShop.putExtra("lon", Location.getLocation(getApplicationContext()).getLon());
                        turnToShop.putExtra("lan", Location.getLocation(getApplicationContext()).getLan());
                        startActivity(turnToShop);
                    } else {
                        showUnderLineDetail(shopList.get(position).getLan(), shopList.get(position).getLon(), shopList.get(position).getStoreId());
                    }
                } else {
                    // The tap is not remembered, so the user has to tap the row again after
                    // logging in.
                    startActivity(turnToLogin);
                }
            }
        });

        shopLSV = (FlexibleScrollView) findViewById(R.id.lsv_class_shop);

        moreRL = (RelativeLayout) findViewById(R.id.rl_class_more);

        searchRL = (RelativeLayout) findViewById(R.id.search_rl_class);
        searchRL.setOnClickListener(this);
        turnToSearch.setClass(this, SearchActivity.class);
        turnToShop.setClass(this, ShopDetailActivity.class);
        turnToLogin.setClass(this, LoginActivity.class);
    }

    private void getShopData() {
        // The map is a reused field, so it is cleared to drop the entries from the previous
        // request.
        params.clear();
        params.put(CATEGORY_ID, getIntent().getIntExtra(CATEGORY_ID, 0));
        // Saved coordinates are stored as strings and parsed here; the defaults apply only when
        // nothing has been saved.
        params.put("lon", Double.valueOf(AppPreference.getString("longitude", "119")));
        params.put("lan", Double.valueOf(AppPreference.getString("latitude", "26")));
        params.put(PARAM_START, mStart);
        params.put(PARAM_LIMIT, mLimit);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CLASS_SHOP_LIST,
                params, new NetResponseListener()));
    }

    /**
     * Both flags are set just before each request and read by the listener callbacks: needWait
     * controls the loading dialog, and needRefresh controls whether a success replaces the list.
     */
    private boolean needWait = true;
    private boolean needRefresh = true;

    private void onRefresh() {
        mStart = 0;
        needRefresh = true;
        needWait = true;
        getShopData();
    }

    private void onLoad() {
        needRefresh = false;
        needWait = false;
        getShopData();
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The isFinishing check keeps the dialog from being shown on an activity that is
            // closing.
            if (!isFinishing() && needWait) loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The list is cleared only once the answer arrives, so the old rows stay visible
                // while a refresh is in flight.
                if (needRefresh) shopList.clear();

                total = response.getInt("total");
                // Non-empty rows move the offset forward and are appended; empty rows with a total
                // of 0 empty the list; empty rows with a non-zero total leave it unchanged.
                if (response.getJSONArray("rows").length() > 0) {
                    mStart += response.getJSONArray("rows").length();
                    shopList.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), StoreInfo.class));
                } else if (response.getInt("total") == 0) {
                    shopList.clear();
                }
            } catch (JSONException e) {
                // A parse error is only logged, and the list keeps whatever was cleared or added
                // before it.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            shopLSV.stop();
            // The adapter was built on shopList itself, so it only needs a notify after the list
            // has changed.
            shopListAdapter.notifyDataSetChanged();
            moreRL.setVisibility(View.GONE);
            if (!isFinishing() && needWait) {
                // Resetting the flag means later page loads neither show nor dismiss the dialog
                // until onRefresh sets it again.
                needWait = false;
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            shopLSV.stop();
            moreRL.setVisibility(View.GONE);
            // Timeouts and lost connections get a check-your-network hint; every other error gets
            // the generic failure message.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ToastUtil.toast(getApplicationContext(), R.string.warn_check_network);
            } else {
                ToastUtil.toast(getApplicationContext(), R.string.warn_request_fail);
            }
        }
    }

    private void loadSingle() {
        shopLSV.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollMove(Boolean scrollToEnd) {
                if (scrollToEnd) {
                    // More rows are fetched only while fewer rows are held than the server's
                    // total, for example 40 of 45 loads from start 40; otherwise the scroll view
                    // is stopped.
                    if (shopList.size() < total) {
                        moreRL.setVisibility(View.VISIBLE);
                        onLoad();
                    } else {
                        shopLSV.stop();
                    }
                }
            }

            @Override
            public void onScrolling() {

            }

            @Override
            public void onScrollStop() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_rl_class:
                startActivity(turnToSearch);
                break;
            case R.id.iv_class_back:
                finish();
                break;
        }
    }

    private UnderStorePopWindow underStorePopWindow;

    /**
     * Note the latitude-then-longitude order. Taps in the first two seconds after onCreate, before
     * the popup exists, are logged and ignored, and a tap while the popup is showing closes it.
     */
    public void showUnderLineDetail(double lan, double lon, String storeId) {
        if (underStorePopWindow == null) {
            Log.e(LOG_TAG, "waiting for popupWindow init");
            return;
        }
        if (underStorePopWindow.isShowing()) {
            underStorePopWindow.dismiss();
        } else {
            underStorePopWindow.show(backIV, Gravity.CENTER, 0, 0, lan, lon, storeId);
        }

    }

    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper so the popup is built on the UI thread.
     */
    private Handler initer = new Handler(Looper.getMainLooper());
    private final int INIT_DELAY_MILLIS = 2000;

    private void initMapPop() {
        // Makes repeated calls harmless once the popup exists.
        if (underStorePopWindow != null) {
            return;
        }
        // create the popup window after a short delay
        initer.postDelayed(new Runnable() {
            @Override
            public void run() {
                underStorePopWindow = new UnderStorePopWindow(ShopClassActivity.this);
            }
        }, INIT_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending popup creation so it cannot run after the activity is destroyed.
        initer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
