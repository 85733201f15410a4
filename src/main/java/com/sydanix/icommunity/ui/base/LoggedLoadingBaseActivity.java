/*
 * Gates a screen behind login and then fills it from one JSON POST request. onCreate checks the
 * stored user's nickname: if it is empty, the login screen is started for a result and this
 * activity finishes; otherwise onLoggedCreate runs. onLoggedCreate calls the subclass hooks in
 * order: onPreLoad, then getLoadConfig for the title, URL, params and cache option. It then shows
 * the loading layout and sends the request through onLoadStart. The response listener hands the
 * JSON to onLoadFinish on success, or puts the loading view into a failure state whose tap resends
 * the same request.
 */
package com.sydanix.icommunity.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.login.LoginActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Subclasses must supply getLoadConfig and onLoadFinish; onPreLoad is an optional hook.
 */
public abstract class LoggedLoadingBaseActivity extends BaseActivity {
	/**
	 * Keys for the server's JSON envelope, shared with other screens such as
	 * SelectCategoryActivity, which reads PARAM_SUCCESS and PARAM_DATA.
	 */
	public static final String PARAM_SUCCESS = "success";
	public static final String PARAM_MSG = "msg";
	public static final String PARAM_DATA = "data";
	public static final String PARAM_ROWS = "rows";
	public static final String PARAM_TOTAL= "total";
	public static final String PARAM_EXTRA = "extra";
	public static final String PARAM_EXTRAS ="extras";
	public static final String ACCESS_KEY = "accessKey";
	/**
	 * Matched in onActivityResult to tell the login result apart from other results.
	 */
	public static final int REQUEST_CODE_LOGIN = 10000;
	
	private Bundle mSavedInstanceState;
	private UserInfo mUserInfo;
	
	/**
	 * Set in onLoggedCreate and read by onLoadStart and both listener callbacks, so it must be set
	 * before any request is sent.
	 */
	private LoadConfig mLoadConfig;
	/**
	 * Reassigned when the success path fails and the loading layout is inflated again, so later
	 * callbacks use the view that is currently shown.
	 */
	protected LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.debug("登录验证拦截");
		
		mUserInfo = UserInfo.getUserInfo();
		// Kept for onPreLoad, onLoadStart and onLoadFinish.
		mSavedInstanceState = savedInstanceState;
		// TextUtils.isEmpty treats a null nickname as empty, so both null and "" count as not
		// logged in.
		if (TextUtils.isEmpty(mUserInfo.getNickname())) {
			logger.debug("用户未登录");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
			finish();
		} else {
			logger.debug("用户已登录");
			onLoggedCreate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored; any login result other than RESULT_OK
		// closes this screen instead of leaving it without content.
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				logger.debug("登录成功");
				onLoggedCreate();
			} else {
				finish();
			}
		}
	}

	/**
	 * onPreLoad runs before setContentView and getLoadConfig, so a subclass can prepare state that
	 * getLoadConfig then reads.
	 */
	private void onLoggedCreate() {
		onPreLoad(mSavedInstanceState);

		setContentView(R.layout.activity_loading);
		mLoadConfig = getLoadConfig();
		setTitle(mLoadConfig.title);

		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// A tap on the failed state resends the request with the same config and saved state.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onLoadStart(mSavedInstanceState);
			}
		});

		onLoadStart(mSavedInstanceState);
	}
	
	private void onLoadStart(Bundle savedInstanceState) {
		logger.debug("mLoadConfig.params=" + mLoadConfig.params);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(mLoadConfig.url, mLoadConfig.params, new LoadResponseListener());
		// cash=true sets a 30-day expiry and takes precedence over cashDays. Otherwise a positive
		// cashDays, such as 7, sets that many days. Zero or a negative value leaves the request's
		// default caching.
		if (mLoadConfig.cash) {
			jsonObjectPostRequest.setCacheExpireTime(TimeUnit.DAYS, 30);
		} else if (mLoadConfig.cashDays > 0) {
			jsonObjectPostRequest.setCacheExpireTime(TimeUnit.DAYS, mLoadConfig.cashDays);
		}
		Netroid.addRequest(jsonObjectPostRequest);
	}
	
	protected void onPreLoad(Bundle savedInstanceState) {
	}

	protected abstract LoadConfig getLoadConfig();

	protected abstract void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) throws Exception;

	/**
	 * Inner class, so it is created inside the subclass; the outer class reads its private fields
	 * directly. Each constructor leaves the cache option it does not take at its default of false
	 * or 0.
	 */
	public class LoadConfig {
		private String title;
		private String url;
		private Map<String, ?> params;
		private boolean cash = false;
		private int cashDays = 0;

		public LoadConfig(String title, String url, Map<String, ?> params) {
			this.title = title;
			this.url = url;
			this.params = params;
		}

		public LoadConfig(String title, String url, Map<String, ?> params, boolean cash) {
			this.title = title;
			this.url = url;
			this.params = params;
			this.cash = cash;
		}

		public LoadConfig(String title, String url, Map<String, ?> params, int cashDays) {
			this.title = title;
			this.url = url;
			this.params = params;
			this.cashDays = cashDays;
		}
	}
	
	private class LoadResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts and lost connections show the no-network state; server errors and every
			// other error show the load-fail state with the same toast.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(LoggedLoadingBaseActivity.this, R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(LoggedLoadingBaseActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(LoggedLoadingBaseActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				onLoadFinish(mSavedInstanceState, response);
				// Header and title are applied again after onLoadFinish, so they still show if it
				// set its own content view.
				reInitHeader();
				setTitle(mLoadConfig.title);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(LoggedLoadingBaseActivity.this, R.string.warn_request_fail);
				setContentView(R.layout.activity_loading);
				setTitle(mLoadConfig.title);
				mLoadingView = (LoadingView) findViewById(android.R.id.empty);
				mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
					@Override
					public void onClick() {
						onLoadStart(mSavedInstanceState);
					}
				});
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

	}
}
