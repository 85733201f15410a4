/*
 * Shows the user's cards in a paged pull-to-refresh list and switches between usable cards and
 * invalid cards with a radio group. onRefresh resets the page offset and marks the next reply as a
 * replacement, while onLoadMore keeps the offset so the next reply is appended. Both find the
 * checked radio button by its label and call getUserCardList or getDisabledCardList; each posts
 * start, limit and userId to its own endpoint with a NetResponseListener tagged by type. The
 * listener fills cardInfos, which is the same list the CardStatusAdapter shows, advances mStart,
 * and turns pull-up loading on or off. In onFinish it notifies the adapter and collapses the
 * XListView's refresh header and load-more footer.
 */
package com.sydanix.icommunity.ui.mine.minefunc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.CardInfo;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.CardStatusAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the XListView listener, so a pull-down calls onRefresh and a pull-up calls
 * onLoadMore.
 */
public class AllCardActivity extends BaseActivity implements XListView.IXListViewListener{
    
    private TextView backTV;
    private TextView userdRecordTV;//使用记录
    private XListView xlv_mycard;
    /**
     * The same list object is handed to CardStatusAdapter, so it must be changed in place and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<CardInfo> cardInfos = new ArrayList<CardInfo>();
    private CardStatusAdapter cardStatusAdapter;
    private LoadingDialog loadingDialog;
    private LoadingView loadingView;
    /**
     * True only from a tab switch until the end of the next request, so the blocking dialog
     * appears for tab switches but not for pull gestures.
     */
    private boolean showWait = false;

    private RadioGroup cardRG;

    // 加载图片工具类
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    
    /**
     * One map shared by both request builders; each clears and refills it before posting.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Type tags given to NetResponseListener; they choose which branch of onSuccess handles the
     * reply.
     */
    private int USER_CARD_LIST = 0;//查询可用卡列表标识
    private int USER_USEDCARD_LIST = 1;//查询失效卡列表标识

    private JSONArray currentArray;// 当前回调结果
    private int currentLength;// 当前加载页的长度
    private int status = 0;
    
    /**
     * When true the next successful reply replaces cardInfos; when false it is appended as a
     * further page.
     */
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_card);
        initView();
        // First load; which list is fetched depends on the radio button checked by the layout.
        onRefresh();
    }

    private void initView(){
        backTV = (TextView)findViewById(R.id.tv_back);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userdRecordTV = (TextView)findViewById(R.id.tv_used_record);
        userdRecordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AllCardActivity.this, UseCardRecordActivity.class);
                startActivity(i);
            }
        });
        loadingView = (LoadingView)findViewById(android.R.id.empty);
        loadingDialog = new LoadingDialog(AllCardActivity.this);
        mImageLoader = ImageLoader.getInstance();
	    // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888; an empty URI or a failed load
	    // shows ic_empty_img.
	    mImageOptions = new DisplayImageOptions.Builder()
		    .imageScaleType(ImageScaleType.EXACTLY)
		    .showImageForEmptyUri(R.mipmap.ic_empty_img)
		    .showImageOnFail(R.mipmap.ic_empty_img)
		    .bitmapConfig(Bitmap.Config.RGB_565)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
		    .build();
        xlv_mycard = (XListView)this.findViewById(R.id.xlv_show_mycard);

        xlv_mycard.setXListViewListener(this);//设置上下拉刷新的监听
        // Pull-up loading starts enabled; every non-empty reply later turns it on or off from the
        // loaded count and the server total.
        xlv_mycard.setPullLoadEnable(true);//允许上拉
        xlv_mycard.setPullRefreshEnable(true);//允许下拉刷新
        xlv_mycard.setEmptyView(loadingView);
        
        cardStatusAdapter = new CardStatusAdapter(AllCardActivity.this, cardInfos, mImageLoader, mImageOptions);
        xlv_mycard.setAdapter(cardStatusAdapter);
        
        cardRG = (RadioGroup)this.findViewById(R.id.rg_card);
        cardRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_can_use_card:
                        // Both tabs take the same steps: empty the list, ask for the dialog, and
                        // refresh; onRefresh then picks the endpoint from the newly checked
                        // button.
                        cardInfos.clear();
                        showWait = true;
                        onRefresh();
                        break;
                    case R.id.rb_disabled_card:
                        cardInfos.clear();
                        showWait = true;
                        onRefresh();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardInfos.clear();
    }

    private void getUserCardList() {
        params.clear();
        // start is the offset into the server's result set and comes from mStart, which onSuccess
        // advances by the rows received.
        params.put("start", mStart);
        params.put("limit", mLimit);
        params.put("userId", UserInfo.getUserInfo().getUserId());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_CARD_LIST, params,
                new NetResponseListener(USER_CARD_LIST)));
    }
    
    private void getDisabledCardList() {

        params.clear();
        params.put("start", mStart);
        params.put("limit", mLimit);
        params.put("userId", UserInfo.getUserInfo().getUserId());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_USED_CARD_LIST, params,
                new NetResponseListener(USER_USEDCARD_LIST)));
    }

    @Override
    public void onRefresh() {// 下拉刷新
        logger.debug("onRefresh...");

        mStart = 0;
        needRefresh = true;
        // The checked button is matched by its visible label against fixed strings, so if the
        // labels change in the layout neither request is sent.
        for (int i = 0;i<cardRG.getChildCount();i++) {
            RadioButton rb = (RadioButton)cardRG.getChildAt(i);
            if (rb.isChecked()) {
                if (rb.getText().equals("可用卡")) {
                    ToastUtil.toast(AllCardActivity.this, "可用卡");
                    getUserCardList();
                }
                if (rb.getText().equals("失效卡")) {
                    ToastUtil.toast(AllCardActivity.this, "失效卡");
                    getDisabledCardList();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {// 上拉加载更多或自动加载
        logger.debug("onLoadMore...");
        // mStart is not reset here, so the request continues from the offset that the previous
        // replies reached.
        needRefresh = false;
        // 请求数据
        for (int i = 0;i<cardRG.getChildCount();i++) {
            RadioButton rb = (RadioButton)cardRG.getChildAt(i);
            if (rb.isChecked()) {
                if (rb.getText().equals("可用卡")) {
                    ToastUtil.toast(AllCardActivity.this, "可用卡");
                    getUserCardList();
                }
                if (rb.getText().equals("失效卡")) {
                    ToastUtil.toast(AllCardActivity.this, "失效卡");
                    getDisabledCardList();
                }
            }
        }
    }
    
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private int type;
        
        public NetResponseListener(int type) {
            this.type = type;
        }
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The isFinishing check keeps the dialog from being shown on an activity that is
            // already closing.
            if (showWait && !isFinishing()) {
                loadingDialog.show();
            }
        }
        
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (type == USER_CARD_LIST) {
                    if (needRefresh)
                    cardInfos.clear();
                    // A reply without a "rows" array throws JSONException and leads to the failed
                    // state in the catch.
                    currentLength = response.getJSONArray("rows").length();
                    currentArray = response.getJSONArray("rows");

                    if (currentLength > 0) {
                        // Worked example: on refresh mStart is 0; a reply with 20 rows moves it to
                        // 20, so the next load asks from offset 20.
                        mStart = mStart + currentLength;
                        cardInfos.addAll(JsonUtil.toBeanList(currentArray, CardInfo.class));
                        // 分页
                        if (cardInfos.size() >= 20 && cardInfos.size() < response.getInt("total")) {
                            xlv_mycard.setPullLoadEnable(true);
                        }
                        else {
                            xlv_mycard.setPullLoadEnable(false);
                        }
                    }
                    else if(response.getInt("total") == 0) {
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                    else if(currentLength == 0) {
                        ToastUtil.toast(AllCardActivity.this, "没有更多数据了~");
                    }
                } else if(type == USER_USEDCARD_LIST) {
                    // Same paging rules as above, applied to the invalid-card endpoint.
                    if (needRefresh)
                    cardInfos.clear();
                    currentLength = response.getJSONArray("rows").length();
                    currentArray = response.getJSONArray("rows");

                    if (currentLength > 0) {
                        mStart = mStart + currentLength;
                        cardInfos.addAll(JsonUtil.toBeanList(currentArray, CardInfo.class));
                        // 分页
                        if (cardInfos.size() >= 20 && cardInfos.size() < response.getInt("total")) {
                            xlv_mycard.setPullLoadEnable(true);//是否允许上拉加载
                        }
                        else {
                            xlv_mycard.setPullLoadEnable(false);
                        }
                    }
                    else if(response.getInt("total") == 0) {
                        loadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                    else if(currentLength == 0) {
                        ToastUtil.toast(AllCardActivity.this, "没有更多数据了~");
                    }
                }
            }
            catch(JSONException e){
                e.printStackTrace();
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
        
        @Override
        public void onFinish(){
            super.onFinish();
            // Closes the dialog and clears showWait once the request ends, so later pull gestures
            // run without the dialog.
            if (showWait && !isFinishing()) {
                loadingDialog.dismiss();
                showWait = false;
            }
            // The adapter redraws only here, after cardInfos has been changed, and stopAll then
            // collapses the pull header and footer.
            cardStatusAdapter.notifyDataSetChanged();
            xlv_mycard.stopAll();// 收起上拉加载更多视图
        }
        
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeout and no-connection show the no-network state and every other error shows the
            // failed state; cards already in the list stay as they were.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                loadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                loadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }

        }
    }
}
