/*
 * Lets the user remove communities from their list. It loads the same community list as
 * CommunityActivity, and tapping a row stores that Community in mCommunity and opens a
 * confirmation dialog. Confirming posts the household id and ref id to the delete endpoint.
 * DeleteJsonResponseListener then closes the dialog, shows a progress dialog while the request
 * runs, toasts the server message and reloads the list on success. The header confirm button
 * returns RESULT_OK to the caller. mCommunity is shared between the row click and deleteCommunity,
 * so confirm can only act on a row that was tapped first.
 */
package com.sydanix.icommunity.ui.mine.community;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Community;
import com.sydanix.icommunity.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移除我的小区
 */
public class DeleteCommunityActivity extends BaseActivity {
	
	/** 刷新 */
	private static final int REQUEST_CODE_REFRESH = 1;
	
	private ListView mListView;
	private LoadingView mLoadingView;
	/**
	 * Progress dialog shown while a delete request is in flight.
	 */
	private LoadingDialog mLoadingDialog;
	
	private LayoutInflater mLayoutInflater;
	private UserInfo mUserInfo;
	/** 小区 */
	private Community mCommunity;
	/**
	 * Built once in initView and reused for every row; its confirm button deletes whatever
	 * mCommunity holds at that moment.
	 */
	private AlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_community);
		
		((ICApp) getApplicationContext()).allAct.add(this);
		
		initHeader();
		initView();
		
		// Runs after initView, which sets mUserInfo and the list views that the request and its
		// reply use.
		onrefresh();
	}
	
	private void initHeader() {
		setTitle(R.string.module_community);
		setOnHeaderRightTextClickListener(R.string.confirm, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK; CommunityActivity reloads on its request code anyway, so the
				// list there picks up any deletions made here.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		mLayoutInflater = LayoutInflater.from(this);
		mUserInfo = UserInfo.getUserInfo();
		
		mListView = (ListView) findViewById(R.id.my_community_list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The LoadingView shows whenever the list adapter is null or empty, and hides once rows
		// exist.
		mListView.setEmptyView(mLoadingView);
		
		
		// Tapping the failure state sends the list request again.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onrefresh();
			}
		});
		
		// Inflated without a parent because AlertDialog.Builder attaches it as the dialog's
		// content view.
		View dialogView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV = (TextView) dialogView.findViewById(R.id.content_tv);
        contentTV.setText(R.string.warning_delete);
        TextView cancelTV = (TextView) dialogView.findViewById(R.id.cancel_tv);
        TextView confirmTV = (TextView) dialogView.findViewById(R.id.confirm_tv);
        
        cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mDialog is assigned at the end of initView, before any click can reach this
				// listener.
				mDialog.dismiss();
			}
		});
        
        confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is not closed here; DeleteJsonResponseListener.onPreExecute dismisses
				// it when the request starts.
				deleteCommunity();
			}
		});
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancelable, so back or a tap outside closes the dialog, like the cancel text does.
		builder.setCancelable(true);
		builder.setView(dialogView);
		mDialog = builder.create();
	}
	
	/**
	 * 刷新
	 */
	public void onrefresh() {
		logger.debug("onRefresh...");
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Same request as CommunityActivity's list, so both screens show the same rows.
		params.put("userId", mUserInfo.getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_MY_COMMUNITY, params, new JsonResponseListener()));
		
	}
	
	private void deleteCommunity() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both ids come from the row tapped last, since mCommunity is set only in the row click
		// listener.
		params.put("householdId", mCommunity.getHouseholdId());
		params.put("refId", mCommunity.getRefId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_MY_COMMUNITY, params, new DeleteJsonResponseListener()));
	}
	
	private class DeleteJsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			// Closing the confirmation first keeps it from sitting under the progress dialog.
			mDialog.dismiss();
			
			// Shows the progress dialog only if it is not already up, so a second delete started
			// before the first finishes does not show it twice.
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
				mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
			}
		}
		
		@Override
		public void onSuccess(JSONObject data) {
			try {
				// The server's msg is toasted whether or not success is true. Only success
				// triggers a reload, which rebuilds the adapter so the removed row disappears;
				// missing keys only print the exception.
				boolean success = data.getBoolean("success");
				String msg = data.getString("msg");
				
				ToastUtil.toast(DeleteCommunityActivity.this, msg);
				
				if (success) {
					onrefresh();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// Timeouts get the network warning; server errors and every other error get the
			// request-failed toast. The list and its loading state are left unchanged.
			if (error instanceof TimeoutError) {
				//超时
				ToastUtil.toast(DeleteCommunityActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(DeleteCommunityActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(DeleteCommunityActivity.this, R.string.warn_request_fail);
			}
		}
		
		@Override
		public void onFinish() {
			// Closes the progress dialog opened in onPreExecute.
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Binds rows like the list screen's adapter, but with item_delete_community rows. It shows the
	 * name without the door number, and a row click selects the row for deletion instead of
	 * opening details.
	 */
	private class MyCommunityAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<Community> mItems;
		
		/**
		 * 构造方法
		 * @param context Context
		 * @param items List<T>
		 */
		public MyCommunityAdapter(Context context , List<Community> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems =  items;
		}
		
		/**
		 * 获取mItems
		 * @return List<T>
		 */
		public List<Community> getItems() {
			if (mItems == null) {
				mItems = new ArrayList<Community>();
			}
			
			return mItems;
		}
		
		@Override
		public int getCount() {
			return this.mItems.size();
		}
		
		@Override
		public Community getItem(int position) {
			return mItems.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder cached under R.id.holder; only new rows are
			// inflated and looked up.
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_delete_community, parent, false);
				
				holder = new ViewHolder();
				holder.communityNameTV = (TextView) convertView.findViewById(R.id.community_name_tv);
				holder.communityAddressTV = (TextView) convertView.findViewById(R.id.community_address_tv);
				holder.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
				
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			
			Community community = mItems.get(position);
			holder.communityNameTV.setText(community.getName());
			holder.communityAddressTV.setText(getString(R.string.community_address, community.getAddress()));
			
			// Each of the three known auth states sets the label and the left drawable;
			// unauthenticated and failed share one icon.
			if (community.getAuthStatus() == UserInfo.STATUS_UNAUTH) {
				holder.statusTV.setText(R.string.status_unauth);
				holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert), null, null, null);
			} else if (community.getAuthStatus() == UserInfo.STATUS_AUTH_SUCCESS) {
				holder.statusTV.setText(R.string.status_auth_success);
				holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert_success), null, null, null);
			} else if (community.getAuthStatus() == UserInfo.STATUS_AUTH_FAIL) {
				holder.statusTV.setText(R.string.status_auth_fail);
				holder.statusTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_addr_cert), null, null, null);
			}
			
			// The whole Community bean is stored on the row under R.id.data, so the click reads
			// the bean for the row's current position, even after recycling.
			convertView.setTag(R.id.data, community);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The choice is stored before the dialog is shown, so the dialog's confirm
					// deletes this row.
					mCommunity = (Community) v.getTag(R.id.data);
					mDialog.show();
					
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder {
			private TextView communityNameTV;
			private TextView communityAddressTV;
			private TextView statusTV;
	    }
	}
	
	/**
	 * Handles the list reply like CommunityActivity does: each success replaces the adapter, and
	 * missing keys or wrong types show the failed state.
	 */
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject data) {
			try {
				boolean success = data.getBoolean("success");
				if (success) {
					JSONArray communities = data.getJSONArray("data");
					List<Community> items = JsonUtil.toBeanList(communities, Community.class);
					MyCommunityAdapter adapter = new MyCommunityAdapter(DeleteCommunityActivity.this, items);
					mListView.setAdapter(adapter);
					// Zero rows means the empty view is showing, so its state is set to empty, for
					// example after the last community is deleted and the list reloads.
					if (items.isEmpty()) {
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					// A reply with success false clears the list so the empty view shows its empty
					// state.
					mListView.setAdapter(null);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// Timeouts and missing connections get the network warning and the no-network state;
			// all other errors get the request-failed toast and the failed state.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				//超时或无网络
				ToastUtil.toast(DeleteCommunityActivity.this, R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(DeleteCommunityActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(DeleteCommunityActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			
		}
	}
}
