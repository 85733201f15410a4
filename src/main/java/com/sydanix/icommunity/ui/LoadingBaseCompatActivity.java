/*
 * Shows a loading layout, sends one JSON POST request described by the subclass, and hands the
 * response to the subclass to build the real screen. The final onCreate runs onPreLoad, sets the
 * loading layout, reads getLoadConfig and starts the request. LoadResponseListener turns network
 * failures into loading-view states and passes successful responses to onLoadFinish. If
 * onLoadFinish throws, the loading layout is restored in its failed state. Retry taps re-send the
 * same config.
 */
package com.sydanix.icommunity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class LoadingBaseCompatActivity extends BaseCompatActivity {

	/**
	 * Request settings read by onCreate and onLoadStart. The constructors without leftTitle pass
	 * "" for it.
	 */
	public class LoadConfig {
		private String title;
		private String leftTitle;
		private String url;
		private Map<String, ?> params;
		private String sessionId;
		/**
		 * When true, onLoadStart caches the response for 30 days.
		 */
		private boolean cash = false;

		public LoadConfig(String title, String url, Map<String, ?> params) {
			this("", title, url, params);
		}
		
		public LoadConfig(String title, String url, Map<String, ?> params, boolean cash) {
			this("", title, url, params, cash);
		}
		
		public LoadConfig(String leftTitle, String title, String url, Map<String, ?> params) {
			this.title = title;
			this.leftTitle = leftTitle;
			this.url = url;
			this.params = params;
		}
		
		public LoadConfig(String leftTitle, String title, String url, Map<String, ?> params, boolean cash) {
			this.title = title;
			this.leftTitle = leftTitle;
			this.url = url;
			this.params = params;
			this.cash = cash;
		}

		/**
		 * Only this constructor sets sessionId; leftTitle stays null and cash stays false.
		 */
		public LoadConfig(String title, String url, Map<String, ?> params, String sessionId) {
			this.title = title;
			this.url = url;
			this.params = params;
			this.sessionId = sessionId;
		}
	}

	public static final String PARAM_SUCCESS = "success";
	public static final String PARAM_MSG = "msg";
	public static final String PARAM_DATA = "data";
	public static final String PARAM_DATAS = "datas";
	public static final String PARAM_ROWS = "rows";
	public static final String PARAM_EXTRA = "extra";
	public static final String PARAM_TOTAL = "total";

	/**
	 * Kept so that retries and onSuccess pass onLoadFinish the same Bundle that onCreate received.
	 */
	private Bundle mSavedInstanceState;
	private LoadConfig mLoadConfig;

	protected LoadingView mLoadingView;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set and before getLoadConfig, so a subclass can prepare any
		// state that getLoadConfig reads.
		onPreLoad(savedInstanceState);

		setContentView(R.layout.activity_loading);

		mSavedInstanceState = savedInstanceState;

		// Must not return null, because its title is read on the next line and its url and params
		// on every request.
		mLoadConfig = getLoadConfig();
		setTitle(mLoadConfig.title);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// Tapping the failed view sends a fresh request with the same config.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			public void onClick() {
				onLoadStart(mSavedInstanceState);
			}
		});

		onLoadStart(mSavedInstanceState);
	}

	protected void onPreLoad(Bundle savedInstanceState) {
	}

	protected abstract LoadConfig getLoadConfig();

	/**
	 * Builds a new request object on each call, so a retry never reuses an earlier one.
	 */
	private void onLoadStart(Bundle savedInstanceState) {
		logger.debug("mLoadConfig.params=" + mLoadConfig.params);
		JsonObjectPostRequest request = new JsonObjectPostRequest(mLoadConfig.url, mLoadConfig.params, new LoadResponseListener());
		if(mLoadConfig.cash) {
			request.setCacheExpireTime(TimeUnit.DAYS, 30);
		}
		if(!TextUtils.isEmpty(mLoadConfig.sessionId)) {
			// Added only for a non-empty sessionId; for example "abc" sends the header
			// "msm_ticket_sessionID=abc".
			request.addHeader("Cookie", "msm_ticket_sessionID=" + mLoadConfig.sessionId);
		}
		Netroid.addRequest(request);
	}

	protected abstract void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception;

	private class LoadResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onError(NetroidError error) {
			// Timeouts and missing connections show the no-network state; any other error shows
			// the generic load-fail state.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(LoadingBaseCompatActivity.this, R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			}
			else {
				ToastUtil.toast(LoadingBaseCompatActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// onLoadFinish is expected to set its own content view, so the header is
				// re-initialised and the title re-applied to the new layout afterwards.
				onLoadFinish(mSavedInstanceState, response);
				reInitHeader();
				setTitle(mLoadConfig.title);
			}
			catch(Exception e) {
				e.printStackTrace();
				ToastUtil.toast(LoadingBaseCompatActivity.this, R.string.warn_request_fail);
				// Replaces whatever onLoadFinish had partly set up. The back button, title and
				// loading view must be looked up again because the old references belonged to the
				// previous content.
				setContentView(R.layout.activity_loading);
				//header back button
				ImageButton headeLeftIB = (ImageButton) findViewById(R.id.header_left_ib);
				headeLeftIB.setVisibility(View.VISIBLE);
				setTitle(mLoadConfig.title);
				mLoadingView = (LoadingView) findViewById(android.R.id.empty);
				mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
					public void onClick() {
						onLoadStart(mSavedInstanceState);
					}
				});
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

}
