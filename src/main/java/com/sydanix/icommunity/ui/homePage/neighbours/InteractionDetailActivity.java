/*
 * Shows one neighbourhood interaction post with its images and a paged list of comments, and lets
 * the user comment, reply, like or delete the post. Once the detail JSON is loaded, onLoadFinish
 * builds the views, hooks the scroll listener and starts the first comment-page request before
 * filling in the post. Every network call goes through Netroid with a NetResponseListener whose
 * type string picks the loading-dialog handling and the response branch. The comment paging state
 * (mStart, total, evaList) is shared by the scroll listener, onRefresh and the list response. The
 * reply target lives in two static fields. EventBus events bring focus and refresh requests in,
 * and a successful delete posts a RefreshEvent out and closes the screen.
 */
package com.sydanix.icommunity.ui.homePage.neighbours;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.EtFocusEvent;
import com.sydanix.icommunity.data.Evaluation;
import com.sydanix.icommunity.data.Interaction;
import com.sydanix.icommunity.data.NeiDetailRefreshEvent;
import com.sydanix.icommunity.data.RefreshEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.widget.FlexibleScrollView;
import com.sydanix.icommunity.widget.OnScrollListener;
import com.sydanix.icommunity.widget.adapter.InteractionImgRecyclerViewAdapter;
import com.sydanix.icommunity.widget.adapter.NeighbourEvaListAdapter;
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
 * InteractionDetailActivity
 */

public class InteractionDetailActivity extends LoadingBaseActivity {
    /**
     * Intent extra key under which callers pass the id of the post to show; getLoadConfig reads
     * it.
     */
    public static final String INFO_ID = "infoId";
    /**
     * Parent comment id and reply user id sent with the next comment. They are public static, so
     * every instance shares them and any class can set them; doComment reads whatever they hold at
     * send time.
     */
    public static String currentParentId;
    public static String currentReplyId;
    private RelativeLayout moreRL, delRL, doCommentRL;
    private RecyclerView imageRV;
    private CheckBox zanCB;
    private ListViewForScrollView evaLV;
    private NeighbourEvaListAdapter evaListAdapter;
    /**
     * total is the server's comment count from the latest list response; currentLength is how many
     * rows that response held.
     */
    private int currentLength, total;
    /**
     * Set in getLoadConfig and used as the post id in the comment, list and like requests.
     */
    private String currentInfoId;
    private ArrayMap<String, Object> comParams = new ArrayMap<>();
    private ArrayMap<String, Object> doParams = new ArrayMap<>();//for doComment
    private ArrayMap<String, Object> zanParams = new ArrayMap<>();//for doZan
    private ArrayMap<String, Object> delParams = new ArrayMap<>();//for doDelete
    /**
     * Tags given to NetResponseListener to choose how each response is handled.
     */
    private final String TYPE_COMMENT = "comment", TYPE_LIST = "list", TYPE_ZAN = "zan", TYPE_DEL = "delete";
    private List<Evaluation> evaList = new ArrayList<>();
    private CircleImageView userCIV;
    private TextView nameTV, timeTV, contentTV;
    private Interaction data;
    private LoadingDialog loadingDialog;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private EditText commentET;
    private InputMethodManager imm;
    private FlexibleScrollView flexibleScrollView;
    /**
     * True while list requests should show the loading dialog; cleared after a list request
     * finishes and set again after a successful comment, so the following refresh shows it.
     */
    private boolean showWait = true;
    /**
     * Keeps doComment to one comment request at a time; cleared in the comment listener's
     * onFinish.
     */
    private boolean commenting;
    private List<String> urlList = new ArrayList<>();
    private JSONArray currentArray;
    private InteractionImgRecyclerViewAdapter mImagePickerAdapter;

    @Override
    protected LoadConfig getLoadConfig() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The post id is kept so later requests carry the same id as the detail load.
        currentInfoId = getIntent().getStringExtra(INFO_ID);
        params.put("infoId", currentInfoId);
        params.put("userId", UserInfo.getUserInfo().getUserId());
        return new LoadingBaseActivity.LoadConfig("互动详情", AppConfig.NetWork.URI_DETAIL_INTERACTION, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) throws Exception {
        // Order matters: the layout must be set before initView looks up views, and initView must
        // run before loadSingle uses flexibleScrollView, before any listener shows loadingDialog
        // and before setData fills the views.
        setContentView(R.layout.activity_interaction_detail);
        ((ICApp) getApplicationContext()).allAct.add(this);
        // Registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        loadSingle();
        getComment();//评论list
        setData(result);//单条数据
    }

    /**
     * Requests one page of mLimit comments starting at offset mStart; the list branch of onSuccess
     * appends the rows and advances mStart.
     */
    private void getComment() {
        comParams.clear();
        comParams.put("start", "" + mStart);
        comParams.put("limit", "" + mLimit);
        comParams.put("refId", currentInfoId);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_COMMENT_LIST, comParams, new NetResponseListener(TYPE_LIST)));
    }

    private void doComment(String content) {
        // A second send while one is pending is dropped.
        if (commenting) return;
        commenting = true;
        doParams.clear();
        doParams.put("refId", currentInfoId);
        doParams.put("userId", UserInfo.getUserInfo().getUserId());
        doParams.put("replyUserId", currentReplyId);
        doParams.put("parentId", currentParentId);
        doParams.put("content", content);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_COMMENT, doParams, new InteractionDetailActivity.NetResponseListener(TYPE_COMMENT)));
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request, whose
     * success handler posts a RefreshEvent and closes this screen.
     */
    private void doDelete() {//弹出对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定删除此条互动?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        delParams.clear();
                        delParams.put("infoId", data.getInfoId());
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_DEL_INTERACTION, delParams, new NetResponseListener(TYPE_DEL)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Wires paging. When the scroll view reports reaching the bottom, the next comment page is
     * loaded if fewer comments are shown than the server's total; otherwise the scroll view is
     * stopped. With total 25 and two pages of 10 loaded, evaList holds 20 and mStart is 20, so the
     * next request starts at row 20.
     */
    private void loadSingle() {
        flexibleScrollView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollMove(Boolean isToBottom) {
                if (isToBottom) {
                    if (evaList.size() < total) {
                        // Shows the loading-more row; onFinish and onError hide it again.
                        moreRL.setVisibility(View.VISIBLE);
                        getComment();
                    } else {
                        flexibleScrollView.stop();
                    }
                }
            }

            @Override
            public void onScrollStop() {
            }

            @Override
            public void onScrolling() {
            }
        });

    }

    /**
     * Sends the current praised state to the server; on success the listener flips the check box
     * locally instead of reloading the post.
     */
    private void doZan() {//点赞
        zanParams.clear();
        zanParams.put("userId", UserInfo.getUserInfo().getUserId());
        zanParams.put("infoId", currentInfoId);
        zanParams.put("isPraised", data.getIsPraised());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_ZAN_INTERACTION, zanParams, new NetResponseListener(TYPE_ZAN)));
    }

    /**
     * 刷新评论列表
     */
    public void onRefresh() {
        // The list is cleared and the adapter notified before the request; the first page is
        // shown when it arrives in onSuccess.
        mStart = 0;
        evaList.clear();
        evaListAdapter.notifyDataSetChanged();
        getComment();
    }

    /**
     * EventBus delivers onEventMainThread methods on the UI thread. A "showETNeighbor" message
     * focuses the comment box and opens the soft keyboard.
     */
    public void onEventMainThread(EtFocusEvent event) {
        if (TextUtils.equals(event.getMsg(), "showETNeighbor")) {
            commentET.requestFocus();
            imm.showSoftInput(commentET, 0);
        }
    }

    /**
     * A "refresh_neighbor" message reloads the comment list from the first page.
     */
    public void onEventMainThread(NeiDetailRefreshEvent event) {
        if (TextUtils.equals(event.getMsg(), "refresh_neighbor")) {
            onRefresh();
        }
    }

    /**
     * Handles every request this screen sends. Type is fixed per request and picks the dialog
     * handling and the branches in onSuccess and onFinish.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        private String Type;

        public NetResponseListener(String type) {
            this.Type = type;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Comment and delete requests always show the dialog. List requests show it only while
            // showWait is set, so paging loads don't block the screen. The isFinishing check keeps
            // a dialog from being shown on an activity that is closing.
            if ((Type.equals(TYPE_COMMENT) || Type.equals(TYPE_DEL)) && !isFinishing()) {
                loadingDialog.show();
            } else if (Type.equals(TYPE_LIST)) {
                if (showWait && !isFinishing()) {
                    loadingDialog.show();
                }
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                logger.debug(response);
                if (Type.equals(TYPE_COMMENT)) {
                    // On success the box is cleared and the list reloaded from the first page with
                    // the dialog shown, so the new comment appears in the server's order.
                    if (response.getBoolean("success")) {
                        commentET.setText(null);
                        showWait = true;
                        onRefresh();
                        ToastUtil.toast(InteractionDetailActivity.this, "评论成功");
                    } else {
                        ToastUtil.toast(InteractionDetailActivity.this, response.getString("msg"));
                    }

                } else if (Type.equals(TYPE_LIST)) {
                    // Example: with mStart 0, total 25 and 10 rows, mStart becomes 10 and evaList
                    // grows to 10. The scroll listener then compares evaList.size() with total to
                    // decide whether to ask for more.
                    total = response.getInt("total");
                    currentLength = response.getJSONArray("rows").length();
                    currentArray = response.getJSONArray("rows");
                    if (currentLength > 0) {
                        mStart = mStart + currentLength;
                        evaList.addAll(JsonUtil.toBeanList(currentArray, Evaluation.class));
                        evaListAdapter.notifyDataSetChanged();
                    } else if (response.getInt("total") == 0) {//首次就为0的情况
                        evaListAdapter.notifyDataSetChanged();
                    } else {//正常至顶
                        if (currentLength == 0) return;//hide 放onFinish中
                    }

                } else if (Type.equals(TYPE_ZAN)) {
                    if (response.getBoolean("success")) {
                        // The check box is flipped only after the server confirms the change.
                        zanCB.setChecked(!zanCB.isChecked());
                    }
                } else if (Type.equals(TYPE_DEL)) {
                    if (response.getBoolean("success")) {
                        // Tells the list screen to reload before this one closes.
                        EventBus.getDefault().post(new RefreshEvent());//通知列表刷新
                        loadingDialog.dismiss();
                        finish();
                    } else {
                        ToastUtil.toast(InteractionDetailActivity.this, response.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Reset here rather than in onSuccess, so a response with success false also lets the
            // user send again.
            if (Type.equals(TYPE_COMMENT)) commenting = false;
            if ((Type.equals(TYPE_COMMENT) || Type.equals(TYPE_DEL)) && !isFinishing()) {
                loadingDialog.dismiss();
            } else if (Type.equals(TYPE_LIST)) {
                // After each list request ends, the loading-more row is hidden and the scroll view
                // stopped, whether or not rows came back.
                moreRL.setVisibility(View.GONE);
                flexibleScrollView.stop();//中断
                if (showWait && !isFinishing()) {
                    loadingDialog.dismiss();
                    // After the first list load, or the refresh that follows a comment, later
                    // pages load without the dialog.
                    showWait = false;
                }
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            moreRL.setVisibility(View.GONE);
            flexibleScrollView.stop();
        }
    }

    /**
     * Parses the post from the "data" object of the detail response. The delete dialog, the
     * comment box and doZan read data, so it must be set before they are used.
     */
    private void setData(JSONObject result) {
        try {
            data = JsonUtil.toBean(result.getJSONObject("data"), Interaction.class);

            // Only the post's author sees the delete button.
            if (data.getUserId().equals(UserInfo.getUserInfo().getUserId())) {
                delRL.setVisibility(View.VISIBLE);
            } else {
                delRL.setVisibility(View.GONE);
            }
            nameTV.setText(data.getUserNickname());
            timeTV.setText(data.getCreateTime());
            mImageLoader.displayImage(data.getUserIconUrl(), userCIV, mImageOptions);
            contentTV.setText(data.getContent());

            // Collects each media item's URL for the image adapter; a post with no media gives an
            // empty list.
            urlList.clear();
            for (int i = 0; i < data.getMedias().size(); i++) {
                urlList.add(data.getMedias().get(i).getHttpPath());
            }

            mImagePickerAdapter = new InteractionImgRecyclerViewAdapter(this, urlList, mImageLoader);
            // A one-column grid, so the images are stacked one per row.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1, OrientationHelper.VERTICAL, false);
            imageRV.setLayoutManager(layoutManager);
            imageRV.setHasFixedSize(true);
            imageRV.setAdapter(mImagePickerAdapter);

            // Default reply target: a top-level comment with no parent, addressed to the post's
            // author.
            currentParentId = null;
            currentReplyId = data.getUserId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mImageLoader = ImageLoader.getInstance();
        // Images are decoded as RGB_565 and cached in memory and on disk. An empty URL or a failed
        // load shows the empty-contact placeholder.
        mImageOptions = new DisplayImageOptions.Builder()   // 使用的图片缓存策略
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_contact) // 默认图片
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .build();
        commentET = (EditText) findViewById(R.id.et_comment);
        commentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box drops any reply target set elsewhere and goes back to commenting
                // on the post itself.
                currentParentId = null;
                currentReplyId = data.getUserId();
            }
        });
        imm = (InputMethodManager) commentET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        evaLV = (ListViewForScrollView) findViewById(R.id.xlv_inter_comment);
        flexibleScrollView = (FlexibleScrollView) findViewById(R.id.lsv_neighbour);
        moreRL = (RelativeLayout) findViewById(R.id.rl_shop_more);
        nameTV = (TextView) findViewById(R.id.tv_comment_name);
        timeTV = (TextView) findViewById(R.id.tv_comment_time);
        userCIV = (CircleImageView) findViewById(R.id.civ_comment_user);
        contentTV = (TextView) findViewById(R.id.tv_comment_content);
        delRL = (RelativeLayout) findViewById(R.id.rl_neighbour_del);
        delRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelete();
            }
        });
        doCommentRL = (RelativeLayout) findViewById(R.id.rl_conmment);
        imageRV = (RecyclerView) findViewById(R.id.rv_detail_picker);
        loadingDialog = new LoadingDialog(this);
        evaListAdapter = new NeighbourEvaListAdapter(this, evaList, 0);
        evaLV.setAdapter(evaListAdapter);
        doCommentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a one-item stream from the current text. Blank text shakes the
                // box and is filtered out. Non-blank text reaches doComment, whose commenting flag
                // drops repeat sends while one is pending.
                Flowable.just(commentET.getText().toString())
                        .filter(new Predicate<String>() {
                            @Override
                            public boolean test(String result) throws Exception {
                                if (TextUtils.isEmpty(result)) {
                                    Animation shake = AnimationUtils.loadAnimation(InteractionDetailActivity.this, R.anim.shake);
                                    commentET.requestFocus();
                                    commentET.startAnimation(shake);
                                }
                                return !TextUtils.isEmpty(result);
                            }
                        })
                        .debounce(3, TimeUnit.SECONDS)
                        .map(new Function<String, String>() {
                            @Override
                            public String apply(String content) throws Exception {
                                doComment(content);
                                // The returned string is only logged by the subscriber.
                                return "doing";
                            }
                        })
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String result) throws Exception {
                                logger.debug(result);
                            }
                        });
            }
        });
    }
}
