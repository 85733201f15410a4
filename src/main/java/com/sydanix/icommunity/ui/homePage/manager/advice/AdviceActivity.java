/*
 * Shows the current household's advice entries in a pull-to-refresh, paged list, filtered by a
 * status picked from a bubble menu under the title. onRefresh and onLoadMore post the same list
 * request. They differ only in resetting the offset and in the cookie passed to
 * JsonResponseListener, which then replaces or appends rows in MyAdapter and toggles pull-to-load.
 * The offset mStart and the filter mStatus are shared between the request builders and the
 * response handler. A floating add button rotates and, when the rotation ends, slides the write
 * and voice buttons out or back; those buttons and the evaluation link open screens whose OK
 * result triggers a new refresh.
 */
package com.sydanix.icommunity.ui.homePage.manager.advice;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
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
import com.sydanix.corelib.widget.xlistview.XListView.IXListViewListener;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Advice;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.base.LoggedAuthedActivity;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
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
 * @ClassName: AdviceActivity
 * @Description: 咨询列表
 */
public class AdviceActivity extends LoggedAuthedActivity implements IXListViewListener, AnimationListener {

	/**
	 * Request code shared by the add, voice and evaluation screens; onActivityResult reloads the
	 * list when any of them returns RESULT_OK with it.
	 */
	public static final int REQUEST_CODE_REFRESH = 1;

	private LayoutInflater mLayoutInflater;
	private PopupWindow mTopMenu;
	private Intent turnToSwitch;

	private XListView mXListView;
	private LoadingView mLoadingView;
	private MyAdapter mMyAdapter;
	private AlertDialog mDialog;

	// add advice,start voice commit
	private Intent turnToAdvice, turnToVoice;

	// switch advice,start eva
	private Intent turnToEva;

	/**
	 * Status filter sent with each list request: null for all, 1 or 2 as set by the top menu.
	 * While it is null, string concatenation sends the text "null".
	 */
	private Integer mStatus;

	/**
	 * writeIV's visibility doubles as the expanded or collapsed state of the floating buttons; the
	 * add click and onAnimationEnd both branch on it.
	 */
	private ImageView addIV, writeIV, voiceIV;
	private Animation deployAnimation, undeployAnimation;
	private ObjectAnimator objectAnimatorVoice, objectAnimatorWrite, objectAnimatorVoiceBack, objectAnimatorWriteBack;

	@Override
	protected void onLoggedAuthedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_advice);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_advice);
		showCorner();

		// A title tap toggles the status menu; showing it also dims the window, and the menu's
		// dismiss listener restores full opacity.
		setOnTitleLClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTopMenu.isShowing()) {
					mTopMenu.dismiss();
				} else {
					View pView = findViewById(R.id.header_title_ll);
					// Offsets are in pixels, shifting the bubble 40 left and 10 down from the
					// title block.
					mTopMenu.showAsDropDown(pView, -40, 10);
					backgroundAlpha(0.5f);
				}
			}
		});

		// The inflater must exist before initTopMenu and initDialog inflate their layouts, so this
		// assignment has to stay above those calls.
		mLayoutInflater = LayoutInflater.from(this);
		initTopMenu();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here reloads page one whenever the screen returns to the foreground, not only
		// on first show.
		onRefresh();
	}

	/**
	 * @Descrpition: 初始化dialog
	 */
	private void initDialog() {
		// Builds a cancelable confirm dialog without showing it; confirming opens community
		// switching and dismisses, while cancelling only dismisses.
		turnToSwitch = new Intent(this, SwitchCommunityActivity.class);
		View v = mLayoutInflater.inflate(R.layout.dialog_dufault, null);
		TextView contentTV = (TextView) v.findViewById(R.id.content_tv);
		TextView cancelTV = (TextView) v.findViewById(R.id.cancel_tv);
		cancelTV.setText("再想想");
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView confirmTV = (TextView) v.findViewById(R.id.confirm_tv);
		confirmTV.setText("现在去");
		confirmTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(turnToSwitch);
				mDialog.dismiss();
			}
		});
		contentTV.setText("是否切换到已认证的小区?");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(v);
		mDialog = builder.create();
	}

	/**
	 * @Description: 初始化消息状态菜单
	 */
	private void initTopMenu() {
		// Each of the menu's three entries dismisses it, sets mStatus and the title, then reloads
		// from offset zero.
		BubbleLayout root = (BubbleLayout) mLayoutInflater.inflate(R.layout.top_menu_advice_status, null);
		mTopMenu = BubblePopupHelper.create(this, root, true, false);
		mTopMenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		TextView allTV = (TextView) root.findViewById(R.id.all_tv);
		TextView undoTV = (TextView) root.findViewById(R.id.undo_tv);
		TextView doneTV = (TextView) root.findViewById(R.id.done_tv);

		allTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				// null means no filter; see mStatus for how it is sent.
				mStatus = null;
				setTitle(R.string.status_all);
				onRefresh();
			}
		});
		undoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 1;
				setTitle(R.string.status_undo);
				onRefresh();
			}
		});
		doneTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopMenu.dismiss();
				mStatus = 2;
				setTitle(R.string.status_done);
				onRefresh();
			}
		});
	}

	/**
	 * @Description: 初始化View
	 */
	private void initView() {
		// Using android.R.id.empty makes the loading view the list's empty view, so its state
		// messages show only while the adapter has no rows.
		mXListView = (XListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);

		mMyAdapter = new MyAdapter(this);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mXListView.setEmptyView(mLoadingView);
		mXListView.setXListViewListener(this);
		// Pull-to-load starts enabled and is then set on each response from the reported total.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mMyAdapter);
		addIV = (ImageView) findViewById(R.id.advice_add_iv);
		writeIV = (ImageView) findViewById(R.id.advice_write_iv);
		voiceIV = (ImageView) findViewById(R.id.advice_voice_iv);
		turnToAdvice = new Intent(this, AddAdviceActivity.class);
		turnToVoice = new Intent(this, VoiceCommitActivity.class);
		turnToEva = new Intent(this, CommEvaActivity.class);

		writeIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning with RESULT_OK refreshes the list through onActivityResult.
				startActivityForResult(turnToAdvice, REQUEST_CODE_REFRESH);
			}
		});
		voiceIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same Intent is reused, so this extra is simply rewritten on each tap.
				turnToVoice.putExtra("voiceType", "advice");
				startActivityForResult(turnToVoice, REQUEST_CODE_REFRESH);
			}
		});

		// 载入动画
		deployAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_rotate);
		undeployAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_rotate_un);
		// 动画结束后展开或收起按钮
		deployAnimation.setAnimationListener(this);
		undeployAnimation.setAnimationListener(this);
		addIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a current community the buttons never expand.
				if (TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())) {
					ToastUtil.toast(AdviceActivity.this, "您还没有选择小区");
					return;
				}
				// GONE means collapsed, so the tap plays the deploy rotation; otherwise it plays
				// the undeploy rotation.
				if (writeIV.getVisibility() == View.GONE) {
					addIV.startAnimation(deployAnimation);
				} else {
					addIV.startAnimation(undeployAnimation);
				}
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * @see com.sydanix.corelib.widget.xlistview.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		logger.debug("onRefresh...");
		Map<String, String> params = new HashMap<String, String>();
		// Resetting the offset makes this request fetch the first page, and the response replaces
		// all rows.
		mStart = 0;
		params.put("start", mStart + "");
		params.put("limit", mLimit + "");
		params.put("creatorId", UserInfo.getUserInfo().getCurHouseholdId());
		params.put("status", mStatus + "");
		// Cookie true marks the response as a refresh for onSuccess.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_ADVICE, params, new JsonResponseListener(true)));
	}

	/*
	 * (non-Javadoc)
	 * @see com.sydanix.corelib.widget.xlistview.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		logger.debug("onLoadMore...");
		Map<String, String> params = new HashMap<String, String>();
		// Continues from mStart, the count of rows already loaded.
		params.put("start", mStart + "");
		params.put("limit", mLimit + "");
		params.put("creatorId", UserInfo.getUserInfo().getCurHouseholdId());
		params.put("status", mStatus + "");
		// Cookie false makes onSuccess append rows rather than replace them.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_ADVICE, params, new JsonResponseListener(false)));
	}

	/**
	 * Handles list responses; the cookie given at construction tells a refresh from a load-more.
	 */
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		public JsonResponseListener(Object cookie) {
			super(cookie);
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// Timeout and no-connection errors show the no-network state; every other error shows
			// load failure.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				ToastUtil.toast(AdviceActivity.this, R.string.warn_check_network);
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(AdviceActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} else {
				ToastUtil.toast(AdviceActivity.this, R.string.warn_request_fail);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
			// Ends the pull header and footer animations whichever error occurred.
			mXListView.stopAll();
		}

		@Override
		public void onSuccess(JSONObject response) {
			// A null cookie counts as a load-more.
			Boolean isRefresh = (getCookie() != null ? (Boolean) getCookie() : false);
			try {
				int total = response.getInt("total");

				if (total > 0) {
					if (isRefresh) {
						// A first page whose total is 20 or less needs no further loading; the
						// threshold is the fixed value 20.
						if (total <= 20) {
							mXListView.setPullLoadEnable(false);
						} else {
							mXListView.setPullLoadEnable(true);
						}

						JSONArray jArr = response.getJSONArray("rows");

						// Example: a total of 35 with 20 rows returned sets mStart to 20 and
						// leaves pull-to-load on.
						mStart = jArr.length();
						List<Advice> data = JsonUtil.toBeanList(jArr, Advice.class);

						logger.debug("===" + data.size());

						mMyAdapter.notifyDataSetInvalidated();
						mMyAdapter.getItems().clear();
						mMyAdapter.getItems().addAll(data);
						mMyAdapter.notifyDataSetChanged();
					} else {
						JSONArray jArr = response.getJSONArray("rows");
						// Continuing the example, a second page of 15 rows brings mStart to 35,
						// which reaches the total and turns pull-to-load off.
						mStart = mStart + jArr.length();
						if (mStart >= total) {
							mXListView.setPullLoadEnable(false);
						}
						List<Advice> data = JsonUtil.toBeanList(jArr, Advice.class);

						logger.debug("===" + data.size());

						mMyAdapter.notifyDataSetInvalidated();
						mMyAdapter.getItems().addAll(data);
						mMyAdapter.notifyDataSetChanged();

					}
				} else {
					// A zero total on refresh empties the list and shows the empty state; on
					// load-more the rows are left as they are.
					if (isRefresh) {
						mMyAdapter.getItems().clear();
						mMyAdapter.notifyDataSetChanged();
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing total or rows key, or a value of the wrong type, lands here; finally
				// still stops the list's pull animations.
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} finally {
				mXListView.stopAll();
			}
			logger.debug("response==" + response.toString());
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onFinish() {
		}

	}

	/**
	 * Backs the list with a mutable List<Advice> that the response handler clears and fills
	 * through getItems.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Advice> mItems;

		public MyAdapter(Context context) {
			this(context, new ArrayList<Advice>());
		}

		public MyAdapter(Context context, List<Advice> items) {
			super();
			mLayoutInflater = LayoutInflater.from(context);
			mItems = items;
		}

		/**
		 * Recreates the list if it is null, so callers can always clear or add to the result.
		 */
		public List<Advice> getItems() {
			if (mItems == null) {
				mItems = new ArrayList<Advice>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Advice getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every per-item field is set on each bind; the evaluation link
			// is hidden first so a reused row from a finished item does not keep it visible.
			final ViewHolder vh;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_advice, parent, false);
				vh = new ViewHolder();
				vh.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
				vh.createTimeTV = (TextView) convertView.findViewById(R.id.create_time_tv);
				vh.statusTV = (TextView) convertView.findViewById(R.id.status_tv);
				vh.categoryTV = (TextView) convertView.findViewById(R.id.category_tv);
				vh.evaTV = (TextView) convertView.findViewById(R.id.tv_advice_eva);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Advice advice = mItems.get(position);

			// submitType 0 shows the advice's own category and text; any other value is shown as a
			// voice entry with fixed labels.
			if (advice.getSubmitType() == 0) {// 文本
				if (advice.getCategory() == 0) {
					vh.categoryTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_suggest_t02), null, null, null);
				} else if (advice.getCategory() == 1) {
					vh.categoryTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_suggest_t01), null, null, null);
				}
				vh.categoryTV.setText(advice.getCategoryText());

				vh.contentTV.setText(advice.getContent());
			} else {// 语音
				vh.categoryTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_suggest_t01), null, null, null);
				vh.categoryTV.setText("语音");
				vh.contentTV.setText("语音消息");
			}

			vh.createTimeTV.setText(DateUtil.getDateText(advice.getCreateTime()));

			// 先隐藏评价按钮
			vh.evaTV.setVisibility(View.GONE);

			// Statuses 1 and 2 use distinct colours, and 3 reuses the colour of 2.
			vh.statusTV.setText(advice.getStatusText());
			switch (advice.getStatus()) {
			case 1:
				vh.statusTV.setTextColor(getResources().getColor(R.color.color_ff441b));
				break;
			case 2:
				vh.statusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				// 已完成且用户类别不为1时,显示评价按钮
				if (UserInfo.getUserInfo().getUserCategory() != 1) {
					vh.evaTV.setVisibility(View.VISIBLE);
					// The item is stored on the view so the listener reads the row's current
					// advice at click time rather than one from an earlier bind.
					vh.evaTV.setTag(R.id.data, advice);
					vh.evaTV.setEnabled(true);
					vh.evaTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Advice mAdvice = (Advice) v.getTag(R.id.data);
							// turnToEva is one shared Intent, so these extras overwrite those from
							// the previous tap.
							turnToEva.putExtra("eva_type", "eva_advice");
							turnToEva.putExtra("eva_id", mAdvice.getAdviceId());
							startActivityForResult(turnToEva, REQUEST_CODE_REFRESH);
						}

					});
				}
				break;
			case 3:
				vh.statusTV.setTextColor(getResources().getColor(R.color.color_41be7d));
				break;
			default:
			}

			// This uses the same tag pattern as the evaluation link: the click handler reads the
			// advice bound most recently to this row.
			convertView.setTag(R.id.data, advice);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Advice advice = (Advice) v.getTag(R.id.data);
					Intent intent = new Intent();
					// Text entries open AdviceDetailActivity; others open VoiceDetailActivity with
					// voiceType set to advice. Both receive adviceId.
					if (advice.getSubmitType() == 0) {
						intent.setClass(v.getContext(), AdviceDetailActivity.class);
					} else {
						intent.putExtra("voiceType", "advice");
						intent.setClass(v.getContext(), VoiceDetailActivity.class);
					}
					intent.putExtra("adviceId", advice.getAdviceId());
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's views in the row tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		private class ViewHolder {
			private TextView categoryTV;
			private TextView contentTV;
			private TextView createTimeTV;
			private TextView statusTV;
			private TextView evaTV;
		}
	}

	/**
	 * Runs after either rotation ends, then expands or collapses the write and voice buttons.
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {
		// 设置按钮的可见性
		if (writeIV.getVisibility() == View.GONE) {
			writeIV.setVisibility(View.VISIBLE);
			voiceIV.setVisibility(View.VISIBLE);
			// Example: with addIV 60 px tall, voice moves from -10 to -80 and write from -10 to
			// -140, stacking them above the add button.
			objectAnimatorVoice = ObjectAnimator.ofFloat(voiceIV, "translationY", -10, -addIV.getMeasuredHeight() - 20);
			objectAnimatorWrite = ObjectAnimator.ofFloat(writeIV, "translationY", -10, -addIV.getMeasuredHeight() * 2 - 20);
			objectAnimatorVoice.setDuration(500);
			objectAnimatorWrite.setDuration(500);
			objectAnimatorWrite.start();
			objectAnimatorVoice.start();

		} else {
			// Collapsing runs the same distances in reverse, back to -10.
			objectAnimatorVoiceBack = ObjectAnimator.ofFloat(voiceIV, "translationY", -addIV.getMeasuredHeight() - 20, -10);
			objectAnimatorWriteBack = ObjectAnimator.ofFloat(writeIV, "translationY", -addIV.getMeasuredHeight() * 2 - 20, -10);
			objectAnimatorVoiceBack.setDuration(500);
			objectAnimatorWriteBack.setDuration(500);
			objectAnimatorVoiceBack.start();
			objectAnimatorWriteBack.start();
			// The buttons are hidden only after the slide-back finishes so the return stays
			// visible; hiding them also restores the collapsed state that the add click reads.
			objectAnimatorWriteBack.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					writeIV.setVisibility(View.GONE);
					voiceIV.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});

		}

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only once both expand and collapse have run at least once, since Write and Voice
		// come from the expand branch and WriteBack from the collapse branch.
		if (objectAnimatorWriteBack != null && objectAnimatorWriteBack != null && objectAnimatorWrite != null && objectAnimatorVoice != null) {
			objectAnimatorVoiceBack.cancel();
			objectAnimatorWriteBack.cancel();
			objectAnimatorWrite.cancel();
			objectAnimatorVoice.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, leaves the list unchanged.
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE_REFRESH) {
				onRefresh();
			}
		}
	}

	/**
	 * Sets the alpha of the whole window; it is called with 0.5 while the status menu shows and
	 * with 1 when the menu closes.
	 */
	public void backgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
