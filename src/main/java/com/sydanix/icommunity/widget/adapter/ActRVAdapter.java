/*
 * Binds a list of StoreAct items into RecyclerView rows showing an icon, the content text and a
 * "begin-end" time range. The click listener is copied into each ViewHolder when it is created, so
 * setOnItemClickListener has to be called before the RecyclerView creates its rows, or those rows
 * report no clicks. getDistanceStr is a standalone helper that turns a distance into a display
 * string.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.StoreAct;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActRVAdapter extends RecyclerView.Adapter<ActRVAdapter.ViewHolder> {

    protected Context mContext;

    private OnRecyclerViewItemClickListener mOnItemClickListener;

    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * The constructor replaces this empty list with the caller's list, so later changes to that
     * list show up after the adapter is notified.
     */
    private List<StoreAct> datas = new ArrayList<StoreAct>();

    public ActRVAdapter(Context context, List<StoreAct> mDatas,
                              ImageLoader mImageLoader, DisplayImageOptions mImageOptions) {
        this.datas = mDatas;
        this.imageLoader = mImageLoader;
        this.imageOptions = mImageOptions;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        StoreAct act = datas.get(i);
        // 图片展示
        imageLoader.displayImage(act.getIconUrl(), holder.actIV, imageOptions);
        // 活动名
        holder.nameTV.setText(act.getContent());
        //活动时间
        holder.timeTV.setText(act.getBeginTime() + "-" + act.getEndTime());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_store_act, viewGroup, false);
        // The listener is captured now; changing it later does not update holders that already
        // exist.
        return new ViewHolder(view, mOnItemClickListener);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnRecyclerViewItemClickListener mOnItemClickListener;
        private ImageView actIV;
        private TextView nameTV;
        private TextView timeTV;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            this.mOnItemClickListener = listener;
            itemView.setOnClickListener(this);
            actIV = (ImageView) itemView.findViewById(R.id.iv_act);
            nameTV = (TextView) itemView.findViewById(R.id.tv_act_name);
            timeTV = (TextView) itemView.findViewById(R.id.tv_act_time);
        }

        @Override public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Passes the clicked view's tag and the holder's current adapter position to the
                // listener.
                mOnItemClickListener.onItemClick(v, v.getTag() , getPosition());
            }
        }
    }

    /**
     * "0" rounds to a whole number and "0.00" keeps two decimals; both are shared static
     * instances.
     */
    private final static DecimalFormat mDecimalFormat = new DecimalFormat("0");
    private final static DecimalFormat mDecimalFormat2 = new DecimalFormat("0.00");

    public static String getDistanceStr(Double distance) {
        if (distance == null)
            return "";
        // The check runs before rounding, so 999.6 gives "距我1000米" and not a kilometre value; 2500
        // becomes 2.5 and gives "距我2.50千米".
        if (distance < 1000) {
            return "距我" + mDecimalFormat.format(distance) + "米";
        } else {
            Double kilometers = distance / 1000;
            return "距我" + mDecimalFormat2.format(kilometers) + "千米";
        }
    }
}
