/*
 * Shows a paged, pull-to-refresh list of neighbourhood interaction posts for the current
 * community, filtered by one of three category radio buttons, and lets the user post a quick
 * comment on one item. getData posts the paging offset, limit, community, user and category to the
 * list endpoint. One NetResponseListener class handles both list and comment responses, and its
 * type flag tells them apart. The fields isRefresh, mStart and showWait are shared between the
 * request side and the listener, so each is set before a request is queued and read again when the
 * response arrives. EventBus events trigger a reload or open the quick-comment box.
 */
package com.sydanix.icommunity.ui.homePage.neighbours;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.FastCommentEvent;
import com.sydanix.icommunity.data.Interaction;
import com.sydanix.icommunity.data.RefreshEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.widget.adapter.InteractionAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeighbourActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, XListView.IXListViewListener {
	private TextView backTV; // 返回键
	private RelativeLayout fastRL, fastCommentRL;
	private EditText fastCommentET;
	private ImageView addIV;
	private InputMethodManager imm; // 弹出键盘
	private LoadingDialog loadingDialog;
	private LoadingView mLoadingView;
	private XListView mNeighboursXV;
	/**
	 * The adapter is built over this instance in onFinish, so the list is only cleared and
	 * appended in place and is never reassigned.
	 */
	private List<Interaction> list = new ArrayList<Interaction>();
	/**
	 * showWait makes the next request show the blocking LoadingDialog, and onFinish resets it.
	 * isRefresh tells the list response whether to replace the list or append to it, and it is
	 * read when the response arrives, not when the request is sent.
	 */
	private boolean showWait = false, isRefresh = true;
	private JSONArray currentArray;
	private InteractionAdapter interactionAdapter;
	private RadioButton secondRB, housesRB, outRB;
	private ArrayMap<String, Object> interParams = new ArrayMap<String, Object>();

	protected final String PARAM_START = "start";
	protected final String PARAM_LIMIT = "limit";
	protected final int DEFAULT_START = 0;
	protected final int DEFAULT_LIMIT = 20;

	protected int mLimit = DEFAULT_LIMIT;
	/**
	 * Offset of the next page. onRefresh resets it to 0, and each non-empty list response advances
	 * it by its row count, e.g. 20 after the first full page and 40 after the second.
	 */
	protected int mStart = DEFAULT_START;
	private int currentLength;

	/**
	 * Request kinds passed to NetResponseListener so that a single listener class can branch
	 * between list and comment responses.
	 */
	private final int LIST_TYPE = 0;
	private final int COMMENT_TYPE = 1;
	private Intent turnToAdd = new Intent();
	private Intent turnToSwitch = new Intent();
	private int category = 0; // 分类,与单选按钮对应

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbours);
		// The onEventMainThread methods below only receive events while this registration holds;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		initView();
		// Loads the first page at the default offset; onResume also refreshes from offset 0 each
		// time the activity comes to the foreground.
		getData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void getData() {
		// Params
		interParams.clear();
		// start and limit are sent as strings while category goes as an int. The shared map is
		// cleared first so that no key from a previous call is carried over.
		interParams.put(PARAM_START, "" + mStart);
		interParams.put(PARAM_LIMIT, "" + mLimit);
		interParams.put("communityId", UserInfo.getUserInfo().getCurCommunityId());
		interParams.put("userId", UserInfo.getUserInfo().getUserId());
		interParams.put("category", category);
		// Post
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_INTERACTION, interParams, new NetResponseListener(LIST_TYPE)));
	}

	private void initView() {
		backTV = (TextView) findViewById(R.id.tv_back);
		backTV.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// Tapping the failure view retries as a full refresh from offset 0.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		// 评论弹出框
		fastRL = (RelativeLayout) findViewById(R.id.rl_fast_comment);
		fastRL.setOnClickListener(this);
		fastCommentRL = (RelativeLayout) findViewById(R.id.rl_comment_fast);
		fastCommentET = (EditText) findViewById(R.id.et_comment_fast);
		// 发布信息按钮
		addIV = (ImageView) findViewById(R.id.iv_neib_add);
		addIV.setOnClickListener(this);
		fastCommentRL.setOnClickListener(this);
		// Both intents are built once and reused on every tap of the add button.
		turnToAdd.setClass(this, InteractionAddActivity.class);
		turnToSwitch.setClass(this, SwitchCommunityActivity.class);

		mNeighboursXV = (XListView) findViewById(R.id.xv_neighbours);
		// The LoadingView doubles as the list's empty view, so its loading, empty, failure and
		// no-network states show whenever the list has no rows.
		mNeighboursXV.setEmptyView(mLoadingView);
		mNeighboursXV.setPullLoadEnable(true);
		mNeighboursXV.setPullRefreshEnable(true);
		mNeighboursXV.setXListViewListener(this);
		secondRB = (RadioButton) findViewById(R.id.rb_neibour_sechand);
		secondRB.setOnCheckedChangeListener(this);
		housesRB = (RadioButton) findViewById(R.id.rb_neibour_houses);
		housesRB.setOnCheckedChangeListener(this);
		outRB = (RadioButton) findViewById(R.id.rb_neibour_out);
		outRB.setOnCheckedChangeListener(this);
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_neib_add:
			// Without a current community id the user is sent to pick a community instead of
			// opening the publish screen.
			if (TextUtils.isEmpty(UserInfo.getUserInfo().getCurCommunityId())) {
				startActivity(turnToSwitch);
			} else {
				startActivity(turnToAdd);
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		// Tapping the overlay around the comment box closes it without sending.
		case R.id.rl_fast_comment:
			v.setVisibility(View.GONE);
			break;
		// Send button of the quick comment box. Its target Interaction is the tag stored by the
		// FastCommentEvent handler, so the box must have been opened by that event first.
		case R.id.rl_comment_fast:
			// Blank or whitespace-only input is not sent; the field takes focus and shakes
			// instead.
			if (TextUtils.isEmpty(fastCommentET.getText().toString().trim())) {
				Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
				fastCommentET.requestFocus();
				fastCommentET.startAnimation(shakeAnim);
			} else {
				// 调用快捷评论接口
				doComment(fastCommentET.getText().toString().trim(), (Interaction) v.getTag(R.id.data));
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// A refresh restarts paging at offset 0, and the listener clears the list when the
		// response arrives.
		mStart = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps mStart, so the request asks for the page after the rows already shown.
		isRefresh = false;
		getData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Unchecks all three buttons and then rechecks the tapped one so that only one
			// category stays selected. The unchecking calls reach this listener with isChecked
			// false and are ignored.
			setFalse();
			buttonView.setChecked(true);
			// rb_neibour_sechand maps to category 0, rb_neibour_houses to 1 and rb_neibour_out to
			// 2. Each change shows the loading dialog and reloads from the first page.
			switch (buttonView.getId()) {
			case R.id.rb_neibour_houses:
				category = 1;
				showWait = true;
				onRefresh();
				break;
			case R.id.rb_neibour_out:
				category = 2;
				showWait = true;
				onRefresh();
				break;
			case R.id.rb_neibour_sechand:
				category = 0;
				showWait = true;
				onRefresh();
				break;
			}
		}
	}

	/**
	 * Asks this screen to reload from the first page.
	 */
	public void onEventMainThread(RefreshEvent event) {
		onRefresh();
	}

	public void onEventMainThread(FastCommentEvent event) {
		fastRL.setVisibility(View.VISIBLE);
		fastCommentET.requestFocus();
		// 自动弹出键盘代码
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(fastCommentET, 0);
		// Stores the target Interaction on the send button so that onClick can read it back when
		// the comment is sent.
		fastCommentRL.setTag(R.id.data, event.getInteraction());
	}

	// 快捷回复处理
	private ArrayMap<String, Object> commentParams = new ArrayMap<String, Object>();

	private void doComment(String comment, Interaction interaction) {
		showWait = true;
		// 需要参数：refId(相遇ID)、userId(回评用户[当前登录用户ID]),replyUserId(被评用户ID),parentId(回评ID),content(回评内容）
		// Params
		commentParams.clear();
		commentParams.put("refId", interaction.getInfoId());
		commentParams.put("userId", UserInfo.getUserInfo().getUserId());
		// replyUserId is the interaction's author, so the comment is addressed to the poster.
		commentParams.put("replyUserId", interaction.getUserId());
		commentParams.put("parentId", null);
		commentParams.put("content", comment);
		// Post
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COMMENT, commentParams, new NetResponseListener(COMMENT_TYPE)));
	}

	/** 默认状态 */
	private void setFalse() {
		secondRB.setChecked(false);
		housesRB.setChecked(false);
		outRB.setChecked(false);
	}

	private class NetResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Either LIST_TYPE or COMMENT_TYPE, fixed at construction.
		 */
		private int Type;

		public NetResponseListener(int type) {
			this.Type = type;
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (Type == LIST_TYPE) {
					if (isRefresh) {
						list.clear();
						// A refresh replaces the list and restarts the offset, so the rows below
						// are counted from 0 again.
						mStart = DEFAULT_START;
					}
					currentLength = response.getJSONArray("rows").length();
					currentArray = response.getJSONArray("rows");
					if (currentLength > 0) {
						// Example with total 45: pages of 20, 20 and 5 rows give mStart and list
						// size 20, 40 and 45. Load-more stays on after the first two pages and
						// turns off when size reaches 45. A first page of only 12 rows turns it
						// off at once, since 12 is below DEFAULT_LIMIT.
						mStart += currentLength;
						list.addAll(JsonUtil.toBeanList(currentArray, Interaction.class));
						if (list.size() < DEFAULT_LIMIT || list.size() >= response.getInt("total")) {
							// 数据全部加载完毕
							mNeighboursXV.setPullLoadEnable(false);
						} else {
							// 显示加载更多
							mNeighboursXV.setPullLoadEnable(true);
						}
					} else {
						// 当返回List值为空的时候，说明数据已经加在完毕
						if (response.getInt("total") == 0) {
							// An empty page with a non-zero total leaves the list and the
							// load-more state as they were; only a total of 0 switches the empty
							// view to its empty state.
							mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
					}
				} else if (Type == COMMENT_TYPE) {
					// The server's msg is shown whether or not the comment succeeded. Only on
					// success is the input cleared and the box closed, so a failed comment keeps
					// its text for another try.
					ToastUtil.toast(NeighbourActivity.this, response.getString("msg"));
					if (response.getBoolean("success")) {
						fastCommentET.setText(null);
						fastRL.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing rows, total, msg or success key lands here and shows the failure
				// state, for comment responses as well as list responses.
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Timeouts and lost connections show the no-network state, and every other error shows
			// the failure state. Both apply to comment requests as well.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
			} else {
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Only requests started with showWait set get the dialog; plain refreshes and
			// load-more rely on the list's own pull indicators.
			if (showWait) {
				loadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (showWait) {
				loadingDialog.dismiss();
				// Reset here so that the next request, such as an onResume refresh, runs without
				// the dialog unless something sets the flag again.
				showWait = false;
			}
			// The adapter is set once and then notified after every request, comment requests
			// included. stopAll then ends whichever pull animation is running.
			if (interactionAdapter == null) {
				interactionAdapter = new InteractionAdapter(NeighbourActivity.this, list);
				mNeighboursXV.setAdapter(interactionAdapter);
			} else {
				interactionAdapter.notifyDataSetChanged();
			}
			// 加载完数据调用stopAll来通知刷新与加载完毕
			mNeighboursXV.stopAll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so that StatService times this page under the same
		// label.
		StatService.onPageEnd(this, "NeighboursFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground reloads the list from offset 0, replacing any pages
		// loaded so far.
		onRefresh();
		StatService.onPageStart(this, "NeighboursFragment");
	}
}
