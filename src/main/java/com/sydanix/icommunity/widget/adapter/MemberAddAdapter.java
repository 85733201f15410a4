/*
 * Lists TeamMember rows with nickname, round avatar and two action buttons, pass and refuse. The
 * adapter itself is the click listener for both buttons in every row: each bind stores the row's
 * member on the button under the R.id.data tag, and onClick tells the buttons apart by view ID and
 * forwards that member's group ID and user ID to the onMemberOperateListener set through
 * setOnMemberListener. Until a listener is set, button clicks do nothing.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MemberAddAdapter extends BaseAdapter implements View.OnClickListener{
    private Context mContext;
    private List<TeamMember> items = new ArrayList<>();
    private onMemberOperateListener operateListener;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MemberAddAdapter(List<TeamMember> members, Context c) {
        // The caller's list is held by reference, so it must notify the adapter after changing it.
        this.items = members;
        this.mContext = c;
        // Uses the process-wide ImageLoader singleton rather than one passed in.
        imageLoader = ImageLoader.getInstance();
        // Empty and failed avatar URLs both show ic_empty_img; images decode as RGB_565 and are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamMember member = items.get(position);
        ViewHolder vh;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member_add, parent, false);
            vh = new ViewHolder();
            vh.nameTV = (TextView) convertView.findViewById(R.id.tv_member_name);
            vh.memberCIV = (CircleImageView) convertView.findViewById(R.id.civ_member);
            vh.passTV = (TextView) convertView.findViewById(R.id.tv_pass);
            vh.refuseTV = (TextView) convertView.findViewById(R.id.tv_refuse);

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.nameTV.setText(member.getNickname());
        imageLoader.displayImage(member.getIcon(), vh.memberCIV, options);
        // Listener and tag are set on every bind, not only at inflation, because a recycled row
        // must report the member it now shows.
        vh.passTV.setOnClickListener(this);
        vh.passTV.setTag(R.id.data, member);
        vh.refuseTV.setOnClickListener(this);
        vh.refuseTV.setTag(R.id.data, member);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons, so the view ID decides whether the member is passed or
        // refused.
        switch (v.getId()){
            case R.id.tv_pass:
                // Clicks made before setOnMemberListener is called are dropped.
                if(operateListener != null){
                    operateListener.onItemPass(((TeamMember) v.getTag(R.id.data)).getGroupId(),
                            ((TeamMember) v.getTag(R.id.data)).getUserId());
                }
                break;

            case R.id.tv_refuse:
                if(operateListener != null){
                    operateListener.onItemRefuse(((TeamMember) v.getTag(R.id.data)).getGroupId(),
                            ((TeamMember) v.getTag(R.id.data)).getUserId());
                }
                break;

        }
    }

    public void setOnMemberListener(onMemberOperateListener listener) {
        operateListener = listener;
    }


    private class ViewHolder {
        private TextView nameTV;
        private CircleImageView memberCIV;
        private TextView passTV;
        private TextView refuseTV;
    }

    /**
     * Callbacks for the two row actions; both receive the group ID and user ID of the member whose
     * button was clicked.
     */
    public interface onMemberOperateListener {
        void onItemPass(String groupId, String userId);

        void onItemRefuse(String groupId, String userId);
    }
}
