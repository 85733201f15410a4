/*
 * Shows the current user's card usage records in a pull-to-refresh list that loads from the server
 * one page at a time. onRefresh and onLoadMore set needRefresh and the start offset, and getList
 * then posts start, limit and userId. NetResponseListener clears or extends useRecords, which the
 * adapter shares by reference, and decides whether load-more stays enabled. mStart grows only by
 * the number of rows actually returned, so the next page starts where the last one ended. initView
 * must run before the first onRefresh, because the listener uses the list view, the adapter and
 * the loading view.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserCardRecord;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.UseCardRecordAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用记录
 */
public class UseCardRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView useCardRecordXLV;
    private LoadingView loadingView;
    private UseCardRecordAdapter useCardRecordAdapter;
    /**
     * This is the same list instance handed to the adapter, so it is changed in place and never
     * replaced.
     */
    private List<UserCardRecord> useRecords = new ArrayList<UserCardRecord>();
    private JSONArray currentArray;
    private int currentLength;
    private DisplayImageOptions mImageOptions; // DisplayImageOptions是用于设置图片显示的类
    private ImageLoader mImageLoader;

    private ArrayMap<String, Object> params = new ArrayMap<String, Object>();

    /**
     * True for a refresh, so the next successful response clears the old rows first; false for
     * load-more, which appends instead.
     */
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_use_record);

        setTitle("使用记录");

        initView();

        // Loads the first page at once; the loading view stays visible as the list's empty view
        // until rows arrive.
        onRefresh();
    }

    private void initView() {
        loadingView = (LoadingView) findViewById(android.R.id.empty);
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.mipmap.ic_empty_img).showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

        useCardRecordXLV = (XListView) findViewById(R.id.xlv_use_card_record);
        useCardRecordXLV.setXListViewListener(this);
        useCardRecordXLV.setEmptyView(loadingView);
        // Load-more starts disabled and is turned on only by a response showing that more rows
        // exist.
        useCardRecordXLV.setPullLoadEnable(false);
        useCardRecordXLV.setPullRefreshEnable(true);
        useCardRecordAdapter = new UseCardRecordAdapter(this, useRecords, mImageLoader, mImageOptions);
        useCardRecordXLV.setAdapter(useCardRecordAdapter);
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            logger.info(response);
            try {
                if (needRefresh) {
                    useRecords.clear();
                }
                currentLength = response.getJSONArray("rows").length();
                currentArray = response.getJSONArray("rows");
                if (currentLength > 0) {
                    mStart += currentLength;
                    useRecords.addAll(JsonUtil.toBeanList(currentArray, UserCardRecord.class));
                    // Load-more is offered only while at least 20 rows are held and fewer than
                    // total. With total 45, pages give 20 and then 40 rows, both enabled; the
                    // third page brings 45, which equals total and disables it. With total 12 the
                    // list holds 12, below 20, so load-more stays off.
                    if (useRecords.size() >= 20 && useRecords.size() < response.getInt("total")) {
                        useCardRecordXLV.setPullLoadEnable(true);
                    } else {
                        useCardRecordXLV.setPullLoadEnable(false);
                    }
                } else {
                    // No rows with a total of zero means the user has no records, so the empty
                    // state shows; no rows with a positive total means paging has run past the
                    // end.
                    if (response.getInt("total") == 0) {
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else if (response.getInt("total") > 0 && currentLength == 0) {
                        ToastUtil.toast(UseCardRecordActivity.this, "没有更多数据了~");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Notifies the adapter once the request completes, so the clear and append above
            // appear together, then stops both the refresh header and the load-more footer.
            useCardRecordAdapter.notifyDataSetChanged();
            useCardRecordXLV.stopAll();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and missing connections show the no-network state; any other error shows
            // the generic failure state.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }

    private void getList() {
        // Every request from this screen shares this map and refills it each time.
        params.clear();
        params.put("start", mStart);
        params.put("limit", mLimit);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_CONSUME_RECORD, params, new NetResponseListener()));
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        // Restarts paging from offset 0; the old rows stay on screen until the response clears
        // them.
        mStart = 0;
        getList();
    }

    @Override
    public void onLoadMore() {
        needRefresh = false;
        // Keeps mStart as the previous response advanced it, so this call asks for the next page.
        getList();
    }

}
