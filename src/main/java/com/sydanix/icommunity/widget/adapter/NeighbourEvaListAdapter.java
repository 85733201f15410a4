/*
 * Renders a list of Evaluation comments, each with avatar, name, time, text and a nested list of
 * sub-comments, for one of two screens chosen by type (0 or 1). Tapping a comment or sub-comment
 * writes the reply target into static fields of InteractionDetailActivity and posts an
 * EtFocusEvent on the default EventBus. Long-pressing the current user's own undeleted comment
 * asks for confirmation, then posts a delete request through Netroid; on success an
 * NeiDetailRefreshEvent goes out. Type 0 uses the neighbor messages, type 1 the bulletin ones, and
 * any other type sends no event or extra.
 */
package com.sydanix.icommunity.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.ListViewForScrollView;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.EtFocusEvent;
import com.sydanix.icommunity.data.Evaluation;
import com.sydanix.icommunity.data.NeiDetailRefreshEvent;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.neighbours.CommentDetailActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.InteractionDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighbourEvaListAdapter extends BaseAdapter {
    /**
     * Extra key under which the opened comment-detail screen receives which refresh message
     * applies.
     */
    public static final String COMMENTTYPE = "comment_type";

    private Context mContext;
    private List<Evaluation> evaluationList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    private Intent turnToComment;
    /**
     * Only 0 and 1 are acted on; they choose between the neighbor and bulletin messages
     * throughout.
     */
    private int type = 0;

    private LoadingDialog loadingDialog;

    /**
     * One parameter map is reused for every delete request, so it is cleared before each use.
     */
    private ArrayMap<String, Object> delParams = new ArrayMap<>();

    public NeighbourEvaListAdapter(Context c, List<Evaluation> evas, int type) {
        mContext = c;
        evaluationList = evas;
        this.type = type;

        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_contact)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_contact)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // A single Intent is reused for every "see all" click; each click overwrites its extras.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
        turnToComment = new Intent(mContext, CommentDetailActivity.class);
        turnToComment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        loadingDialog = new LoadingDialog(mContext);
    }

    @Override
    public int getCount() {
        return evaluationList.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Evaluation data = evaluationList.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_evaluation, parent, false);
            vh = new ViewHolder();
            vh.nameTV = (TextView) convertView.findViewById(R.id.nickname_tv);
            vh.timeTV = (TextView) convertView.findViewById(R.id.create_time_tv);
            vh.contentTV = (TextView) convertView.findViewById(R.id.evaluation_content_tv);
            vh.evaIV = (CircleImageView) convertView.findViewById(R.id.icon_civ);
            vh.allBTN = (Button) convertView.findViewById(R.id.tv_see_all);
            vh.subLV = (ListViewForScrollView) convertView.findViewById(R.id.lv_sub_comment);
            vh.writeLL = (LinearLayout) convertView.findViewById(R.id.ll_write_del);

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // isStop 0 shows the text and 1 shows the deleted-comment label; any other value leaves
        // the text a recycled row showed before.
        if (data.getIsStop() == 0) {
            vh.contentTV.setText(data.getContent());
        } else if (data.getIsStop() == 1) {
            vh.contentTV.setText("评论已删除");
        }
        vh.nameTV.setText(data.getUserNickname());
        vh.timeTV.setText(data.getCreateTime());
        mImageLoader.displayImage(data.getUserIconUrl(), vh.evaIV, mImageOptions);


        // The "see all" button appears only above five sub-comments: a count of 7 shows it with
        // "7", while a count of 5 hides it.
        if (data.getSubEvaluationCount() > 5) {
            vh.allBTN.setVisibility(View.VISIBLE);
            vh.allBTN.setText("查看全部评论（" + data.getSubEvaluationCount() + "条）>");
        } else {
            vh.allBTN.setVisibility(View.GONE);
        }


        // The evaluation rides on the button's tag so the click opens the comment the row shows
        // now, not the one it was first built for.
        vh.allBTN.setTag(R.id.data, data);
        vh.allBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The evaluation is passed as a Serializable extra under "eva_detail", replacing
                // the one from any earlier click.
                bundle.putSerializable("eva_detail", (Evaluation) v.getTag(R.id.data));
                turnToComment.putExtras(bundle);
                if(type == 0){
                    turnToComment.putExtra(COMMENTTYPE, "refresh_neighbor");
                }else if(type == 1){
                    turnToComment.putExtra(COMMENTTYPE, "refresh_bulletin");
                }

                mContext.startActivity(turnToComment);
            }
        });

        // A new sub-comment adapter is built on every bind, since the row may have been recycled
        // from another evaluation.
        vh.subLV.setAdapter(new NeighbourSubEvaListAdapter(mContext, data.getSubEvaluations()));

        vh.writeLL.setTag(R.id.data, data);
        vh.writeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These static fields tell InteractionDetailActivity what is being replied to; the
                // reply ID is cleared so no sub-comment target from an earlier tap remains.
                InteractionDetailActivity.currentParentId = ((Evaluation) v.getTag(R.id.data)).getEvaluationId();
                InteractionDetailActivity.currentReplyId = null;

                if (type == 0) {
                    EventBus.getDefault().post(new EtFocusEvent().setMsg("showETNeighbor"));
                } else if (type == 1) {
                    EventBus.getDefault().post(new EtFocusEvent().setMsg("showETBulletin"));
                }

            }
        });

        vh.writeLL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Evaluation tmp = (Evaluation) v.getTag(R.id.data);
                // Deletion is offered only for comments by the current user that are not already
                // deleted (isStop 0); returning true consumes the long press so no click follows.
                if (tmp.getUserId().equals(UserInfo.getUserInfo().getUserId()) && tmp.getIsStop() == 0) {
                    deleteEva(((Evaluation) v.getTag(R.id.data)).getEvaluationId());
                }

                return true;
            }
        });

        // data is captured when this row is bound, so the listener is replaced on every bind to
        // follow the row's current evaluation.
        vh.subLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InteractionDetailActivity.currentParentId = data.getEvaluationId();
                // The sub-comment's row must carry its Evaluation under R.id.data on
                // sub_content_tv; its user ID becomes the reply target.
                InteractionDetailActivity.currentReplyId = ((Evaluation) view.findViewById(R.id.sub_content_tv).getTag(R.id.data)).getUserId();
                //转至输入框

                if (type == 0) {
                    EventBus.getDefault().post(new EtFocusEvent().setMsg("showETNeighbor"));
                } else if (type == 1) {
                    EventBus.getDefault().post(new EtFocusEvent().setMsg("showETBulletin"));
                }
            }
        });

        vh.subLV.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView,
                                           View view, int i, long l) {
                Evaluation temp = (Evaluation) view.findViewById(R.id.sub_content_tv).getTag(R.id.data);
                // Same rule as for top-level comments: only the current user's own undeleted
                // sub-comments can be deleted.
                if (temp.getUserId().equals(UserInfo.getUserInfo().getUserId()) && temp.getIsStop() == 0) {
                    deleteEva(temp.getEvaluationId());
                }

                return true;
            }
        });

        return convertView;
    }

    /**
     * Shows a confirmation dialog; the delete request is sent only when the positive button is
     * pressed, and cancelling just closes the dialog.
     */
    private void deleteEva(final String evaluationId) {
        new AlertDialog.Builder(mContext)
                .setTitle("确定删除此条留言?")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 删除留言
                                delParams.clear();
                                // The server identifies the comment to delete by this single
                                // evaluationId parameter.
                                delParams.put("evaluationId", evaluationId);
                                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DO_DEL_EVA, delParams,
                                        new NetResponseListener()));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView timeTV;
        private TextView contentTV;
        private CircleImageView evaIV;
        private Button allBTN;
        private ListViewForScrollView subLV;
        private LinearLayout writeLL;
    }

    /**
     * Shows the loading dialog before the request runs and dismisses it in onFinish, and on
     * success toasts and posts the refresh event for the current type.
     */
    private class NetResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A false "success" shows nothing; a missing key throws JSONException, which is
                // only printed.
                if (response.getBoolean("success")) {
                    ToastUtil.toast(mContext, "删除成功");
                    if(type == 0){
                        EventBus.getDefault().post(new NeiDetailRefreshEvent().setMsg("refresh_neighbor"));
                    }
                    else if(type == 1){
                        EventBus.getDefault().post(new NeiDetailRefreshEvent().setMsg("refresh_bulletin"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }
}
