/*
 * Binds a list of reply comments to row views, showing at most the first five replies. The
 * constructor trims the input once, and getView then fills each inflated or recycled row from the
 * Evaluation at that position. Rows with a reply target also show the target's nickname and a
 * reply marker. Each row's content view is tagged with its Evaluation.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Evaluation;

import java.util.ArrayList;
import java.util.List;

public class NeighbourSubEvaListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds up to five Evaluations; the constructor may replace this list with the caller's own.
	 */
	private List<Evaluation> evaluationList = new ArrayList<Evaluation>();

	public NeighbourSubEvaListAdapter(Context mContext,
			List<Evaluation> evaluationList) {
		super();
		this.mContext = mContext;
		this.evaluationList.clear();
		// Lists shorter than five are kept by reference, so later changes the caller makes to that
		// list show here; for example, a list of 3 is used as is.
		if (evaluationList.size() < 5) {
			this.evaluationList = evaluationList;
		} else {
			// Longer lists have their first five entries copied into this adapter's own list; for
			// example, a list of 8 gives a count of 5.
			for (int i = 0; i < 5; i++) {
				this.evaluationList.add(evaluationList.get(i));
			}
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Evaluation evaluation = evaluationList.get(position);
		ViewHolder holder;
		// Inflates and caches the four views in a ViewHolder only for new rows; recycled rows
		// reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sub_evaluation, parent, false);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.tv_sub_name);
			holder.subnameTV = (TextView) convertView
					.findViewById(R.id.tv_sub_sub_name);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.sub_content_tv);
			holder.replyTV = (TextView) convertView
					.findViewById(R.id.tv_sub_sub_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty or null reply user id marks a plain comment, so the reply marker and target
		// name are hidden; both are shown again otherwise, because recycled rows may carry the
		// other state.
		if (TextUtils.isEmpty(evaluation.getReplyUserId())) {
			holder.nameTV.setText(evaluation.getUserNickname());
			holder.subnameTV.setVisibility(View.GONE);
			holder.replyTV.setVisibility(View.GONE);
		} else {
			holder.nameTV.setText(evaluation.getUserNickname());
			holder.subnameTV.setText(evaluation.getReplyUserNickname());
			holder.subnameTV.setVisibility(View.VISIBLE);
			holder.replyTV.setVisibility(View.VISIBLE);
		}
		// A stop flag of 1 replaces the content with a fixed notice.
		if (evaluation.getIsStop() == 1) {
			holder.contentTV.setText("评论已删除");
		} else {
			holder.contentTV.setText(evaluation.getContent());
		}
		// Stores the Evaluation under R.id.data so code handling the content view can read which
		// comment it shows.
		holder.contentTV.setTag(R.id.data, evaluation);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private TextView nameTV;
		private TextView subnameTV;
		private TextView contentTV;
		private TextView replyTV;
	}

}
