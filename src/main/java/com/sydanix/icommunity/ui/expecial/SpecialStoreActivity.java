/*
 * Fetches a page of stores from the server and shows them in a single-column RecyclerView, using a
 * LoadingView for the no-network, failure and empty states. onCreate builds the views and an
 * adapter over the storeGuess list, then sends one POST request. NetResponseListener fills that
 * same list and tells the adapter to refresh in onFinish. mOnGuessStart holds the paging offset,
 * and needRefresh decides whether a request restarts at offset 0 and replaces the list or appends
 * to it.
 */
package com.sydanix.icommunity.ui.expecial;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Store;
import com.sydanix.icommunity.widget.RecommendRecyclerView;
import com.sydanix.icommunity.widget.adapter.GuessRVAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特色商城
 */

public class SpecialStoreActivity extends BaseActivity {
    /**
     * Starts at 0.0; initView overwrites it from the Intent, falling back to 26.0 when no extra is
     * given.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private LoadingView loadingView;
    // 线上店铺
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Handed to GuessRVAdapter at construction. The listener only mutates this instance and never
     * reassigns it, so notifyDataSetChanged reflects its contents.
     */
    private List<Store> storeGuess = new ArrayList<Store>();
    private GuessRVAdapter guessRVAdapter;
    private RecyclerView onLineGuessRV;
    /**
     * Total store count reported by the last response; onFinish hides the loading view only when
     * it is nonzero.
     */
    private int storeSize;
    /**
     * Number of rows in the last response page.
     */
    private int guessCurLength;
    /**
     * Reused for every request and cleared before it is filled.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Offset of the next page, advanced by the number of rows received.
     */
    private int mOnGuessStart = 0;
    /**
     * Nothing in this class assigns false, so every request here starts at offset 0 and replaces
     * the list.
     */
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_store);
        setTitle("商城");
        initView();
        getOnlineGuessStoreData();
    }

    /**
     * Only defers to the base class; data is loaded once, in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // 获取经纬度
        latitude = getIntent().getDoubleExtra("latitude", 26.0);
        longitude = getIntent().getDoubleExtra("longitude", 119.0);
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        mImageLoader = ImageLoader.getInstance();
        // Images are scaled exactly and use the placeholder for both an empty URI and a failed
        // load. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and images are cached in
        // memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.mipmap.ic_empty_img).showImageOnFail(R.mipmap.ic_empty_img).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

        onLineGuessRV = (RecommendRecyclerView) findViewById(R.id.rv_online_guess_store);
        // A span count of 1 in vertical orientation lays the grid out as a plain vertical list.
        GridLayoutManager glm1 = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        onLineGuessRV.setLayoutManager(glm1);
        // The adapter is created over the still-empty list before any data arrives.
        guessRVAdapter = new GuessRVAdapter(this, storeGuess, mImageLoader, mImageOptions);
        onLineGuessRV.setAdapter(guessRVAdapter);
    }

    /**
     * 获取线上的猜你喜欢店铺
     */
    private void getOnlineGuessStoreData() {
        // On a refresh, paging restarts at the first record.
        if (needRefresh) {
            mOnGuessStart = 0;
        }
        params.clear();
        // Values are sent as strings; the first page sends start "0" and the page size mLimit.
        params.put("start", mOnGuessStart + "");
        params.put("limit", mLimit + "");
        // The request is asynchronous; its results arrive in a new NetResponseListener.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_ONLINE_SPECIAL, params, new NetResponseListener()));
    }

    /**
     * A new instance is created per request, so the failed flag describes only that request.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private boolean failed;

        @Override
        public void onSuccess(JSONObject response) {
            // On a refresh, old rows are dropped before the new page is appended.
            if (needRefresh) {
                storeGuess.clear();
            }
            try {
                storeSize = response.getInt("total");
                guessCurLength = response.getJSONArray("rows").length();
                if (guessCurLength > 0) {
                    // For example, a first page of 10 rows moves the offset from 0 to 10, so the
                    // next page starts at 10.
                    mOnGuessStart += guessCurLength;
                    storeGuess.addAll(JsonUtil.toBeanList(response.getJSONArray("rows"), Store.class));
                } else {
                    // An empty page with a total of 0 means there are no stores at all, so the
                    // list is emptied.
                    if (response.getInt("total") == 0) {
                        storeGuess.clear();
                    }
                }

            } catch (JSONException e) {
                // A parse error is only printed; storeSize keeps whatever value it last held.
                e.printStackTrace();

            }

        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Recorded so that onFinish does not replace the error state with the empty state.
            failed = true;
            // Timeouts and missing connections show the no-network state; any other error shows
            // the generic load-failure state.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
                loadingView.setVisibility(View.VISIBLE);

            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // A nonzero total hides the overlay. A zero total with no error shows the empty state
            // and hides the list instead.
            if (storeSize != 0) {
                loadingView.setVisibility(View.INVISIBLE);

            } else if (!failed) {//无数据显示

                loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                loadingView.setVisibility(View.VISIBLE);
                onLineGuessRV.setVisibility(View.GONE);

            }
            // Runs in every outcome, so the RecyclerView matches storeGuess after each request.
            guessRVAdapter.notifyDataSetChanged();

        }


    }


}
