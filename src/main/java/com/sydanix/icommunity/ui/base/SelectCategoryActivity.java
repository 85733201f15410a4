/*
 * Lets the user pick one category from a list fetched from the server and returns the choice to
 * the calling screen. The URL comes from the URI intent extra. onRefresh posts an empty parameter
 * map to it, and JsonResponseListener reads the success flag and the data array. It then either
 * fills the list through MyAdapter or switches the loading view to the empty or failed state.
 * Tapping a row sets RESULT_OK with the row's value and text under CATEGORY and CATEGORY_TEXT and
 * finishes; the back text finishes with no result set.
 */
package com.sydanix.icommunity.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.ComboBox;
import com.sydanix.icommunity.widget.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search callback starts the same reload as the first load.
 */
public class SelectCategoryActivity extends BaseActivity implements SearchView.SearchViewListener {
	/**
	 * Result extras filled from the tapped row's ComboBox.
	 */
	public static final String CATEGORY = "category";
	public static final String CATEGORY_TEXT = "categoryText";
	public static final String URI = "uri"; //url
	
	private String mUri;
	private ListView mListView;
	private LoadingView mLoadingView;
	private TextView backTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_category);
		setTitle(R.string.module_select_category);
		
		initView();
		// Loads at once; until an adapter with items is set, the list shows the loading view as
		// its empty view.
		onRefresh(null);
	}
	
	private void initView() {
		mUri = getIntent().getStringExtra(URI);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The list shows mLoadingView only while it has no items, so the states set by the
		// listener are visible only then.
		mListView.setEmptyView(mLoadingView);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh(null);
			}
		});
		
		//取消按钮
		backTV = (TextView) findViewById(R.id.tv_search_back);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onSearch(String dataSource, String inputStr) {
		onRefresh(dataSource);
	}

	@Override
	public void onSearchComplete() {
		
	}
	
	/**
	 * Each call sends a new POST with an empty parameter map; only a non-empty data array replaces
	 * the adapter.
	 */
	public void onRefresh(String category) {
		logger.debug("onRefresh...");
		Map<String, Object> params = new HashMap<String, Object>();
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(mUri, params, new JsonResponseListener());
		Netroid.addRequest(jsonObjectPostRequest);
	}

	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A false success flag is shown as an empty list rather than an error. A missing
				// success or data key makes getBoolean or getJSONArray throw JSONException, which
				// shows the fail state.
				if (response.getBoolean(LoggedLoadingBaseActivity.PARAM_SUCCESS)) {
					JSONArray array = response.getJSONArray(LoggedLoadingBaseActivity.PARAM_DATA);
					if (array.length() == 0) {
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Each element of the array becomes a ComboBox whose text is displayed and
						// whose value is returned.
						List<ComboBox> items = JsonUtil.toBeanList(array, ComboBox.class);
						MyAdapter adapter = new MyAdapter(SelectCategoryActivity.this, items);
						mListView.setAdapter(adapter);
					}
				} else {
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
			
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections show the no-network state; every other error shows the
			// load-fail state with the request-failed toast.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(SelectCategoryActivity.this, R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(SelectCategoryActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(SelectCategoryActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<ComboBox> mItems;

		public MyAdapter(Context context, List<ComboBox> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems = items;
		}

		/**
		 * Replaces a null list with an empty one; getCount and getItem read mItems directly and do
		 * not use this.
		 */
		public List<ComboBox> getItems() {
			if (mItems == null) {
				mItems = new ArrayList<ComboBox>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public ComboBox getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the holder stored under R.id.holder, so only new rows inflate
			// item_category and look up text_tv.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_category, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textTV = (TextView) convertView.findViewById(R.id.text_tv);
				convertView.setTag(R.id.holder, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.holder);
			}

			ComboBox comboBox = mItems.get(position);
			viewHolder.textTV.setText(comboBox.getText());
			// The item is stored on the row, and the click listener reads it back from the clicked
			// view. A recycled row therefore returns the item it currently shows, not one from an
			// earlier bind.
			convertView.setTag(R.id.data, comboBox);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ComboBox cb = (ComboBox) v.getTag(R.id.data);
					Intent intent = new Intent();
					intent.putExtra(CATEGORY, cb.getValue());
					intent.putExtra(CATEGORY_TEXT, cb.getText());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView textTV;
		}
	}

}
