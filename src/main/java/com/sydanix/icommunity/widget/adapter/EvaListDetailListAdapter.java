/*
 * Shows comments in a ListView, one row per Evaluation. A row holds the commenter's nickname, or
 * that nickname joined to the reply target's nickname for a reply, plus the content text, creation
 * time and avatar. Row views are inflated once and reused through a ViewHolder kept in the view's
 * tag. The caller supplies the ImageLoader and its options, so avatar placeholders and caching are
 * decided where the adapter is built.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Evaluation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EvaListDetailListAdapter extends BaseAdapter {
    private List<Evaluation> evaluationList = new ArrayList<>();
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public EvaListDetailListAdapter(Context context, List<Evaluation> evaluationList, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        mContext = context;
        this.evaluationList.clear();
        this.evaluationList = evaluationList;
        this.imageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Evaluation evaluation = evaluationList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_evalution, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.detail_nickname_tv);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.detail_create_time_tv);
            viewHolder.contentTV = (TextView) convertView.findViewById(R.id.tv_eva_detail_content);
            viewHolder.userCIV = (CircleImageView) convertView.findViewById(R.id.detail_icon_civ);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty or null reply user id marks a top-level comment; otherwise the reply target's
        // nickname is joined after a fixed separator.
        if (TextUtils.isEmpty(evaluation.getReplyUserId())) {
            viewHolder.nameTV.setText(evaluation.getUserNickname());
        } else {
            viewHolder.nameTV.setText(evaluation.getUserNickname() + " 回复 " + evaluation.getReplyUserNickname());
        }

        // The row's Evaluation is attached to the content view, so code holding only that view can
        // reach the comment.
        viewHolder.contentTV.setTag(R.id.data, evaluation);
        // An isStop value of 0 shows the content, and 1 replaces it with a fixed deleted-comment
        // notice.
        if (evaluation.getIsStop() == 0) {
            viewHolder.contentTV.setText(evaluation.getContent());
        } else if (evaluation.getIsStop() == 1) {
            viewHolder.contentTV.setText("评论已删除");
        }
        viewHolder.timeTV.setText(evaluation.getCreateTime());
        imageLoader.displayImage(evaluation.getUserIconUrl(), viewHolder.userCIV, displayImageOptions);

        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV, timeTV, contentTV;
        private CircleImageView userCIV;
    }
}
