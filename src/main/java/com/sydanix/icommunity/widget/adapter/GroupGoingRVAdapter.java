/*
 * Binds a list of GroupGoing records into a RecyclerView for one group buy, one row each, showing
 * the organiser's avatar and name, how many more people are needed, and a countdown. Rows with
 * status 0 get an enabled join button and a running countdown. When that countdown ends, its
 * listener greys the row out; any other status shows the finished state at once. A join tap reuses
 * one Intent held by the adapter to open ConfirmGroupActivity with the shared GroupBuy and that
 * row's record id. A tap on the row itself goes to the optional item click listener.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupBuy;
import com.sydanix.icommunity.data.GroupGoing;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.shopping.onlineGroup.ConfirmGroupActivity;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.zCountDownView.CountDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every row's join button, so the tag on the clicked view is the
 * only thing that tells the rows apart.
 */
public class GroupGoingRVAdapter extends RecyclerView.Adapter<GroupGoingRVAdapter.ViewHolder> implements View.OnClickListener {
    private List<GroupGoing> datas = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Built once and reused for every join tap; each tap's putExtra calls overwrite the values
     * left under the same keys by the previous tap.
     */
    private Intent turnConfirm;
    /**
     * The same group buy for all rows; it is sent as cur_goods with every join tap.
     */
    private GroupBuy group;

    protected Context mContext;

    public GroupGoingRVAdapter(Context context, List<GroupGoing> datas, GroupBuy group) {
        this.datas = datas;
        this.imageLoader = ImageLoader.getInstance();
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty_img)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.ic_empty_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(600))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.mContext = context;
        this.turnConfirm = new Intent(mContext, ConfirmGroupActivity.class);
        // NEW_TASK lets startActivity succeed even when the supplied context is not an Activity.
        this.turnConfirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.group = group;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GroupGoing going = datas.get(position);

        // The whole GroupGoing becomes the row layout's tag, which ViewHolder.onClick hands to the
        // item click listener as its data argument.
        holder.groupRl.setTag(going);
        imageLoader.displayImage(going.getUserIcon(), holder.purchaserCIV, imageOptions);
        holder.nameTV.setText(going.getUserNickname());
        holder.delTV.setText("还差" + going.getNeedNumber() + "人");
        // Visibility is reset on every bind because holders are recycled, so a row that was shown
        // as finished must not keep that look when rebound to an open record.
        holder.countDownView.setVisibility(View.VISIBLE);
        holder.finishTV.setVisibility(View.INVISIBLE);
        // Status 0 is treated as open; every other value takes the finished branch, which disables
        // the join button and hides the countdown.
        if (going.getStatus().intValue() == 0) {
            holder.goTV.setBackgroundResource(R.drawable.btn_bg_green);
            holder.goTV.setEnabled(true);
            // The record id tagged here is what onClick reads back and sends as the recordId
            // extra.
            holder.goTV.setTag(going.getRecordId());
            holder.goTV.setOnClickListener(this);

            //倒计时
            holder.countDownView.setVisibility(View.VISIBLE);
            holder.finishTV.setVisibility(View.INVISIBLE);
            // The end listener captures this holder, so when the countdown ends it switches the
            // row to the finished look and disables joining without a rebind.
            holder.countDownView.setCountTime(going.getFinishMillions())
                    .startCountDown()
                    .setCountDownEndListener(new CountDownView.CountDownEndListener() {
                        @Override
                        public void onCountDownEnd() {
                            holder.countDownView.setVisibility(View.INVISIBLE);
                            holder.finishTV.setVisibility(View.VISIBLE);
                            holder.goTV.setBackgroundResource(R.drawable.shape_e1e1e1);
                            holder.goTV.setEnabled(false);
                            holder.countDownView.destoryCountDownView();
                        }
                    });
        } else {
            holder.finishTV.setVisibility(View.VISIBLE);
            holder.goTV.setBackgroundResource(R.drawable.shape_e1e1e1);
            holder.goTV.setEnabled(false);
            holder.countDownView.setVisibility(View.INVISIBLE);
            holder.countDownView.destoryCountDownView();
        }
        // Runs after both status branches, so a user already in the group never sees the join
        // button, whatever the status.
        if (hasJoin(going.getUserList())) {
            holder.goTV.setVisibility(View.INVISIBLE);
        } else {
            holder.goTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans the list, comparing each id with the logged-in user's id through TextUtils.equals,
     * which also counts two nulls as equal; an empty list returns false. Example: with userList
     * [a, b] and a current id of b, it returns true at the second element.
     */
    private boolean hasJoin(List<String> userList) {
        for (String user : userList) {
            if (TextUtils.equals(user, UserInfo.getUserInfo().getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_purchaser, parent, false);
        return new ViewHolder(view, mOnItemClickListener);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        turnConfirm.putExtra("cur_goods", group);
        // v is the join button, whose tag is the record id set at bind time, so the Intent carries
        // the tapped row's id.
        turnConfirm.putExtra("recordId", v.getTag().toString());
        mContext.startActivity(turnConfirm);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnRecyclerViewItemClickListener mOnItemClickListener;
        private CircleImageView purchaserCIV;
        private TextView nameTV, delTV, finishTV;
        private CountDownView countDownView;
        private TextView goTV;
        private RelativeLayout groupRl;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            this.mOnItemClickListener = listener;
            this.purchaserCIV = (CircleImageView) itemView.findViewById(R.id.civ_purchaser);
            this.nameTV = (TextView) itemView.findViewById(R.id.tv_purchaser_name);
            this.countDownView = (CountDownView) itemView.findViewById(R.id.item_group_countdown);
            this.goTV = (TextView) itemView.findViewById(R.id.tv_go_group);
            this.delTV = (TextView) itemView.findViewById(R.id.tv_del_num);
            this.finishTV = (TextView) itemView.findViewById(R.id.tv_finish_flag);
            this.groupRl = (RelativeLayout) itemView.findViewById(R.id.rl_group_record);
            this.groupRl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // v is the row layout, so getTag returns that row's GroupGoing; the listener was
                // copied in when the holder was built, so one set later does not reach existing
                // holders.
                mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
            }
        }
    }
}
