/*
 * Shows a paged list of comments on one bulletin, whose id comes from the launching intent, and
 * lets the user post a new comment. Pull-to-refresh, load-more and a tap on the failed-load view
 * all send a list request, and a successful comment post triggers a fresh reload from the start.
 * Every request is built in the one shared params map and is answered by a NetResponseListener
 * whose type string picks between comment and list handling. The reply target is read from
 * InteractionDetailActivity's static parent and reply ids, and EventBus messages can focus the
 * input or force a reload.
 */
package com.sydanix.icommunity.ui.homePage.manager.bulletin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.EtFocusEvent;
import com.sydanix.icommunity.data.Evaluation;
import com.sydanix.icommunity.data.NeiDetailRefreshEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.neighbours.InteractionDetailActivity;
import com.sydanix.icommunity.widget.adapter.NeighbourEvaListAdapter;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinEvaluateActivity extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Passed to the adapter so it renders rows in bulletin mode.
     */
    public static final int EVA_LIST_TYPE_BULLETIN = 1;
    private final String TYPE_COMMENT = "comment";
    private final String TYPE_LIST = "list";

    private XListView mXListView;
    private NeighbourEvaListAdapter evaListAdapter;
    private List<Evaluation> evaList = new ArrayList<Evaluation>();
    private LoadingDialog loadingDialog;
    /**
     * The list loading dialog shows only while this is true. The first list request clears it on
     * finish, so later pull-to-refresh and load-more calls run without the dialog. A successful
     * comment post sets it again.
     */
    private boolean showWait = true;
    private LoadingView mLoadingView;
    private String mBulletinId;
    public static final String BULLETIN_ID = "bulletinId";
    private RelativeLayout doCommentRL;
    private EditText commentET;
    private InputMethodManager imm;
    private JSONArray currentArray;
    private int currentLength;
    /**
     * Time of the last comment that passed the click filter; it drives the three-second throttle.
     */
    private long lastCommentTime;

    /**
     * Each request builder clears and refills this map, so keys from one request never carry into
     * the next one built.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin_evaluate);
        ((ICApp) getApplicationContext()).allAct.add(BulletinEvaluateActivity.this);
        // Paired with the unregister in onDestroy so the onEventMainThread handlers stop receiving
        // events once the screen is gone.
        EventBus.getDefault().register(this);
        setTitle(R.string.module_bulletin_evaluate);
        initView();
        // Loads the first page right away; mStart and mLimit are inherited paging fields.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only the "showETBulletin" message reacts: the input takes focus and the soft keyboard opens.
     */
    public void onEventMainThread(EtFocusEvent event) {
        if (TextUtils.equals(event.getMsg(), "showETBulletin")) {
            commentET.requestFocus();
            imm.showSoftInput(commentET, 0);
        }
    }

    public void onEventMainThread(NeiDetailRefreshEvent event) {
        if (TextUtils.equals(event.getMsg(), "refresh_bulletin")) {
            onRefresh();
        }
    }

    private void initView() {
        // Clears any reply target left by another screen, so a new comment starts as a top-level
        // comment on the bulletin.
        InteractionDetailActivity.currentParentId = null;
        InteractionDetailActivity.currentReplyId = null;
        loadingDialog = new LoadingDialog(this);
        mBulletinId = getIntent().getStringExtra(BULLETIN_ID);
        mXListView = (XListView) findViewById(android.R.id.list);
        commentET = (EditText) findViewById(R.id.et_comment);
        imm = (InputMethodManager) commentET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        evaListAdapter = new NeighbourEvaListAdapter(this, evaList, EVA_LIST_TYPE_BULLETIN);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

            @Override
            public void onClick() {
                onRefresh();
            }
        });
        // While the list is empty, the loading view takes its place and shows the loading, empty,
        // failed or no-network state set by the listener.
        mXListView.setEmptyView(mLoadingView);
        mXListView.setXListViewListener(this);
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setAdapter(evaListAdapter);
        doCommentRL = (RelativeLayout) findViewById(R.id.rl_conmment);
        doCommentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh single-item stream, so the filter is what blocks
                // repeats. Empty text shakes the input and stops. Otherwise the text goes on to
                // doComment.
                Flowable.just(commentET.getText().toString())
                        .filter(new Predicate<String>() {
                            @Override
                            public boolean test(String s) throws Exception {
                                if (TextUtils.isEmpty(s)) {
                                    Animation animation = AnimationUtils.loadAnimation(BulletinEvaluateActivity.this, R.anim.shake);
                                    commentET.requestFocus();
                                    commentET.startAnimation(animation);
                                    return false;
                                }
                                long now = System.currentTimeMillis();
                                // Example: if the last accepted comment was at 10000 ms, a click
                                // at 11500 ms gives 1500 < 3000 and is dropped. A click at 13000
                                // ms gives exactly 3000 and passes.
                                if (now - lastCommentTime < TimeUnit.SECONDS.toMillis(3)) {
                                    return false;
                                }
                                // Updated only on accepted clicks, so the window counts from the
                                // last real post, not from dropped taps.
                                lastCommentTime = now;
                                return true;
                            }
                        })
                        .debounce(3, TimeUnit.SECONDS)
                        .map(new Function<String, String>() {
                            @Override
                            public String apply(String s) throws Exception {
                                doComment(s);
                                // The returned string is only logged by the subscriber.
                                return "doing";
                            }
                        })
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                logger.debug(s);
                            }
                        });
            }
        });
        commentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input resets the reply target, so the next post goes to the bulletin
                // itself.
                InteractionDetailActivity.currentParentId = null;
                InteractionDetailActivity.currentReplyId = null;
            }
        });
    }

    /**
     * 执行评论
     */
    private void doComment(String content) {
        params.clear();
        params.put("refId", mBulletinId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        // Both reply fields stay null for a top-level comment.
        params.put("replyUserId", InteractionDetailActivity.currentReplyId);
        params.put("parentId", InteractionDetailActivity.currentParentId);
        params.put("content", content);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COMMENT, params,
                new NetResponseListener(TYPE_COMMENT)));
    }

    @Override
    public void onRefresh() {
        logger.debug("onRefresh...");
        // Resets the offset and empties the adapter before the request, so stale rows vanish and
        // the response rebuilds the list from start 0.
        mStart = 0;
        evaList.clear();
        evaListAdapter.notifyDataSetChanged();
        params.clear();
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");
        params.put("refId", mBulletinId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMENT_LIST, params,
                new NetResponseListener(TYPE_LIST)));
    }

    @Override
    public void onLoadMore() {
        logger.debug("onLoadMore...");
        params.clear();
        // Uses the current mStart, which onSuccess advances by each page's row count. Example: a
        // first page of 10 rows makes the next request ask for start=10.
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");
        params.put("refId", mBulletinId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMENT_LIST, params,
                new NetResponseListener(TYPE_LIST)));
    }

    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Either TYPE_COMMENT or TYPE_LIST; it decides the dialog and response handling in every
         * callback.
         */
        private String Type;

        public NetResponseListener(String Type) {
            this.Type = Type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A comment post always shows the dialog, while a list request shows it only while
            // showWait holds. The isFinishing checks skip the dialog on a closing screen.
            if (Type.equals(TYPE_COMMENT) && !isFinishing()) {
                loadingDialog.show();
            } else if (Type.equals(TYPE_LIST) && showWait && !isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                logger.debug(response);
                if (Type.equals(TYPE_COMMENT)) {
                    // On success the input is cleared, showWait is set so the reload shows the
                    // dialog, and the list reloads from the first page.
                    if (response.getBoolean("success")) {
                        commentET.setText(null);
                        showWait = true;
                        onRefresh();
                        ToastUtil.toast(BulletinEvaluateActivity.this, "评论成功");
                    } else {
                        ToastUtil.toast(BulletinEvaluateActivity.this, response.getString("msg"));
                    }
                } else if (Type.equals(TYPE_LIST)) {
                    // A non-empty page is appended and advances mStart.
                    currentLength = response.getJSONArray("rows").length();
                    currentArray = response.getJSONArray("rows");
                    if (currentLength > 0) {
                        mStart += currentLength;
                        evaList.addAll(JsonUtil.toBeanList(currentArray, Evaluation.class));
                        evaListAdapter.notifyDataSetChanged();
                        // Load-more stays on only when the list holds more than 4 items. Example:
                        // 3 rows in total turn it off, 5 keep it on.
                        if (evaList.size() > 4) {
                            mXListView.setPullLoadEnable(true);
                        } else {
                            mXListView.setPullLoadEnable(false);
                        }
                    } else if (response.getInt("total") == 0) {
                        evaListAdapter.notifyDataSetChanged();
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else if (currentLength == 0) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the pull-refresh and load-more animations for both request types.
            mXListView.stopAll();
            if (Type.equals(TYPE_COMMENT) && !isFinishing()) {
                loadingDialog.dismiss();
            } else if (Type.equals(TYPE_LIST) && showWait && !isFinishing()) {
                loadingDialog.dismiss();
                // Clearing this after the first list request keeps the dialog away from later list
                // requests until a comment succeeds.
                showWait = false;
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // Timeouts and lost connections show the no-network state. Every other error, server
            // errors included, shows the failed-load state.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                mLoadingView.setLoadingState(LoadingView.STATE_NO_NETWORK);
            } else if (error instanceof ServerError) {
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            } else {
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }

}
