/*
 * Shows IntegralRule cards in a RecyclerView, each with title, times text, content and a status
 * label chosen from the rule's isFinish code, on a background picked by position. Each bind stores
 * the rule on the card's background layout, and the holder's click handler passes that tag and the
 * position to the listener registered through setOnItemClickListener. The listener is captured
 * when a holder is created, so it must be set before the list is laid out.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.IntegralRule;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MineIntegralRVAdapter extends RecyclerView.Adapter<MineIntegralRVAdapter.viewHolder>{
    private List<IntegralRule> items = new ArrayList<>();
    private View parent;
    private LoadingDialog loadingDialog;
    private Intent turnLogin;
    private Intent turnFinish;

    private OnRecyclerViewItemClickListener mOnItemClickListener;

    protected Context mContext;
    public MineIntegralRVAdapter(Context c, List<IntegralRule> rules,View v) {
        mContext = c;
        // The rules list is held by reference; the caller must notify the adapter after changing
        // it.
        items = rules;
        parent = v;

        turnFinish = new Intent();
        turnFinish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        turnLogin = new Intent(mContext, LoginActivity.class);
        turnLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        loadingDialog = new LoadingDialog((mContext));
    }


    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        IntegralRule item = items.get(position);

        // Backgrounds repeat every five positions, and slots 1 and 4 share blue. Every position
        // sets a background, so a recycled holder never keeps the colour of an earlier card.
        if(position % 5 == 0){
            holder.backRL.setBackground(mContext.getResources().getDrawable(R.drawable.bg_integral_red));
        }
        if(position % 5 == 1){
            holder.backRL.setBackground(mContext.getResources().getDrawable(R.drawable.bg_integral_blue));
        }
        if(position % 5 == 2){
            holder.backRL.setBackground(mContext.getResources().getDrawable(R.drawable.bg_integral_yellow));
        }
        if(position % 5 == 3){
            holder.backRL.setBackground(mContext.getResources().getDrawable(R.drawable.bg_integral_green));
        }
        if(position % 5 == 4){
            holder.backRL.setBackground(mContext.getResources().getDrawable(R.drawable.bg_integral_blue));
        }


        holder.contentTV.setText(item.getPointContent());
        holder.nameTV.setText(item.getPointTitle());
        holder.timeTV.setText(item.getTimesContent());
        // The rule is stored on the clickable layout so onClick can hand the tapped rule to the
        // listener without looking it up by position.
        holder.backRL.setTag(item);

        // isFinish codes 0 to 3 each pick one label. Any other value sets no text, so the view
        // keeps whatever label it showed before being recycled.
        if(item.getIsFinish() == 0){
            holder.statusTV.setText("去完成");
        }
        if(item.getIsFinish() == 1){
            holder.statusTV.setText("可领取");
        }
        if(item.getIsFinish() == 2){
            holder.statusTV.setText("已完成");
        }
        if(item.getIsFinish() == 3){
            holder.statusTV.setText("去邀请");
        }

    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View V = LayoutInflater.from(mContext).inflate(R.layout.item_mine_integral, parent, false);
        // The holder takes the listener current at this moment; setting one later does not reach
        // holders already created.
        viewHolder holder = new viewHolder(V,mOnItemClickListener);
        return holder;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Only the background layout is wired for clicks, so taps are reported only when they land on
     * it.
     */
    class viewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameTV;
        TextView timeTV;
        TextView contentTV;
        TextView statusTV;
        RelativeLayout backRL;

        OnRecyclerViewItemClickListener mOnItemClickListener;

        public viewHolder(View v, OnRecyclerViewItemClickListener onItemClick) {
            super(v);
            nameTV = (TextView) v.findViewById(R.id.tv_integral_title);
            timeTV = (TextView) v.findViewById(R.id.tv_integral_time);
            contentTV = (TextView) v.findViewById(R.id.tv_integral_content);
            statusTV = (TextView) v.findViewById(R.id.tv_integral_status);
            backRL = (RelativeLayout) v.findViewById(R.id.rl_integral_back);

            this.mOnItemClickListener = onItemClick;
            backRL.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The tag passed on is the IntegralRule set in onBindViewHolder.
                mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
            }
        }
    }
}
