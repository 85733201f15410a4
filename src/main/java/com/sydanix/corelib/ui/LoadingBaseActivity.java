/*
 * Screen template that shows a loading view, posts the request described by the subclass's
 * LoadConfig, and hands the JSON response to onLoadFinish. onCreate runs onPreLoad, loads the
 * loading layout, asks once for the config, sets the title and starts the request. Tapping the
 * failure view reissues the same request. After onLoadFinish, reInitHeader and setTitle run so
 * that a header in any layout set there gets its back button and title.
 */
package com.sydanix.corelib.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.R;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class LoadingBaseActivity extends BaseActivity {
    private LoadConfig mLoadConfig;
    protected LoadingView mLoadingView;
    private Bundle mSavedInstanceState;

    /**
     * Final so subclasses hook in only through onPreLoad, getLoadConfig and onLoadFinish.
     * onPreLoad runs before setContentView and before the config is read.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreLoad(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mSavedInstanceState = savedInstanceState;
        // Read once; every retry reuses this config.
        mLoadConfig = getLoadConfig();
        setTitle(mLoadConfig.title);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView
                .setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
                    @Override
                    public void onClick() {
                        onLoadStart(mSavedInstanceState);
                    }
                });
        onLoadStart(mSavedInstanceState);
    }

    protected void onPreLoad(Bundle savedInstanceState) {
    }

    /**
     * 数据加载完成之后调用
     *
     * @throws Exception
     */
    protected abstract void onLoadFinish(Bundle savedInstanceState, JSONObject jo) throws Exception;

    protected abstract LoadConfig getLoadConfig();

    /**
     * 按加载配置发起数据请求
     */
    private void onLoadStart(final Bundle savedInstanceState) {
        // Logs only the parameter names, or null when there are no params.
        logger.debug("mLoadConfig.params=" + (mLoadConfig.params == null ? null : mLoadConfig.params.keySet()));
        JsonObjectPostRequest request =
                new JsonObjectPostRequest(mLoadConfig.url,
                        mLoadConfig.params, new LoadResponseListener());
        // With cash set, the response gets a 30-day cache expiry.
        if (mLoadConfig.cash) {
            request.setCacheExpireTime(TimeUnit.DAYS, 30);
        }
        // A non-empty session id is sent as the msm_ticket_sessionID cookie.
        if (!TextUtils.isEmpty(mLoadConfig.sessionId)) {
            request.addHeader("Cookie", "msm_ticket_sessionID=" + mLoadConfig.sessionId);
        }
        Netroid.addRequest(request);
    }

    private class LoadResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onError(NetroidError error) {
            // Timeouts and missing connections show the no-network state; every other error shows
            // the load-fail state.
            if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                ToastUtil.toast(LoadingBaseActivity.this, R.string.warn_check_network);
                mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else {
                ToastUtil.toast(LoadingBaseActivity.this, R.string.warn_request_fail);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                onLoadFinish(mSavedInstanceState, response);
                reInitHeader();
                setTitle(mLoadConfig.title);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toast(LoadingBaseActivity.this, R.string.warn_request_fail);
                setContentView(R.layout.activity_loading);
                ImageButton mBtnBack = (ImageButton) findViewById(R.id.header_left_ib);
                mBtnBack.setVisibility(View.VISIBLE);
                reInitHeader();
                setTitle(mLoadConfig.title);
                mLoadingView = (LoadingView) findViewById(android.R.id.empty);
                mLoadingView
                        .setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
                            @Override
                            public void onClick() {
                                onLoadStart(mSavedInstanceState);
                            }
                        });
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);


            }
        }
    }

    /**
     * JSON key names for subclasses that read the response.
     */
    public static final String PARAM_SUCCESS = "success";
    public static final String PARAM_MSG = "msg";
    public static final String PARAM_DATA = "data";

    public static final String PARAM_DATAS = "datas";
    public static final String PARAM_EXTRA = "extra";
    public static final String PARAM_ROWS = "rows";
    public static final String PARAM_TOTAL = "total";

    /**
     * Inner class, so it is created from an activity instance. The sessionId constructor leaves
     * leftTitle null and cash false. params may be null, and the request is still posted.
     */
    public class LoadConfig {
        private String title, leftTitle, url, sessionId;
        private Map<String, ?> params;
        private boolean cash=false;;

        public LoadConfig(String title, String url, Map<String, ?> params) {
            this("", title, url, params);
        }
        public LoadConfig(String leftTitle, String title, String url, Map<String, ?> params) {
            this.title = title;
            this.leftTitle = leftTitle;
            this.url = url;
            this.params = params;
        }

        public LoadConfig(String title, String url, Map<String, ?> params, String sessionId) {
            this.title = title;
            this.url = url;
            this.params = params;
            this.sessionId = sessionId;
        }
        public LoadConfig(String title, String url, Map<String, ?> params, boolean cash) {
            this("", title, url, params, cash);
        }

        public LoadConfig(String leftTitle, String title, String url, Map<String, ?> params, boolean cash) {
            this.title = title;
            this.leftTitle = leftTitle;
            this.url = url;
            this.params = params;
            this.cash = cash;
        }
    }
}
