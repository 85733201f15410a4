/*
 * Shows product reviews in a ListView, reusing inflated rows through a ViewHolder kept in the
 * view's tag. The holder caches the name, time, content, rating bar and avatar views, and getView
 * writes only the content text into them.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.ratingbar.RatingBar;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.Evaluation;

import java.util.List;

public class GoodsEvaListAdapter extends BaseAdapter {
    /**
     * Held by reference from the caller and must not be null, since getCount reads its size.
     */
    private List<Evaluation> evaluationList;
    private Context mContext;

    public GoodsEvaListAdapter(Context context, List<Evaluation> evaluationList) {
        mContext = context;
        this.evaluationList = evaluationList;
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
        // The five view lookups run once per inflated row; later binds read the holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_evaluation, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_goods_eva_name);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.tv_goods_eva_time);
            viewHolder.contentTV = (TextView) convertView.findViewById(R.id.tv_goods_eva_content);
            viewHolder.evaRB = (RatingBar) convertView.findViewById(R.id.rb_goods_eva);
            viewHolder.evaIV = (CircleImageView) convertView.findViewById(R.id.civ_eva_user);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Content is the only value refreshed per position, read straight from the list rather
        // than through getItem.
        viewHolder.contentTV.setText(evaluationList.get(position).getContent());
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV, timeTV, contentTV;
        private RatingBar evaRB;
        private CircleImageView evaIV;
    }
}
