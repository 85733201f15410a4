/*
 * Shows the signed-in user's communities. On creation it posts the user id to the community-list
 * endpoint. When the JSON reply arrives, JsonResponseListener builds a MyCommunityAdapter from the
 * "data" array and hands it to the ListView. The LoadingView is the list's empty view, so it stays
 * visible until an adapter with rows is set, and the listener switches it between empty, failed
 * and no-network states. The header delete action, the add button and each row click all open
 * another screen with REQUEST_CODE_REFRESH, and onActivityResult reloads the list whenever that
 * code comes back.
 */
package com.sydanix.icommunity.ui.mine.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Community;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的小区
 */
public class CommunityActivity extends LoggedActivity {
	
	/** 刷新 */
	private static final int REQUEST_CODE_REFRESH = 1;
	
	private Button addBtn;
	private ListView mListView;	
	private LoadingView mLoadingView;
	
	/**
	 * Read once in initView and used by every onrefresh call, so initView must run before the
	 * first refresh.
	 */
	private UserInfo mUserInfo;
	
	@Override
	protected void onLoggedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_community);
		
		((ICApp) getApplicationContext()).allAct.add(this);
		
		initHeader();
		initView();
		
		// Placed after initView because the request reads mUserInfo and the reply needs mListView
		// and mLoadingView, all assigned there.
		onrefresh();
	}
	
	private void initHeader() {
		setTitle(R.string.module_community);
		// The right header text opens the delete screen; coming back from it reloads this list
		// through onActivityResult.
		setOnHeaderRightTextClickListener(R.string.btn_delete, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), DeleteCommunityActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REFRESH);
				
			}
		});
	}
	
	private void initView() {
		mUserInfo = UserInfo.getUserInfo();
		
		mListView = (ListView) findViewById(R.id.my_community_list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// With the LoadingView as empty view, ListView shows it whenever the adapter is null or
		// has no rows and hides it once rows exist.
		mListView.setEmptyView(mLoadingView);
		
		addBtn = (Button) findViewById(R.id.add_btn);
		
		
		// Tapping the failure state sends the same list request again.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onrefresh();
			}
		});
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AddCommunityActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REFRESH);
				
			}
		});
	}
	
	/**
	 * 刷新
	 */
	public void onrefresh() {
		logger.debug("onRefresh...");
		
		// Only the user id is sent. The reply is handled later by JsonResponseListener, which
		// replaces the whole adapter rather than updating the old one.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", mUserInfo.getUserId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_MY_COMMUNITY, params, new JsonResponseListener()));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The resultCode is not checked, so any screen started with this code triggers a reload on
		// return, even when it was backed out of.
		if (requestCode == REQUEST_CODE_REFRESH) {
			onrefresh();
		}
	}
	
	/**
	 * Binds Community beans to item_my_community rows over the list it was given; a new instance
	 * is made for each successful reload.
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
			// Turns a null list into an empty one on demand, so callers of getItems always get a
			// list.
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
			// The position doubles as the row id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A fresh row is inflated and its three TextViews are cached in a
			// ViewHolder under the R.id.holder tag, and a reused row reads that holder back
			// instead of searching the view tree again.
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_my_community, parent, false);
				
				holder = new ViewHolder();
				holder.communityNameTV = (TextView) convertView.findViewById(R.id.community_name_tv);
				holder.communityAddressTV = (TextView) convertView.findViewById(R.id.community_address_tv);
				holder.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
				
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			
			Community community = mItems.get(position);
			// Name and door number are joined with one space, so name "A" and door "101" show as
			// "A 101".
			holder.communityNameTV.setText(community.getName() + " " + community.getDoorNumber());
			holder.communityAddressTV.setText(getString(R.string.community_address, community.getAddress()));
			
			// Each of the three known auth states sets both the label and the left drawable;
			// unauthenticated and failed share one icon, and success has its own.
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
			
			// The household id is stored on the row itself, so the click listener reads the id of
			// whichever item the row currently shows, and this stays right after the row is
			// recycled for another position.
			convertView.setTag(R.id.op_id, community.getHouseholdId());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String householdId = (String) v.getTag(R.id.op_id);
					Intent intent = new Intent(v.getContext(), CommunityDetailActivity.class);
					intent.putExtra(CommunityDetailActivity.HOUSEHOLD_ID, householdId);
					// Started for result so that coming back from the detail screen reloads the
					// list.
					startActivityForResult(intent, REQUEST_CODE_REFRESH);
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
	
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject data) {
			try {
				// getBoolean and getJSONArray throw JSONException when a key is missing or has the
				// wrong type, which lands in the catch and shows the failed state.
				boolean success = data.getBoolean("success");
				if (success) {
					JSONArray communities = data.getJSONArray("data");
					List<Community> items = JsonUtil.toBeanList(communities, Community.class);
					MyCommunityAdapter adapter = new MyCommunityAdapter(CommunityActivity.this, items);
					mListView.setAdapter(adapter);
					// With zero rows the ListView shows the empty view, so its state is set to
					// empty; with rows the empty view is hidden and its state is left as it was.
					if (items.isEmpty()) {
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					// A reply with success false clears the list, so the empty view reappears in
					// its empty state.
					mListView.setAdapter(null);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// Timeouts and missing connections get the network warning and the no-network state;
			// server errors and all other errors get the request-failed toast and the failed
			// state.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				//超时或无网络
				ToastUtil.toast(CommunityActivity.this, R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(CommunityActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(CommunityActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onFinish() {
			
		}
	}
}
