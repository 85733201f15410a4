/*
 * Lists stores for appointments. Each row shows image, distance, name, per-person fee and category
 * tag, and a follow icon toggles a guide popup for the store's coordinates. The image loader and
 * options come from the caller. The item listener must be set through setOnItemClickListener
 * before rows are created, because onCreateViewHolder hands the current listener to each new
 * holder. Row clicks carry the bound AppointOnline as the tag.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.MoneyUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.AppointOnline;
import com.sydanix.icommunity.widget.GuidePopupWindow;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreAppointRVAdapter extends
		RecyclerView.Adapter<StoreAppointRVAdapter.StoreViewHolder> {

	/** 需要展示的 店铺优惠列表 */
	private List<AppointOnline> datas = new ArrayList<AppointOnline>();
	/** 上下文对象 */
	protected Context mContext;
	/** RecyclerView 条目点击事件监听器 */
	private OnRecyclerViewItemClickListener mOnItemClickListener;

	/** 图片加载 */
	private ImageLoader mImageLoader;
	// 图片配置对象
	private DisplayImageOptions mImageOptions;

	public StoreAppointRVAdapter(Context context,
			List<AppointOnline> recommends, ImageLoader mImageLoader,
			DisplayImageOptions mImageOptions) {
		this.mContext = context;
		this.datas = recommends;

		this.mImageLoader = mImageLoader;
		this.mImageOptions = mImageOptions;
	}

	@Override
	public void onBindViewHolder(StoreViewHolder holder, int position) {
		final AppointOnline data = datas.get(position);

		// 加载店铺图片
		if (holder.storeMIV.getTag() == null
				|| !holder.storeMIV.getTag().equals(data.getIconUrl()) ){
			holder.storeMIV.setTag(data.getIconUrl() );
			mImageLoader.displayImage(data.getIconUrl(), holder.storeMIV, mImageOptions);
		}
		// 距离
		holder.distanceTV.setText(GuessRVAdapter.getDistanceStr(Double.valueOf(data
				.getDistance())));
		// 店铺名字
		holder.nameTV.setText(data.getName());
		// 描述信息
		holder.infoTV.setText("人均\b\u00A5"
				+ MoneyUtil.format2Decimal(Integer.valueOf(data.getFeePerPerson())));
		// 店铺条目设置点击事件
		holder.underLL.setTag(data);
		// The listener is made anew on each bind, so it captures this row's coordinates rather
		// than those of the holder's earlier store.
		holder.followIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGuide(data.getLan(), data.getLon(), v);
			}
		});
		
		holder.tagTV.setText(data.getCategoryText());
	}

	@Override
	public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.item_undertline_store, parent, false);
		return new StoreViewHolder(mView, mOnItemClickListener);
	}

	/**
	 * 设置点击事件对应的监听器
	 * */
	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	/**
	 * Created on the first follow tap and then shared by every row.
	 */
	private GuidePopupWindow guidePopupWindow;

	/* 地图定位 */
	private void showGuide(double lan, double lon, View v) {
		// A tap while the popup is showing only dismisses it, even when the tap comes from another
		// row. The next tap then shows the popup for the tapped store, centred, with its lan and
		// lon.
		if (guidePopupWindow == null)
			guidePopupWindow = new GuidePopupWindow(mContext);
		if (guidePopupWindow.isShowing()) {
			guidePopupWindow.dismiss();
		} else {
			guidePopupWindow.show(v, Gravity.CENTER, 0, 0, lan, lon);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}
	class StoreViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		OnRecyclerViewItemClickListener mOnItemClickListener;

		ManeImageView storeMIV;
		TextView distanceTV;
		TextView nameTV;
		TextView infoTV;
		TextView discountTV;
		ImageView followIV;
		LinearLayout underLL;
		TextView tagTV;

		/**
		 * The listener is captured when the holder is created. A later setOnItemClickListener call
		 * does not reach holders that already exist.
		 */
		public StoreViewHolder(View itemView,
				OnRecyclerViewItemClickListener mOnItemClickListener) {
			super(itemView);
			storeMIV = (ManeImageView) itemView.findViewById(R.id.miv_store);
			distanceTV = (TextView) itemView
					.findViewById(R.id.tv_store_distance);
			infoTV = (TextView) itemView.findViewById(R.id.tv_store_info);
			discountTV = (TextView) itemView
					.findViewById(R.id.tv_store_discount);
			nameTV = (TextView) itemView.findViewById(R.id.tv_store_name);
			followIV = (ImageView) itemView.findViewById(R.id.iv_store_follow);
			underLL = (LinearLayout) itemView.findViewById(R.id.under_line_ll);
			tagTV = (TextView) itemView.findViewById(R.id.tv_store_tag1);

			this.mOnItemClickListener = mOnItemClickListener;
			underLL.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A click on the underline layout passes that layout, its AppointOnline tag and the
			// holder position.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, v.getTag(), getPosition());
			}
		}
	}

}
