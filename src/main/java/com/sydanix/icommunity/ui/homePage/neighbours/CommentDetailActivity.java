/*
 * Shows one main evaluation with its sub-comments in a paged list, and lets the user post, reply
 * to and delete comments. onCreate reads the main Evaluation from the intent, finds the views,
 * fills the header, then starts the first page request. Every network call goes through
 * NetResponseListener, which branches on a type string for comment, list and delete results. Reply
 * targets are kept in static fields on InteractionDetailActivity: the list's click handlers write
 * them and doComment reads them. After a successful comment or delete the list is reloaded from
 * the start, and a NeiDetailRefreshEvent is posted so the screen that opened this one can refresh.
 */
package com.sydanix.icommunity.ui.homePage.neighbours;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Evaluation;
import com.sydanix.icommunity.data.NeiDetailRefreshEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.adapter.EvaListDetailListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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

/**
 * 发表评论界面
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Intent extra key under which the caller passes the serialized main Evaluation; onCreate
     * casts it with no null check.
     */
    public static final String EVA_DETAIL = "eva_detail";

    private CircleImageView userCIV;
    private TextView nameTV, timeTV, contentTV;
    private RelativeLayout commentRL;

    private LoadingView mLoadingView;
    private XListView commentLV;
    private EditText commentET;

    private Evaluation mainEva;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    /**
     * Backing list shared with the adapter; it is changed only in the list response, and the
     * adapter is notified in onFinish.
     */
    private List<Evaluation> detailList = new ArrayList<Evaluation>();

    /**
     * Each request has its own parameter map, and each map is cleared and refilled before it is
     * sent, so values never carry over between calls.
     */
    private ArrayMap<String, Object> delParams = new ArrayMap<String, Object>();
    private ArrayMap<String, Object> commentParams = new ArrayMap<String, Object>();
    private ArrayMap<String, Object> getCommentParams = new ArrayMap<String, Object>();

    /**
     * Rows array and its length from the most recent list response; the length sets how far mStart
     * moves forward.
     */
    private JSONArray currentArray;
    private EvaListDetailListAdapter evaListDetailListAdapter;
    private LoadingDialog loadingDialog;
    private int currentLength;

    /**
     * Tags passed to NetResponseListener so that one listener class can tell which request a
     * response belongs to.
     */
    private final String TYPE_COMMENT = "comment";
    private final String TYPE_LIST = "list";
    private final String TYPE_DEL = "delete";
    /**
     * True when the next list response should replace detailList (pull-to-refresh) and false when
     * it should be appended (load more).
     */
    private boolean isRefresh = true;
    /**
     * Set only after a successful comment, so that the follow-up list refresh also shows the
     * loading dialog; onFinish clears it.
     */
    private boolean showWait = false;

    private InputMethodManager imm;
    /**
     * Time of the last comment that passed the filter in onClick, used to reject submissions made
     * within 3000 ms of it.
     */
    private long lastCommentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        ((ICApp) getApplicationContext()).allAct.add(this);
        setTitle("评论详情");

        imageLoader = ImageLoader.getInstance();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_contact).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        // The order matters: the views must exist before setData fills them, and the adapter must
        // be set before onRefresh, because the listener's onFinish calls notifyDataSetChanged on
        // it.
        mainEva =(Evaluation) getIntent().getSerializableExtra(EVA_DETAIL);
        initView();
        setData();
        onRefresh();
    }

    private void initView() {
        nameTV = (TextView) findViewById(R.id.tv_comment_detail_name);
        userCIV = (CircleImageView) findViewById(R.id.civ_comment_detail_user);
        timeTV = (TextView) findViewById(R.id.tv_comment_detail_time);
        contentTV = (TextView) findViewById(R.id.tv_comment_content);

        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        commentLV = (XListView) findViewById(R.id.lv_inter_detail_comment);
        commentLV.setPullLoadEnable(true);
        commentLV.setPullRefreshEnable(true);
        commentLV.setXListViewListener(this);
        commentLV.setEmptyView(mLoadingView);

        commentRL = (RelativeLayout) findViewById(R.id.rl_conmment_detail);
        commentRL.setOnClickListener(this);
        commentET = (EditText) findViewById(R.id.et_comment_detail);
        loadingDialog = new LoadingDialog(this);


        imm = (InputMethodManager) commentET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        commentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //为回复评论设置数据
                InteractionDetailActivity.currentParentId = mainEva.getEvaluationId();
                // Takes the reply target from the Evaluation stored as a tag on the row's content
                // view, so a reply goes to that row's author under the main evaluation.
                InteractionDetailActivity.currentReplyId = ((Evaluation) view.findViewById(R.id.tv_eva_detail_content).getTag(R.id.data)).getUserId();
                commentET.requestFocus();
                // Focuses the input and opens the keyboard, so a tap on a row leads straight to
                // typing the reply.
                imm.showSoftInput(commentET, 0);
            }
        });
        commentLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter row n is treated as list position n + 1, hence position - 1. Deletion is
                // offered only for the current user's own comments whose isStop value is 0; any
                // long press is consumed either way.
                if (detailList.get(position - 1).getUserId().equals(UserInfo.getUserInfo().getUserId()) && detailList.get(position - 1).getIsStop() == 0) {
                    //必须是本人发言
                    deleteEva(detailList.get(position - 1).getEvaluationId());
                }
                return true;
            }
        });

        //设置评论详情所有评论的回复都是对评论主体的回复，replyId置为null
        commentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input clears the reply target, so a row chosen earlier no longer
                // applies and the comment goes to the main evaluation.
                InteractionDetailActivity.currentParentId = mainEva.getEvaluationId();
                InteractionDetailActivity.currentReplyId = null;
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request, and its
     * result is handled under TYPE_DEL.
     */
    private void deleteEva(final String evaluationId) {
        new AlertDialog.Builder(this)
                .setTitle("确定删除此条留言?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delParams.clear();
                        delParams.put("evaluationId", evaluationId);
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_DEL_EVA, delParams, new NetResponseListener(TYPE_DEL)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Fills the header from the main evaluation and connects the adapter to detailList; the image
     * options fall back to the empty-contact icon for an empty or failed URL.
     */
    private void setData() {
        nameTV.setText(mainEva.getUserNickname());
        timeTV.setText(mainEva.getCreateTime());
        contentTV.setText(mainEva.getContent());

        imageLoader.displayImage(mainEva.getUserIconUrl(), userCIV, displayImageOptions);

        evaListDetailListAdapter = new EvaListDetailListAdapter(this, detailList, imageLoader, displayImageOptions);
        commentLV.setAdapter(evaListDetailListAdapter);
    }

    /**
     * Builds the post from the main evaluation's refId, the current user, and the static reply and
     * parent IDs. replyUserId is null when the comment targets the main evaluation.
     */
    private void doComment(String content) {
        commentParams.clear();
        commentParams.put("refId", mainEva.getRefId());//关联编号
        commentParams.put("userId", UserInfo.getUserInfo().getUserId());
        commentParams.put("replyUserId", InteractionDetailActivity.currentReplyId);//回复用户编号
        commentParams.put("parentId", InteractionDetailActivity.currentParentId);//父编号
        commentParams.put("content", content);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COMMENT, commentParams, new NetResponseListener(TYPE_COMMENT)));
    }

    @Override
    public void onClick(View v) {
        // Only the send area is handled here; any other view that routes to this listener is
        // ignored.
        if (v.getId() == R.id.rl_conmment_detail) {

            Flowable.just(commentET.getText().toString()).filter(new Predicate<String>() {
                @Override
                public boolean test(String s) throws Exception {
                    // Empty input shakes the field and takes focus as feedback, then the same
                    // check below drops it.
                    if (TextUtils.isEmpty(s)) {
                        Animation shake = AnimationUtils.loadAnimation(CommentDetailActivity.this, R.anim.shake);
                        commentET.requestFocus();
                        commentET.startAnimation(shake);
                    }
                    // Rejects empty text and any tap within 3000 ms of the last accepted one. For
                    // example, with lastCommentTime = 10000, a tap at 12500 is dropped and a tap
                    // at 13000 passes and becomes the new lastCommentTime.
                    if (TextUtils.isEmpty(s) || System.currentTimeMillis() - lastCommentTime < 3000) {
                        return false;
                    }
                    lastCommentTime = System.currentTimeMillis();
                    return true;
                }
            }).debounce(3, TimeUnit.SECONDS).map(new Function<String, String>() {
                @Override
                public String apply(String s) throws Exception {
                    // The request is sent inside map as a side effect; the returned string exists
                    // only so the subscriber can log something.
                    doComment(s);
                    return "doing";
                }
            }).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    logger.debug(s);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging at offset 0, so the response replaces the list instead of
        // extending it.
        isRefresh = true;
        //下拉刷新
        mStart = 0;
        getCommentParams.clear();
        getCommentParams.put("evaluationId", mainEva.getEvaluationId());
        getCommentParams.put("start", mStart);
        getCommentParams.put("limit", mLimit);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_SUB_COMMENT, getCommentParams, new NetResponseListener(TYPE_LIST)));
    }

    @Override
    public void onLoadMore() {
        // Load more reuses the current mStart, which earlier list responses have moved forward by
        // the number of rows they returned.
        isRefresh = false;
        //上拉加载
        getCommentParams.clear();
        getCommentParams.put("evaluationId", mainEva.getEvaluationId());
        getCommentParams.put("start", mStart);
        getCommentParams.put("limit", mLimit);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LIST_SUB_COMMENT, getCommentParams, new NetResponseListener(TYPE_LIST)));
    }

    /**
     * Handles all three request kinds and updates the list, the empty or error view, and the
     * loading dialog according to Type.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private String Type;

        public NetResponseListener(String Type) {
            this.Type = Type;
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                logger.debug(result);
                if (Type.equals(TYPE_COMMENT)) {
                    if (result.getBoolean("success")) {
                        // On a successful post the input is cleared and the list is reloaded from
                        // the start with the dialog shown. The event message follows the intent's
                        // comment_type extra, and no event is posted for other values.
                        commentET.setText(null);
                        showWait = true;
                        onRefresh();
                        ToastUtil.toast(CommentDetailActivity.this, "评论成功");
                        if (TextUtils.equals(getIntent().getStringExtra("comment_type"),"refresh_neighbor")) {
                            EventBus.getDefault().post(new NeiDetailRefreshEvent().setMsg("refresh_neighbor"));
                        }else if(TextUtils.equals(getIntent().getStringExtra("comment_type"),"refresh_bulletin")){
                            EventBus.getDefault().post(new NeiDetailRefreshEvent().setMsg("refresh_bulletin"));
                        }
                    } else {
                        ToastUtil.toast(CommentDetailActivity.this, result.getString("msg"));
                    }
                }
                if (Type.equals(TYPE_LIST)) {
                    // The choice to replace or append comes from isRefresh at the time the
                    // response arrives, not at the time the request was sent.
                    if (isRefresh) {
                        detailList.clear();
                    }

                    currentLength = result.getJSONArray("rows").length();
                    currentArray = result.getJSONArray("rows");

                    if (currentLength > 0) {
                        // Moves the paging offset by the page size; for example, with mStart at 0
                        // and 10 rows returned, mStart becomes 10 and the next load more starts
                        // there.
                        mStart += currentLength;
                        detailList.addAll(JsonUtil.toBeanList(currentArray, Evaluation.class));
                        for (int i = 0; i < detailList.size(); i++) {
                            logger.debug(detailList.get(i).getContent());
                        }
                        // Load more stays enabled only when more than 5 comments are loaded in
                        // total. For example, a first page of 3 rows turns it off.
                        if (detailList.size() > 5) {
                            commentLV.setPullLoadEnable(true);
                        }else {
                            commentLV.setPullLoadEnable(false);
                        }
                    } else {
                        // An empty page shows the empty state only when the server's total is 0.
                        // An empty page while paging past the end leaves the view as it is.
                        if (result.getInt("total") == 0) {
                            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        }
                    }
                }
                // A delete is acted on only when success is true; a failed delete shows no message
                // here.
                if (Type.equals(TYPE_DEL) && result.getBoolean("success")) {
                    ToastUtil.toast(CommentDetailActivity.this, "删除成功");
                    // Reloads from the start so the deleted comment disappears, then posts the
                    // same refresh event as a successful comment; the follow-up refresh shows no
                    // dialog because showWait is not set.
                    onRefresh();
                    if (TextUtils.equals(getIntent().getStringExtra("comment_type"),"refresh_neighbor")) {
                        EventBus.getDefault().post(new NeiDetailRefreshEvent().setMsg("refresh_neighbor"));
                    }else if(TextUtils.equals(getIntent().getStringExtra("comment_type"),"refresh_bulletin")){
                        EventBus.getDefault().post(new NeiDetailRefreshEvent().setMsg("refresh_bulletin"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing or mistyped JSON field in any response type switches the empty view
                // to the failure state.
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown for comment and delete requests and for the refresh that follows
            // a successful comment.
            if (Type.equals(TYPE_COMMENT) || showWait || Type.equals(TYPE_DEL)) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after every request type, so the adapter is notified and the list's refresh or
            // load indicators are stopped even on error.
            evaListDetailListAdapter.notifyDataSetChanged();
            commentLV.stopAll();
            if (Type.equals(TYPE_COMMENT) || showWait || Type.equals(TYPE_DEL)) {
                loadingDialog.dismiss();
                showWait = false;
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts and missing connections show the no-network state; server errors and all
            // other errors show the failure state.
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
