/*
 * Binds VenueListInfo records to RecyclerView rows built from item_venue_list. VenueViewHolder
 * looks up the icon and three text views once, when the row is created. onBindViewHolder then
 * loads the icon through the caller's ImageLoader and options, and writes the kind, court count
 * and hours. It also attaches a click handler that passes the bound position to the listener set
 * with setOnItemClickListener.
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
import com.sydanix.icommunity.data.VenueListInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A store's venues: icon, kind, court count and opening hours. A tap reports the row's position.
 */
public class VenueListAdapter extends RecyclerView.Adapter<VenueListAdapter.VenueViewHolder> {
    private Context mContext;
    private List<VenueListInfo> list;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public VenueListAdapter(Context context, List<VenueListInfo> list, ImageLoader imageLoader,
                            DisplayImageOptions imageOptions) {
        this.mContext = context;
        this.list = list;
        this.mImageLoader = imageLoader;
        this.mImageOptions = imageOptions;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public VenueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's; attachToRoot is false
        // because RecyclerView adds the row itself.
        return new VenueViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_venue_list, parent, false));
    }

    @Override
    public void onBindViewHolder(VenueViewHolder holder, final int position) {
        VenueListInfo venue = list.get(position);
        mImageLoader.displayImage(venue.getIconUrl(), holder.venueIV, mImageOptions);
        holder.nameTV.setText(venue.getCategoryText());
        // A count of 3 shows as "3个场地".
        holder.countTV.setText(venue.getVenueCount() + "个场地");
        // Hours are whole, so 9 and 22 give "营业时间 9:00-22:00".
        holder.timeTV.setText("营业时间 " + venue.getBeginTime() + ":00-" + venue.getEndTime() + ":00");
        // A new listener replaces the old one on each bind, so the position it reports is the one
        // from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the tap happens, so a listener set after binding still
                // receives it.
                if (onItemClickListener != null)
                    onItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VenueViewHolder extends RecyclerView.ViewHolder {
        private ImageView venueIV;
        private TextView nameTV, countTV, timeTV;

        public VenueViewHolder(View itemView) {
            super(itemView);
            venueIV = (ImageView) itemView.findViewById(R.id.iv_venue_list);
            nameTV = (TextView) itemView.findViewById(R.id.tv_venue_list_name);
            countTV = (TextView) itemView.findViewById(R.id.tv_venue_list_count);
            timeTV = (TextView) itemView.findViewById(R.id.tv_venue_list_time);
        }
    }

    /**
     * Receives the position the row was bound at; the venue itself is not passed.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
