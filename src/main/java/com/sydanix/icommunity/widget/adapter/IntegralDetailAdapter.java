/*
 * Binds a list of point-history entries to list rows, each showing the entry's content, creation
 * time and a signed point value. getView inflates a row only when no recycled view is passed in.
 * It caches the row's three text views in a holder stored as the view's tag, then fills them from
 * the entry at that position.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.IntegralDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor keeps the caller's list object itself, so edits the caller makes to it appear
 * once the list view is told the data changed.
 */
public class IntegralDetailAdapter extends BaseAdapter {
    private List<IntegralDetail> list = new ArrayList<IntegralDetail>();
    private Context mContext;
    public IntegralDetailAdapter(List<IntegralDetail> list, Context mContext){
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not stay with an entry if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IntegralDetail detail = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.integral_detail_item,
                    parent, false);
            holder = new ViewHolder();
            holder.scoreTV = ((TextView) convertView
                    .findViewById(R.id.tv_integral_score));
            holder.timeTV = ((TextView) convertView
                    .findViewById(R.id.tv_integral_time));
            holder.contentTV = ((TextView) convertView
                    .findViewById(R.id.tv_integral_content));
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.contentTV.setText(detail.getContent());
        holder.timeTV.setText(detail.getCreateTime());
        // Category 0 shows the points with a plus sign in the theme colour, and category 1 with a
        // minus sign in the font_color_a8a8a8 colour. For example, 20 points in category 1 reads
        // "-20". Any other category sets neither text nor colour, so the score view keeps what it
        // was inflated with or last bound to.
        if(detail.getCategory() == 0){
            holder.scoreTV.setText("+" + detail.getPoint());
            holder.scoreTV.setTextColor(mContext.getResources().getColor(R.color.color_theme));
        }else if(detail.getCategory() == 1){
            holder.scoreTV.setText("-" + detail.getPoint());
            holder.scoreTV.setTextColor(mContext.getResources().getColor(R.color.font_color_a8a8a8));
        }
        return convertView;
    }

    private class ViewHolder{
        TextView timeTV;
        TextView scoreTV;
        TextView contentTV;
    }
}
