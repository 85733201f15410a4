/*
 * Fills a list of team members, each row showing the member's icon, nickname and a role badge
 * chosen from the member's category number. Rows reuse views: a new row inflates the layout and
 * keeps its ViewHolder as the view's tag, and a recycled row takes the holder back from that tag.
 * The image loader and its options come from the caller.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.TeamMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼场添加成员适配器
 */
public class TeamMemberAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's own list rather than a copy.
     */
    private List<TeamMember> items = new ArrayList<TeamMember>();
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public TeamMemberAdapter(List<TeamMember> items, Context mContext, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        this.items = items;
        this.mContext = mContext;
        this.imageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not anything taken from the member.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        TeamMember item = items.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_team_member, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_member_name);
            viewHolder.flagTV = (TextView) convertView.findViewById(R.id.tv_member_flag);
            viewHolder.memberCIV = (CircleImageView) convertView.findViewById(R.id.civ_member);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is requested on every call, recycled rows included, so a reused avatar view
        // switches to the current member.
        imageLoader.displayImage(item.getIcon(), viewHolder.memberCIV, displayImageOptions);
        viewHolder.nameTV.setText(item.getNickname());
        // Category 0 gets the 群主 badge on color_ff441b, 1 gets 管理员 on color_border_27b6ff, and any
        // other value hides the badge with GONE, which also clears a badge left over from a
        // recycled row.
        if (item.getCategory() == 0) {
            viewHolder.flagTV.setVisibility(View.VISIBLE);
            viewHolder.flagTV.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff441b));
            viewHolder.flagTV.setText("群主");
        } else if (item.getCategory() == 1) {
            viewHolder.flagTV.setVisibility(View.VISIBLE);
            viewHolder.flagTV.setBackgroundColor(mContext.getResources().getColor(R.color.color_border_27b6ff));
            viewHolder.flagTV.setText("管理员");
        } else {
            viewHolder.flagTV.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the three child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private TextView nameTV;
        private TextView flagTV;
        private CircleImageView memberCIV;
    }
}
