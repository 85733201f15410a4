/*
 * Shows the current community's bulletins in two swipeable pages, one for category 0 and one for
 * category 1, and pages through them from the server. The tab radio group and the ViewPager keep
 * each other in step, and every tab change sets mCategory and starts a refresh. Each request gets
 * its own JsonResponseListener, which remembers the category it was made for and updates only that
 * page's list and loading view. The mStart offset is shared across requests: it is reset by a
 * refresh and advanced by each page of rows that arrives.
 */
package com.sydanix.icommunity.ui.homePage.manager.bulletin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Bulletin;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedAuthedActivity;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.widget.DepthPageTransformer;
import com.sydanix.icommunity.widget.adapter.BaseViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinActivity extends LoggedAuthedActivity implements
		XListView.IXListViewListener {

	private RadioGroup titleRG;
	private RadioButton pubRB;
	private RadioButton actRB;
	/**
	 * Read by every response handler to pick which page's list and loading view to update, and
	 * copied into each new listener when the request is made.
	 */
	private Integer mCategory = 0; // 0表示公告，1表示活动
	private MyAdapter adapter;
	private ViewPager contentVP;
	private BaseViewPagerAdapter bulletinPagerAdapter;
	/**
	 * The order of the views here is the pager position: index 0 is the notice page and index 1 is
	 * the notify page, matching the cases in onPageSelected.
	 */
	private List<View> viewList = new ArrayList<View>();
	private XListView noticeXLV;
	private LoadingView noticeLV;
	private View noticeV;
	private XListView notifyXLV;
	private LoadingView notifyLV;
	private View notifyV;
	/**
	 * Shown only while showWait is set, so automatic refreshes run without a blocking dialog.
	 */
	private LoadingDialog loadingDialog;
    private AlertDialog mDialog;
    private LayoutInflater mLayoutInflater;
    private Intent turnToSwitch;
    
	@Override
	protected void onLoggedAuthedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bulletin);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_bulletin);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from offset 0 on every resume. This also covers returning from another screen.
		onRefresh();
	}

	/**
	 * Both lists use the same adapter and item list, so both pages show whatever category was
	 * loaded last. Pull-to-load starts off and is turned on only when a refresh reports more rows
	 * than one page holds.
	 */
	private void initXLV() {
		adapter = new MyAdapter(this);
		noticeXLV = (XListView) noticeV.findViewById(android.R.id.list);
		noticeLV = (LoadingView) noticeV.findViewById(android.R.id.empty);
		noticeXLV.setEmptyView(noticeLV);
		noticeXLV.setPullLoadEnable(false);
		noticeXLV.setPullRefreshEnable(true);
		noticeXLV.setXListViewListener(this);
		noticeXLV.setAdapter(adapter);
		notifyXLV = (XListView) notifyV.findViewById(android.R.id.list);
		notifyLV = (LoadingView) notifyV.findViewById(android.R.id.empty);
		notifyXLV.setEmptyView(notifyLV);
		notifyXLV.setPullLoadEnable(false);
		notifyXLV.setPullRefreshEnable(true);
		notifyXLV.setXListViewListener(this);
		notifyXLV.setAdapter(adapter);

	}
	
    /**
     * Builds a confirm dialog. "现在去" opens SwitchCommunityActivity and then dismisses it, and
     * "再想想" only dismisses it.
     */
    private void initDialog() {
        mLayoutInflater = LayoutInflater.from(this);
        turnToSwitch = new Intent(this,SwitchCommunityActivity.class);
        mLayoutInflater = LayoutInflater.from(this);
        View mDialogView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
        TextView contentTV = (TextView) mDialogView.findViewById(R.id.content_tv);
        TextView cancelBtn = (TextView) mDialogView.findViewById(R.id.cancel_tv);
        cancelBtn.setText("再想想");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView confirmBtn = (TextView) mDialogView.findViewById(R.id.confirm_tv);
        confirmBtn.setText("现在去");
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(turnToSwitch);
                mDialog.dismiss();
            }
        });
        contentTV.setText("是否切换到已认证的小区?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(mDialogView);
        mDialog = builder.create();
    }
    
	private void initView() {
		setTitle("社区公告");
		loadingDialog = new LoadingDialog(this);
		contentVP = (ViewPager) this.findViewById(R.id.vp_bulletin);
		titleRG = (RadioGroup) this.findViewById(R.id.rg_bulletin);
		pubRB = (RadioButton) this.findViewById(R.id.rb_bulletin_publish);
		actRB = (RadioButton) this.findViewById(R.id.rb_bulletin_activity);
		noticeV = LayoutInflater.from(this).inflate(
				R.layout.view_bulletin_notice, null);
		notifyV = LayoutInflater.from(this).inflate(
				R.layout.view_bulletin_notify, null);
		viewList.add(noticeV);
		viewList.add(notifyV);
		bulletinPagerAdapter = new BaseViewPagerAdapter(viewList);
		contentVP.setAdapter(bulletinPagerAdapter);
		contentVP.setPageTransformer(true, new DepthPageTransformer());
		// Must run after noticeV and notifyV are inflated, because it looks up the lists and empty
		// views inside them.
		initXLV();
		contentVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					pubRB.setChecked(true);
					break;
				case 1:
					actRB.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		titleRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_bulletin_publish:
					showWait=true;
					mCategory = 0;
					onRefresh();
					// When the change came from a swipe the pager is already on this page, so this
					// call changes nothing.
					contentVP.setCurrentItem(0);
					break;
				case R.id.rb_bulletin_activity:
					showWait=true;
					mCategory = 1;
					onRefresh();
					contentVP.setCurrentItem(1);
					break;
				}
			}
		});
	}

	/**
	 * Set only by a tab change, and cleared in onFinish once the dialog is dismissed.
	 */
	private boolean showWait = false;															
	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
		Map<String, Object> params = new HashMap<String, Object>();
		// A refresh always starts from the first row, so the offset is reset before it is sent.
		mStart = 0;
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("category", mCategory);
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		JsonObjectPostRequest req = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_BULLETIN, params,
				new JsonResponseListener(true));
		Netroid.addRequest(req);
	}

	/**
	 * The cookie is Boolean.TRUE for a refresh, which replaces the list, and Boolean.FALSE for
	 * load-more, which appends to it.
	 */
	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {

		/**
		 * Copied from mCategory when the listener is constructed, so it records the tab that was
		 * selected when the request was sent.
		 */
		private final Integer category = mCategory;

		public JsonResponseListener(Object cookie) {
			super(cookie);
		}

		@Override
		public void onPreExecute() {
			if (showWait&&!isFinishing()) {
				loadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			if (showWait&&!isFinishing()) {
				loadingDialog.dismiss();
				showWait = false;
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Drops a response for a tab that is no longer selected. Because this returns before
			// the try block, stopAll is not called for that response.
			if (!category.equals(mCategory)) {
				return;
			}
			// A null cookie counts as load-more. Any cookie that is not a Boolean would throw
			// ClassCastException here.
			boolean refresh = getCookie() == null ? false : (Boolean) getCookie();

			try {
				int total = response.getInt("total");
				if (total > 0) {
					if (refresh) {
						// Pull-to-load depends on the total count. For example, a total of 20 or
						// fewer turns it off, while a total of 45 turns it on.
						if (total <= 20) {
							if (mCategory==0) {
								noticeXLV.setPullLoadEnable(false);
							}
							if (mCategory==1) {
								notifyXLV.setPullLoadEnable(false);
							}
							
						} else {
							if (mCategory==0) {
								noticeXLV.setPullLoadEnable(true);
							}
							if (mCategory==1) {
								notifyXLV.setPullLoadEnable(true);
							}
						}
						JSONArray array = response.getJSONArray("rows");
						// After a refresh the offset equals the number of rows received, for
						// example 20, and the next load-more asks for start=20.
						mStart = array.length();
						List<Bulletin> items = JsonUtil.toBeanList(array,
								Bulletin.class);
						logger.debug("===" + items.size());
						// The adapter is invalidated before its list is changed, and notified
						// again once the new rows are in place.
						adapter.notifyDataSetInvalidated();
						adapter.getItems().clear();
						adapter.getItems().addAll(items);
						adapter.notifyDataSetChanged();
					} else {
						JSONArray array = response.getJSONArray("rows");
						// Example with total 45: rows of 20 bring mStart to 40, which keeps
						// load-more on. A further 5 rows bring it to 45, and 45 >= 45 turns
						// load-more off.
						mStart = mStart + array.length();
						if (mStart >= total) {
							if (mCategory==0) {
								noticeXLV.setPullLoadEnable(false);
							}
							if (mCategory==1) {
								notifyXLV.setPullLoadEnable(false);
							}
						}
						List<Bulletin> items = JsonUtil.toBeanList(array,
								Bulletin.class);
						logger.debug("===" + items.size());
						adapter.notifyDataSetInvalidated();
						adapter.getItems().addAll(items);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A total of 0 or less empties the list and shows the empty state, but only on
					// a refresh. A load-more with no rows leaves everything as it is.
					if (refresh) {
						if (mCategory==0) {
							noticeLV.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						} else if (mCategory==1){
							notifyLV.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
						adapter.getItems().clear();
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				// Missing "total" or "rows", or rows that cannot be read, put the current
				// category's page into the load-failed state.
				e.printStackTrace();
				if (mCategory==0) {
					noticeLV.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
				if (mCategory==1) {
					notifyLV.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			}finally{
				// Both lists are stopped whichever page made the request, which ends any
				// pull-refresh or load-more animation on either of them.
				noticeXLV.stopAll();
				notifyXLV.stopAll();
			}
			logger.debug("response==" + response.toString());
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				if (mCategory==0) {
					noticeLV.setLoadingState(LoadingView.STATE_NO_NETWORK);
				}
				if (mCategory==1) {
					notifyLV.setLoadingState(LoadingView.STATE_NO_NETWORK);
				}

			} else if (error instanceof ServerError) {
				if (mCategory==0) {
					noticeLV.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
				if (mCategory==1) {
					notifyLV.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} else {
				if (mCategory==0) {
					noticeLV.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
				if (mCategory==1) {
					notifyLV.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			}
			noticeXLV.stopAll();
			notifyXLV.stopAll();
		}
	}

	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("category", mCategory);
		params.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		JsonObjectPostRequest req = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_BULLETIN, params,
				new JsonResponseListener(false));
		Netroid.addRequest(req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_REFRESH) {
			onRefresh();
		}
	}

	private static final int REQUEST_CODE_REFRESH = 1;

	/**
	 * Changes the alpha of the whole activity window through its layout attributes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;  //0.0-1.0
		getWindow().setAttributes(lp);
		}

	/**
	 * Binds Bulletin rows to item_bulletin views. The same instance backs both lists.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Bulletin> mItems;

		public MyAdapter(Context context) {
			this(context, new ArrayList<Bulletin>());
		}

		public MyAdapter(Context context, List<Bulletin> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems = items;
		}

		/**
		 * Creates an empty list if mItems is null, so callers can clear it and add to it directly.
		 * getCount and getItem use mItems without this check.
		 */
		public List<Bulletin> getItems() {
			if (mItems == null) {
				mItems = new ArrayList<Bulletin>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Bulletin getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is the id, so an id does not follow an item when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_bulletin, parent, false);
				holder = new ViewHolder();
				holder.titleTV = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.editTimeTV = (TextView) convertView
						.findViewById(R.id.edit_time_tv);
				holder.categoryIV = (ImageView) convertView.findViewById(R.id.bulletin_iv_category);
				holder.browsedTV = (TextView) convertView
						.findViewById(R.id.browsed_tv);
				holder.evaluatedTV = (TextView) convertView
						.findViewById(R.id.evaluated_tv);
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bulletin item = mItems.get(position);
			holder.titleTV.setText(item.getTitle());
			holder.editTimeTV.setText(item.getEditTime());
			// Categories 0 to 3 each get their own icon. Any other value sets no background, so a
			// recycled row keeps the icon of the item it showed before.
			if (item.getCategory() == 1) {
				holder.categoryIV.setBackgroundResource(R.mipmap.ic_announcement_goodman);
			}else if (item.getCategory() == 2) {
				holder.categoryIV.setBackgroundResource(R.mipmap.ic_announcement_criticize);
			}else if (item.getCategory() == 3) {
				holder.categoryIV.setBackgroundResource(R.mipmap.ic_announcement_find);
			}else if (item.getCategory() == 0) {
				holder.categoryIV.setBackgroundResource(R.mipmap.ic_announcement_announcement);
			}
			holder.contentTV.setText(item.getTextContent());
			// A null count is shown as "0".
			holder.browsedTV
					.setText((item.getBrowsed() == null ? "0" : item
							.getBrowsed() + ""));
			holder.evaluatedTV.setText((item.getEvaluated() == null ? "0"
					: item.getEvaluated() + ""));
			// The bulletin id is kept on the row under R.id.op_id so the shared click listener can
			// read it back from the clicked view.
			convertView.setTag(R.id.op_id, item.getBulletinId());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = (String) v.getTag(R.id.op_id);
					Intent data = new Intent(v.getContext(),BulletinDetailActivity.class);
					data.putExtra(BulletinDetailActivity.PARAM_BULLETIN_ID, id);
					// Opened for a result so that onActivityResult reloads the list when the
					// detail screen closes.
					startActivityForResult(data, REQUEST_CODE_REFRESH);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView titleTV;
			private TextView editTimeTV;
			private ImageView categoryIV;
			private TextView browsedTV;
			private TextView evaluatedTV;
			private TextView contentTV;
		}
	}
}
