/*
 * Shows the current household's repair reports in a pull-to-refresh, paged list that can be
 * filtered by a status chosen from a bubble menu under the title. onRefresh and onLoadMore post
 * the same list request with start, limit, creatorId and status. JsonResponseListener then either
 * replaces or appends the parsed Report rows, moves mStart forward and turns load-more on or off.
 * A floating add button rotates, and when the rotation ends onAnimationEnd slides the write and
 * voice buttons out or back; those buttons open the text or voice submission screens. Each
 * onResume, and each RESULT_OK from a screen started with REQUEST_CODE_REFRESH, reloads the list
 * from the first page.
 */
package com.sydanix.icommunity.ui.homePage.manager.report;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DateUtil;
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
import com.sydanix.icommunity.data.Report;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedAuthedActivity;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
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
 * 物业报修
 */
public class ReportActivity extends LoggedAuthedActivity implements
		XListView.IXListViewListener,Animation.AnimationListener {
	/**
	 * Request code for every screen launched from here; onActivityResult runs onRefresh when one
	 * of them returns RESULT_OK with this code.
	 */
	public static final int REQUEST_CODE_REFRESH = 1;

	private XListView mXListView;
	private MyAdapter mMyAdapter;
	private LoadingView mLoadingView;
	/**
	 * Only onRefresh uses this map, and it clears it before filling it; onLoadMore builds its own
	 * map.
	 */
	private ArrayMap<String,Object> params = new ArrayMap<String, Object>();
	/**
	 * It is sent by string concatenation, so a null filter goes out as the four-character text
	 * "null".
	 */
	private Integer mStatus = null;// 状态筛选, null 表示全部
	private PopupWindow mTopMenu;
	private LayoutInflater mLayoutInflater;
	/**
	 * Whether writeIV is GONE or VISIBLE is the only record of whether the add-button menu is
	 * collapsed or expanded.
	 */
	private ImageView writeIV, addIV, voiceIV;
	
	/**
	 * These Intents are built once and reused, so extras put on turnToVoice and turnToEva stay on
	 * the same object across clicks.
	 */
	private Intent turnToReport, turnToVoice, turnToEva, turnToSwitch;

	private Animation deployAnimation,undeployAnimation;
	private AlertDialog mDialog;
	
	/**
	 * These animators are rebuilt on each onAnimationEnd from the add button's current measured
	 * height.
	 */
	private ObjectAnimator objectAnimatorWrite,objectAnimatorVoice;
	private ObjectAnimator objectAnimatorWriteBack,objectAnimatorVoiceBack;

	@Override
	protected void onLoggedAuthedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_report);
		((ICApp)getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_report);
		this.showCorner();
		// Clicking the title area toggles the status menu; opening it dims the window to half
		// alpha, and the dismiss listener set in initTopMenu restores full alpha.
		this.setOnTitleLClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTopMenu.isShowing()) {
					mTopMenu.dismiss();
				} else {
					mTopMenu.showAsDropDown(
							findViewById(R.id.header_title_ll),
							-30,10);
					backgroundAlpha(0.5f);
				}
				
			}
		});
		// The inflater must be set before initTopMenu, because that method inflates the menu
		// layout with it.
		mLayoutInflater = LayoutInflater.from(this);
		this.initTopMenu();
		this.initView();
	}

	/**
	 * 构建切换小区确认对话框
	 */
	private void initDialog() {
		// The confirm button opens the community switcher and then dismisses the dialog; the
		// cancel button only dismisses it.
		turnToSwitch = new Intent(this, SwitchCommunityActivity.class);
		View dialogView = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV = (TextView) dialogView.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) dialogView.findViewById(R.id.cancel_tv);
		cancelTV.setText("再想想");
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) dialogView.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(turnToSwitch);
				mDialog.dismiss();
			}
		});
		contentTV.setText("是否切换到已认证的小区?");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(dialogView);
		mDialog = builder.create();
	}

	/**
	 * Changes the alpha of the whole activity window; it is called with 0.5 when the menu opens
	 * and with 1 when it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private class ViewHolder {
		private TextView categoryTV, contentTV, statusTV, createTimeTV, evaTV;
		/**
		 * Holds the status text colours captured when the row is inflated, so recycled rows can be
		 * reset before a status-specific colour is applied.
		 */
		private ColorStateList defaultStatusColors;
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Report> mItems;

		public MyAdapter(Context context) {
			this(context, new ArrayList<Report>());
		}

		public MyAdapter(Context context, List<Report> items) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mItems = items;
		}

		/**
		 * Replaces a null list with an empty one, so the response handler can clear and add items
		 * without a null check.
		 */
		public List<Report> getItems() {
			if (this.mItems == null) {
				this.mItems = new ArrayList<Report>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return this.mItems.size();
		}

		@Override
		public Report getItem(int position) {
			return this.mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position in the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_report,
						parent, false);
				holder = new ViewHolder();
				holder.categoryTV = (TextView) convertView
						.findViewById(R.id.category_tv);
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.content_tv);

				holder.createTimeTV = (TextView) convertView
						.findViewById(R.id.create_time_tv);
				holder.statusTV = (TextView) convertView
						.findViewById(R.id.status_tv);
				holder.defaultStatusColors = holder.statusTV.getTextColors();
				holder.evaTV = (TextView) convertView
						.findViewById(R.id.tv_report_eva);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Report rp = this.mItems.get(position);
			// Submit type 0 shows the report's category and content; any other type is shown with
			// fixed voice labels.
			if(rp.getSubmitType()==0){
				holder.categoryTV.setText(rp.getCategoryText());
				holder.contentTV.setText(rp.getContent());
			}else{
				holder.categoryTV.setText("语音");
				holder.contentTV.setText("语音消息");
			}
			
			holder.createTimeTV.setText(DateUtil.getDateText(rp
					.getCreateTime()));
			
			// The evaluate button and the status colour are reset on every bind, because a
			// recycled row may still hold the state of an earlier status-2 report.
			holder.evaTV.setVisibility(View.GONE);
			
			holder.statusTV.setText(rp.getStatusText());
			holder.statusTV.setTextColor(holder.defaultStatusColors);
			
			// Status 1 uses color_ff441b, statuses 2 and 3 use color_41be7d, and every other
			// status keeps the default colours captured in the holder.
			switch (rp.getStatus()) {
			case -1:
				break;
			case 0:
				break;
			case 1:
				holder.statusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
				break;
			case 2:
				holder.statusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				// The evaluate button appears only for status 2 and only when the user category is
				// not 1.
				if(UserInfo.getUserInfo().getUserCategory().intValue() != 1){
					holder.evaTV.setVisibility(View.VISIBLE);
					// The click reads the report from the view tag, so it acts on the report bound
					// to the row at that moment rather than a captured one.
					holder.evaTV.setTag(R.id.data, rp);
					holder.evaTV.setEnabled(true);
					holder.evaTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Report report = (Report) v.getTag(R.id.data);
							turnToEva.putExtra("eva_type", "eva_report");
							turnToEva.putExtra("eva_id", report.getReportId());
							startActivityForResult(turnToEva, REQUEST_CODE_REFRESH);
						}
					});
				}
				break;
			case 3:
				holder.statusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				break;
			default:
				break;
			}
			// Clicking a row opens ReportDetailActivity for submit type 0, or otherwise
			// VoiceDetailActivity with voiceType "report". Either screen gets reportId and is
			// started for result, so a RESULT_OK reloads the list.
			convertView.setTag(R.id.data, rp);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent rdIntent = new Intent();
					Report report = (Report) v.getTag(R.id.data);
				if(report.getSubmitType()==0){
					rdIntent.setClass(v.getContext(),
							ReportDetailActivity.class);
				}else{
					rdIntent.putExtra("voiceType", "report");
					rdIntent.setClass(v.getContext(),
							VoiceDetailActivity.class);
				}
					rdIntent.putExtra("reportId", report.getReportId());
					startActivityForResult(rdIntent, REQUEST_CODE_REFRESH);
				}
			});
			return convertView;
		}

	}

	/**
	 * 构建顶部状态筛选菜单
	 */
	private void initTopMenu() {
		BubbleLayout v = (BubbleLayout) mLayoutInflater.inflate(
				R.layout.top_menu_report_status, null);
		mTopMenu = BubblePopupHelper.create(this, v,true,false);
		mTopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		TextView allTV = (TextView) v.findViewById(R.id.all_tv);
		TextView undoTV = (TextView) v.findViewById(R.id.undo_tv);
		TextView doneTV = (TextView) v.findViewById(R.id.done_tv);
		// Each menu option dismisses the menu, sets mStatus, puts the matching status name in the
		// title and reloads from the first page.
		allTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = null;
				setTitle(R.string.status_all); // 全部
				onRefresh();
			}
		});

		undoTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 1; // 待处理
				setTitle(R.string.status_undo);
				onRefresh();
			}
		});

		doneTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 2; // 已完成
				setTitle(R.string.status_done);
				onRefresh();
			}
		});
	}

	/**
	 * 初始化加载视图
	 */
	private void initView() {
		// These are the framework's list and empty ids; setEmptyView further down shows the
		// LoadingView whenever the adapter has no rows.
		this.mXListView = (XListView) this.findViewById(android.R.id.list);
		this.mLoadingView = (LoadingView) this.findViewById(android.R.id.empty);
		this.mMyAdapter = new MyAdapter(this);

		addIV = (ImageView) this.findViewById(R.id.report_add_iv);
		writeIV = (ImageView) this.findViewById(R.id.report_write_iv);
		voiceIV = (ImageView) this.findViewById(R.id.report_voice_iv);
		turnToReport = new Intent(this, AddReportActivity.class);
		turnToVoice = new Intent(this, VoiceCommitActivity.class);
		turnToEva = new Intent(this, CommEvaActivity.class);
		writeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportActivity.this.startActivityForResult(turnToReport,
						REQUEST_CODE_REFRESH);
			}
		});
		voiceIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToVoice.putExtra("voiceType", "report");
				ReportActivity.this.startActivityForResult(turnToVoice,
						REQUEST_CODE_REFRESH);
			}
		});
		deployAnimation = AnimationUtils.loadAnimation(this,
				R.anim.btn_rotate);
		undeployAnimation = AnimationUtils.loadAnimation(this,
				R.anim.btn_rotate_un);
		deployAnimation.setAnimationListener(this);
		undeployAnimation.setAnimationListener(this);
		// The add button does nothing but show a toast while no community is selected. Otherwise
		// it plays the expand rotation when writeIV is GONE and the collapse rotation when it is
		// not; the buttons themselves move in onAnimationEnd.
		addIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())){
					ToastUtil.toast(ReportActivity.this, "您还没有选择小区");
					return;
				}
				if(writeIV.getVisibility()==View.GONE){
					addIV.startAnimation(deployAnimation);
				}else{
					addIV.startAnimation(undeployAnimation);
				}
			}
		});
		
		this.mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		
		this.mXListView.setEmptyView(this.mLoadingView);
		this.mXListView.setXListViewListener(this);
		// Load-more starts enabled, and the response handler switches it off once total shows that
		// every row has been fetched.
		this.mXListView.setPullLoadEnable(true);
		this.mXListView.setPullRefreshEnable(true);
		this.mXListView.setAdapter(this.mMyAdapter);
	}

	/**
	 * 通知刷新报修信息 , 重置mStart
	 */
	@Override
	public void onRefresh() {
		this.logger.debug("onRefresh...");

		// 请求服务器端，刷新数据
		this.params.clear();
		// Setting mStart back to 0 makes this request fetch the first page; the response then sets
		// mStart to the number of rows it received.
		this.mStart = 0;
		this.params.put("start", "" + this.mStart);
		this.params.put("limit", "" + this.mLimit);
		this.params.put("creatorId", UserInfo.getUserInfo().getCurHouseholdId());
		this.params.put("status", ""+this.mStatus);
		// 获取网络，第一参数是url,第二个是params,然后是responseListener

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_REPORT, params,
				new JsonResponseListener(true)));
	}

	@Override
	public void onLoadMore() {
		this.logger.debug("onLoadMore...");

		// 请求服务器端，加载更多数据
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the mStart left by the last response, so this request continues after the rows
		// already shown.
		params.put("start", "" + this.mStart);
		params.put("limit", "" + this.mLimit);
		params.put("creatorId", UserInfo.getUserInfo().getCurHouseholdId());
		params.put("status", ""+this.mStatus);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_LIST_REPORT, params,
				new JsonResponseListener(false)));
	}

	/**
	 * 报修列表请求的响应处理, cookie 为 true 表示刷新, false 表示加载更多
	 */
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {

		public JsonResponseListener(Object cookie) {
			super(cookie);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onSuccess(final JSONObject response) {
			// The cookie is true from onRefresh and false from onLoadMore; a null cookie is
			// treated as load-more.
			boolean isRefresh = this.getCookie() == null ? false
					: (Boolean) this.getCookie();

			try {
				ReportActivity.this.logger.debug(response);
				
				int total = response.getInt("total");
				// 当内容数量大于0个时
				if (total > 0) {
					if (isRefresh) {
						// On refresh, load-more is turned off when total is 20 or less. For
						// example, total 15 turns it off and total 35 leaves it on, and mStart
						// becomes the number of rows returned, such as 20.
						if (total <= 20) {
							ReportActivity.this.mXListView.setPullLoadEnable(false); // 表示没有更多
						} else {
							ReportActivity.this.mXListView.setPullLoadEnable(true);
						}

						JSONArray jsonArray = response.getJSONArray("rows");
						ReportActivity.this.mStart = jsonArray.length();

						List<Report> items = JsonUtil
								.toBeanList(jsonArray, Report.class);
						ReportActivity.this.logger.debug("==="+items.size());
						// Invalidates the data before replacing the list contents, then notifies
						// the change so the list is drawn again from the new rows.
						ReportActivity.this.mMyAdapter.notifyDataSetInvalidated();
						ReportActivity.this.mMyAdapter.getItems().clear();
						ReportActivity.this.mMyAdapter.getItems().addAll(items);
						ReportActivity.this.mMyAdapter.notifyDataSetChanged();
					} else {
						JSONArray jsonArray = response.getJSONArray("rows");
						// On load-more, mStart grows by the rows received. For example, with
						// mStart 20, total 35 and 15 new rows, mStart becomes 35, which is at
						// least total, so load-more is turned off.
						ReportActivity.this.mStart += jsonArray.length();
						if (ReportActivity.this.mStart >= total) {
							ReportActivity.this.mXListView.setPullLoadEnable(false); // 表示没有更多
						}
						List<Report> items = JsonUtil.toBeanList(jsonArray,
								Report.class);
						ReportActivity.this.logger.debug("===" + items.size());
						ReportActivity.this.mMyAdapter.notifyDataSetInvalidated();
						ReportActivity.this.mMyAdapter.getItems().addAll(items);
						ReportActivity.this.mMyAdapter.notifyDataSetChanged();
					}

				} else {
					// A total of 0 on refresh clears the list and shows the empty state; on
					// load-more a total of 0 leaves the list unchanged.
					if (isRefresh) {
						ReportActivity.this.mMyAdapter.getItems().clear();
						ReportActivity.this.mMyAdapter.notifyDataSetChanged();
						// 无数据
						ReportActivity.this.mLoadingView
								.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (JSONException e) {
				// A missing or malformed total or rows field shows the failure state, and the
				// LoadingView's retry click then calls onRefresh.
				e.printStackTrace();
				// 加载失败
				ReportActivity.this.mLoadingView
						.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} finally {
				// Runs on every path out of the try block, so the list's indicators are stopped
				// whether parsing succeeds or fails.
				ReportActivity.this.mXListView.stopAll();
			}
			ReportActivity.this.logger.debug("response==" + response.toString());
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onError(NetroidError error) {

			ReportActivity.this.logger.debug("error==" + error);
			// A timeout shows the check-network warning and any other error shows the
			// request-failed warning; in every case the failure state is shown and the indicators
			// are stopped.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(ReportActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(ReportActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(ReportActivity.this, R.string.warn_request_fail);
			}
			// 加载失败
			ReportActivity.this.mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			ReportActivity.this.mXListView.stopAll();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both rotation animations end here, and the direction is chosen by writeIV's visibility
		// rather than by which animation finished. When expanding, voiceIV slides from -10 to
		// -(h+20) and writeIV to -(2h+20), where h is the add button's height; for h of 100 pixels
		// those are -120 and -220.
		if(writeIV.getVisibility()==View.GONE){
		        writeIV.setVisibility(View.VISIBLE);
		        voiceIV.setVisibility(View.VISIBLE);
				objectAnimatorVoice = ObjectAnimator.ofFloat(voiceIV, "translationY", new float[] { -10,
						-addIV.getMeasuredHeight()-20 });
				objectAnimatorWrite = ObjectAnimator.ofFloat(writeIV, "translationY", new float[] { -10,
						-addIV.getMeasuredHeight()*2-20 });
				objectAnimatorVoice.setDuration(500);
				objectAnimatorWrite.setDuration(500);
				objectAnimatorWrite.start();
				objectAnimatorVoice.start();
		}else{
				objectAnimatorVoiceBack = ObjectAnimator.ofFloat(voiceIV, "translationY", new float[] { -addIV.getMeasuredHeight()-20
					 , -10 });
				// Collapsing reverses both slides, and the buttons become GONE only when the write
				// slide-back ends, so until then the menu still counts as expanded.
				objectAnimatorWriteBack = ObjectAnimator.ofFloat(writeIV, "translationY", new float[] { -addIV.getMeasuredHeight()*2-20
					, -10 });
				objectAnimatorVoiceBack.setDuration(500);
				objectAnimatorWriteBack.setDuration(500);
				objectAnimatorVoiceBack.start();
				objectAnimatorWriteBack.start();
				objectAnimatorWriteBack.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						 writeIV.setVisibility(View.GONE);
				        voiceIV.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					@Override
					public void onAnimationStart(Animator animation) {
					}
				});
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every time the screen comes to the front, including the first time it is shown, the list
		// is reloaded from the first page with the current status filter.
		this.onRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK for REQUEST_CODE_REFRESH triggers a reload; cancelled screens and other
		// request codes leave the list as it is.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_REFRESH:
				this.onRefresh();
				break;
			}
		}

	}
}
