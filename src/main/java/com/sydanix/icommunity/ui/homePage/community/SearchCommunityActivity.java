/*
 * Searches communities in a city by name and lists the matches, returning the chosen one to the
 * caller when started in switch mode. initView reads the city and action extras and wires the back
 * and search buttons. search posts the city and typed name, and the listener puts a new adapter on
 * the ListView for each non-empty result. Tapping a row passes its Community to doAction. For
 * SWITCH_COMMUNITY, doAction returns the Community as a RESULT_OK result and finishes;
 * SELECT_COMMUNITY does nothing.
 */
package com.sydanix.icommunity.ui.homePage.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Community;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCommunityActivity extends BaseActivity {
	
	/**
	 * ACTION is the extra key whose value is SWITCH_COMMUNITY or SELECT_COMMUNITY. CITY serves as
	 * both the extra key and the request parameter name; COMMUNITY keys the returned result.
	 */
	public static final String ACTION		= "ACTION";
	public static final int SWITCH_COMMUNITY= 1;
	public static final int SELECT_COMMUNITY= 2;
	public static final String CITY			= "city";
	public static final String COMMUNITY	= "community";
	
	private String mCity;
	// 操作类型
	private int mAction					= -1;
	
	private ListView searchCommunityLV;
	private ImageView backIV;
	private EditText searchET;
	private Button searchBTN;
	private LoadingView searchLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ICApp)getApplicationContext()).allAct.add(this);
		setContentView(R.layout.activity_search_community);
		initView();
	}

	private void initView() {
		mCity					= getIntent().getStringExtra(CITY);
		// Defaults to -1 when the extra is missing; no case in doAction matches it, so taps then
		// do nothing.
		mAction					= getIntent().getIntExtra(ACTION, -1);
		
		searchCommunityLV		= (ListView)findViewById(R.id.search_community_list);
		searchLoadingView		= (LoadingView)findViewById(android.R.id.empty);
		// Set before any search so that the empty view, shown while the list has no adapter or no
		// items, starts in the empty state.
		searchLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
		searchCommunityLV.setEmptyView(searchLoadingView);
		
		backIV					= (ImageView)findViewById(R.id.back_iv);
		searchET				= (EditText)findViewById(R.id.search_et);
		searchBTN				= (Button)findViewById(R.id.search_btn);
		
		backIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchCommunityActivity.this.finish();
			}
		});
		
		// A search runs only on a button press, and the text is sent as typed, including when it
		// is empty.
		searchBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}
	
	/**
	 * 搜索
	 */
	private void search() {
		Map<String, Object> params		= new HashMap<String, Object>();
		params.put(CITY, mCity);
		params.put("communityName", searchET.getText().toString());
		// The request is asynchronous; results arrive in the listener below.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_SEARCH_COMMUNITY, params, new SearchCommunityJsonResponseListener()));
	}
	
	private void doAction(Community community) {
		Intent intent		= null;
		// Any other value, including the -1 default, falls through without effect.
		switch (mAction) {
		case SearchCommunityActivity.SWITCH_COMMUNITY:
			intent			= new Intent();
			intent.putExtra(COMMUNITY, community);
			// The caller gets RESULT_OK with the Community under the "community" key.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case SearchCommunityActivity.SELECT_COMMUNITY:
			break;
		}
	}
	
	/**
	 * 监听：搜索小区
	 *
	 */
	private class SearchCommunityJsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A response whose success flag is false is shown as a load failure rather than as
				// an empty result.
				if (response.getBoolean("success")) {
					JSONArray jsonArray			= response.getJSONArray("data");
					// An empty result detaches any adapter from an earlier search so the empty view
					// is shown.
					if (jsonArray.length() == 0) {
						searchCommunityLV.setAdapter(null);
						searchLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Each search builds a fresh adapter, replacing the rows of the previous
						// one.
						ArrayList<Community> list					= JsonUtil.toBeanList(jsonArray, Community.class);
						SearchCommunityAdapter adapter				= new SearchCommunityAdapter(SearchCommunityActivity.this, list);
						searchCommunityLV.setAdapter(adapter);
					}
				} else {
					searchLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (JSONException e) {
				// Malformed JSON is treated the same as a failed request.
				searchLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Errors only show a toast and leave the list and empty view as they were. ServerError
			// and other errors get the same message.
			logger.debug("error=="+error);
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(SearchCommunityActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SearchCommunityActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(SearchCommunityActivity.this, R.string.warn_request_fail);
			}
		}
		
		/**
		 * Intentionally empty; all state changes happen in onSuccess.
		 */
		@Override
		public void onFinish() {
			
		}
	}
	
	/**
	 * 小区列表适配器
	 */
	private class SearchCommunityAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<Community> mItems;
		
		public SearchCommunityAdapter(Context context, List<Community> items) {
			this.mLayoutInflater		= LayoutInflater.from(context);
			this.mItems					= items;
		}
		
		/**
		 * Creates an empty list lazily when none was given; getCount and getItem read mItems
		 * directly instead.
		 */
		public List<Community> getItems() {
			if (mItems == null) {
				mItems	= new ArrayList<Community>();
			}
			return mItems;
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Community getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder				= null;
			// A new row view is inflated and its holder stored under R.id.holder only once;
			// recycled rows reuse the cached holder.
			if (convertView == null) {
				convertView					= mLayoutInflater.inflate(R.layout.item_search_community, parent, false);
				holder						= new ViewHolder();
				holder.communityNameTV		= (TextView)convertView.findViewById(R.id.community_name_tv);
				holder.communityAddressTV	= (TextView)convertView.findViewById(R.id.community_address_tv);
				convertView.setTag(R.id.holder, holder);
			} else {
				holder						= (ViewHolder)convertView.getTag(R.id.holder);
			}
			Community community			= mItems.get(position);
			holder.communityNameTV.setText(community.getName());
			holder.communityAddressTV.setText(getString(R.string.community_address, community.getAddress()));
			// The row's current Community is stored on the view, so a tap reports the item the
			// view is bound to now, even after recycling.
			convertView.setTag(R.id.data, community);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doAction((Community)v.getTag(R.id.data));
				}
			});
			return convertView;
		}
		
		/**
		 * Caches the two text views so that rebinding a recycled row skips findViewById.
		 */
		private class ViewHolder {
			private TextView communityNameTV;
			private TextView communityAddressTV;
		}
	}

}
