/*
 * Shows the current household's repair requests in a list with pull-to-refresh and
 * pull-to-load-more, filtered by status, and lets the user start a new personal or public request
 * by text or voice. A bubble menu under the title sets mStatus and calls onRefresh. onRefresh and
 * onLoadMore post the same list request; they differ only in whether the start offset is reset and
 * in the Boolean cookie handed to JsonResponseListener. That listener uses the cookie to replace
 * or append the rows held by MyAdapter, and it turns load-more off once the offset reaches the
 * server's total. Returning from a child screen with RESULT_OK triggers a refresh, and onResume
 * refreshes as well.
 */
package com.sydanix.icommunity.ui.homePage.manager.repair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.sydanix.corelib.widget.bubblelayout.BubbleLayout;
import com.sydanix.corelib.widget.bubblelayout.BubblePopupHelper;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Repair;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedAuthedActivity;
import com.sydanix.icommunity.ui.homePage.manager.advice.CommEvaActivity;
import com.sydanix.icommunity.ui.homePage.voice.VoiceCommitActivity;
import com.sydanix.icommunity.ui.homePage.voice.VoiceDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要报修
 */
public class RepairActivity extends LoggedAuthedActivity implements
		XListView.IXListViewListener {
	/**
	 * Extra key for the chosen category, which is 1 for the personal row and 0 for the public row,
	 * passed to both add screens.
	 */
	public static final String REPAIR_CATEGORY = "repair_category";// 报修类别
	/**
	 * Request code for every screen started from here; onActivityResult reloads the list only for
	 * RESULT_OK with this code.
	 */
	public static final int REQUEST_CODE_REFRESH = 1;
	/**
	 * Null means no filter, but it is concatenated into the request, so the text "null" is sent as
	 * the status.
	 */
	private Integer mStatus;// 状态 全部(空) 待处理(1) 处理中(2) 已处理(3) 已评价(4)
	private PopupWindow mTopMenu;
	private LayoutInflater mLayoutInflater;
	private XListView mXListView;
	private MyAdapter mMyAdapter;
	private LoadingView mLoadingView;
	private AlertDialog mInputTypeDialog;
	/**
	 * Set to 1 or 0 just before the input dialog is shown, and read when one of the dialog's
	 * options is clicked.
	 */
	private Integer mCategory;//个人报修，公共报修区分
	/**
	 * Both intents are built once; initView sets their target classes, and the category extra is
	 * overwritten before each launch.
	 */
	private Intent turnToCategoryAdd = new Intent();//文字录入意图
	private Intent turnToVoiceAdd = new Intent();//语音录入意图

	private RelativeLayout personRL,publicRL;//个人报修、公共报修

	@Override
	protected void onLoggedAuthedCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_repair);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_repair);
		showCorner();

		// The title toggles the status menu; opening it dims the window to half opacity, and the
		// menu's dismiss listener restores it.
		setOnTitleLClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTopMenu.isShowing()) {
					mTopMenu.dismiss();
				} else {
					mTopMenu.showAsDropDown(
							findViewById(R.id.header_title_ll), -70, 10);
					backgroundAlpha(.5f);
				}
			}
		});

		mLayoutInflater = LayoutInflater.from(this);
		// Must run before the title can be clicked, because the title listener dereferences
		// mTopMenu.
		initTopMenu();// 显示顶头菜单

		initView();
		// Builds mInputTypeDialog, which the personal and public rows created in initView show on
		// click.
		initSelDialog();
	}

	//录入方式选择对话框
	private void initSelDialog() {
		// Each option copies mCategory into its intent, starts the screen for a result and closes
		// the dialog; mInputTypeDialog is only read at click time, so it can be assigned after the
		// listeners are attached.
		View dialogView = mLayoutInflater.inflate(R.layout.dialog_input_type, null);
		LinearLayout textLL = (LinearLayout) dialogView.findViewById(R.id.text_ll);//文字录入
		LinearLayout voiceLL = (LinearLayout) dialogView.findViewById(R.id.voice_ll);//语音录入
		textLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToCategoryAdd.putExtra(REPAIR_CATEGORY,mCategory);
				startActivityForResult(turnToCategoryAdd, REQUEST_CODE_REFRESH);
				mInputTypeDialog.dismiss();
			}
		});

		voiceLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				turnToVoiceAdd.putExtra(REPAIR_CATEGORY,mCategory);
				turnToVoiceAdd.putExtra("voiceType","repair");//语音类别
				startActivityForResult(turnToVoiceAdd, REQUEST_CODE_REFRESH);
				mInputTypeDialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(dialogView);
		mInputTypeDialog = builder.create();

	}

	private void initTopMenu() {
		BubbleLayout bl = (BubbleLayout) mLayoutInflater.inflate(
				R.layout.top_menu_repair_status, null);
		mTopMenu = BubblePopupHelper.create(this, bl, true, false);
		mTopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		TextView allTV, undoTV, doingTV, doneTV, evaluatedTV;
		allTV = (TextView) bl.findViewById(R.id.all_tv);
		undoTV = (TextView) bl.findViewById(R.id.undo_tv);
		doingTV = (TextView) bl.findViewById(R.id.doing_tv);
		doneTV = (TextView) bl.findViewById(R.id.done_tv);
		evaluatedTV = (TextView) bl.findViewById(R.id.evaluated_tv);

		// Each status entry closes the menu, stores its code in mStatus, retitles the screen and
		// reloads from offset 0; "all" clears the filter by setting null.
		allTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = null;
				setTitle(R.string.status_all);
				onRefresh();

			}
		});
		undoTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 1;
				setTitle(R.string.status_undo);
				onRefresh();

			}
		});
		doingTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 2;
				setTitle(R.string.status_doing);
				onRefresh();
			}
		});
		doneTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 3;
				setTitle(R.string.status_done);
				onRefresh();

			}
		});
		evaluatedTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 4;
				setTitle(R.string.status_evaluated);
				onRefresh();
			}
		});
	}

	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		// The list and the loading view use the framework's list and empty ids; the loading view
		// stands in for an empty list, and tapping it in the failed state retries through
		// onRefresh.
		mXListView = (XListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mMyAdapter = new MyAdapter(this);
		mLoadingView
				.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
					@Override
					public void onClick() {
						onRefresh();
					}
				});
		mXListView.setEmptyView(mLoadingView);
		mXListView.setXListViewListener(this);

		// 设置加载和刷新是否可用
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);

		mXListView.setAdapter(mMyAdapter);

		turnToCategoryAdd.setClass(RepairActivity.this,AddRepairActivity.class);
		turnToVoiceAdd.setClass(RepairActivity.this, VoiceCommitActivity.class);

		personRL = (RelativeLayout)findViewById(R.id.rl_repair_person);
		personRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both rows require a selected community; without one, a toast is shown and no
				// dialog opens.
				if (TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())) {
					ToastUtil.toast(RepairActivity.this, "您还没有选择小区");
				}else {
					// Personal request.
					mCategory = 1;
					mInputTypeDialog.show();
				}
			}
		});
		publicRL = (RelativeLayout)findViewById(R.id.rl_repair_public);
		publicRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())) {
					ToastUtil.toast(RepairActivity.this, "您还没有选择小区");
				}else {
					// Public request.
					mCategory = 0;
					mInputTypeDialog.show();
				}

			}
		});
	}

	@Override
	public void onRefresh() {
		Map<String, String> params = new HashMap<String, String>();
		// A refresh always restarts at offset 0; the matching response replaces the adapter
		// contents and sets the offset to the number of rows received.
		mStart = 0;
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("creatorId", UserInfo.getUserInfo().getCurHouseholdId());

		// For example, mStatus 3 sends "3", and a null mStatus sends "null".
		params.put("status", mStatus + "");
		// The cookie true marks this response as a refresh, so it replaces the rows instead of
		// appending.
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_REPAIR, params,
				new JsonResponseListener(true)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page whenever the screen comes to the front, so coming back from any
		// child screen refreshes even without RESULT_OK.
		onRefresh();
	}
	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		Map<String, String> params = new HashMap<String, String>();
		// Continues from the offset left by the previous response without resetting it, and passes
		// false so the rows are appended.
		params.put("start", "" + mStart);
		params.put("limit", "" + mLimit);
		params.put("creatorId", UserInfo.getUserInfo().getCurHouseholdId());

		params.put("status", mStatus + "");
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_REPAIR, params,
				new JsonResponseListener(false)));

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with REQUEST_CODE_REFRESH triggers a refresh here.
		if(RESULT_OK == resultCode){
			if(requestCode == REQUEST_CODE_REFRESH){
				onRefresh();
			}
		}
	}
	/**
	 * Handles list responses for both refresh and load-more; the constructor's cookie is the
	 * Boolean refresh flag.
	 */
	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {

		public JsonResponseListener(Object cookie) {
			super(cookie);
		}

		@Override
		public void onSuccess(JSONObject response) {
			// A missing cookie counts as load-more.
			boolean isRefresh = (getCookie() == null) ? false
					: (Boolean) getCookie();
			try {
				// If "total" or "rows" is absent, getInt or getJSONArray throws JSONException,
				// which the catch turns into the load-fail state.
				int total = response.getInt("total");
				if (total > 0) {
					if (isRefresh) {
						// Example: a refresh reporting total 18 disables load-more, while total 35
						// keeps it on for the remaining rows.
						if (total <= 20) {
							mXListView.setPullLoadEnable(false);//总数超过20个开启再次获取数据权限
						} else {
							mXListView.setPullLoadEnable(true);
						}
						JSONArray array = response.getJSONArray("rows");// 获取数据
						// 更新页码
						mStart = array.length();
						List<Repair> mList = JsonUtil.toBeanList(array,
								Repair.class);
						logger.debug("===" + mList.size());
						// The view is invalidated before the list is cleared and refilled, and the
						// shared notifyDataSetChanged below redraws it with the new rows.
						mMyAdapter.notifyDataSetInvalidated();// 刷新界面
						// 更新列表
						mMyAdapter.getItems().clear();
						mMyAdapter.getItems().addAll(mList);

					} else {
						JSONArray array = response.getJSONArray("rows");// 获取数据
						// 更新页码
						mStart += array.length();
						if (mStart >= total) {
							mXListView.setPullLoadEnable(false);//没有更多数据
						}
						List<Repair> mList = JsonUtil.toBeanList(array,
								Repair.class);
						logger.debug("===" + mList.size());
						mMyAdapter.notifyDataSetInvalidated();
						mMyAdapter.getItems().addAll(mList);

					}
					mMyAdapter.notifyDataSetChanged();
				} else {
					if(isRefresh){

						mMyAdapter.getItems().clear();
						mMyAdapter.notifyDataSetChanged();
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} finally {
				// Runs on success, on an empty result and on a parse failure alike, so the pull
				// header and footer always stop.
				mXListView.stopAll();
			}

			logger.debug("response==" + response.toString());
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);

			// Timeouts and lost connections show the no-network state; server errors and any other
			// errors show the load-fail state, each with a toast.
			if (error instanceof TimeoutError
					|| error instanceof NoConnectionError) {
				ToastUtil.toast(RepairActivity.this,
						R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(RepairActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(RepairActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
			// Stops the pull indicators after every kind of error as well.
			mXListView.stopAll();
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onPreExecute() {
		}
	}

	/**
	 * Holds the rows shown by the list; the response listener replaces or extends getItems() and
	 * then notifies the list.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<Repair> mItems;
		private LayoutInflater mLayoutInflater;

	public MyAdapter(Context context) {
			this(context, new ArrayList<Repair>());
		}
	public MyAdapter(Context context,

							 List<Repair> items) {
		mLayoutInflater = LayoutInflater.from(context);
		mItems = items;

	}
		/**
		 * Creates the list lazily when it is null, so callers can clear it or add to it without
		 * checks.
		 */
		public List<Repair> getItems() {
			if (mItems == null) {
				mItems = new ArrayList<Repair>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Repair getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; a new row caches its text views in a ViewHolder stored as the
			// view's tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_repair,parent, false);
				holder = new ViewHolder();
				holder.categoryTV = (TextView) convertView
						.findViewById(R.id.category_tv);
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.createTimeTV = (TextView) convertView
						.findViewById(R.id.create_time_tv);
				holder.statusTV = (TextView) convertView
						.findViewById(R.id.status_tv);
				holder.evaTV = (TextView) convertView
						.findViewById(R.id.evaluate_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Repair item = mItems.get(position);
			// Clears the icon first because a recycled row may still carry the previous item's
			// icon.
			holder.categoryTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			// Submit type 0 is a text request, shown with category, item name, content and an icon
			// for category 0 or 1; any other submit type is shown as a voice message.
			if (item.getSubmitType() == 0){
				holder.categoryTV.setText(item.getCategoryText() + "·"
						+ item.getItemName());
				holder.contentTV.setText(item.getContent());
				if (item.getCategory()!=null){
					if (item.getCategory() == 0){
						holder.categoryTV
								.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
										R.mipmap.ic_repair_tpublic),null,null,null);
					}else if (item.getCategory() == 1){
						holder.categoryTV
								.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
										R.mipmap.ic_repair_tperson),null,null,null);
					}
				}
			}else {
				holder.categoryTV.setText(item.getCategoryText() + "·"
						+ "语音");
				holder.contentTV.setText("语音消息");
			}

			holder.createTimeTV.setText(item.getCreateTime());
			// Hidden by default because a recycled row may have shown the button for an earlier
			// item.
			holder.evaTV.setVisibility(View.GONE);// 默认评价隐藏
			holder.statusTV.setText(item.getStatusText());
			// Statuses 1 and 2 share one colour and 3 and 4 share another; any other value keeps
			// whatever colour the row already had.
			switch (item.getStatus()) {
			case 1:
				holder.statusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
				break;
			case 2:
				holder.statusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
				break;
			case 3:
				holder.statusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				// 判断是否提供评价
				if (UserInfo.getUserInfo().getUserCategory().intValue() != 1){
					holder.evaTV.setVisibility(View.VISIBLE);
					// The item is kept in the tag so the listener reads the row's current item
					// rather than one captured earlier.
					holder.evaTV.setTag(R.id.data, item);
					holder.evaTV.setEnabled(true);//可用
					holder.evaTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Repair item = (Repair) v.getTag(R.id.data);
							Intent intent = new Intent(v.getContext(),
									CommEvaActivity.class);
							intent.putExtra("eva_type",
									"eva_repair");
							intent.putExtra("eva_id",
									item.getRepairId());
							startActivityForResult(intent, REQUEST_CODE_REFRESH);
						}
					});
				}
				break;
			case 4:
				holder.statusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				break;
			}
			// The same tag pattern serves the row click: text requests open RepairDetailActivity
			// and voice requests open VoiceDetailActivity, both with the repair id and
			// REQUEST_CODE_REFRESH.
			convertView.setTag(R.id.data, item);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Repair item = (Repair) v.getTag(R.id.data);
					if (item.getSubmitType() == 0){
						intent.setClass(v.getContext(),
								RepairDetailActivity.class);
					}else {
						intent.putExtra("voiceType","repair");
						intent.setClass(v.getContext(),
								VoiceDetailActivity.class);
					}
					intent.putExtra("repairId",
							item.getRepairId());
					startActivityForResult(intent, REQUEST_CODE_REFRESH);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView categoryTV, contentTV, createTimeTV, evaTV,
					statusTV;

		}
	}
	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float alpha) {
		// The status menu passes 0.5 to dim the window while it is open and 1 on dismiss to
		// restore it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

}
