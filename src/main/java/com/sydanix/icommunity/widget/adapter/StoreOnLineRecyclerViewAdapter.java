/*
 * Shows recommended online stores. Each row has a top image, a nested horizontal
 * RecommendRecyclerView of that store's goods, and a title image shown only on the first row.
 * getItemViewType returns the row's layout id, which onCreateViewHolder inflates directly, so
 * every row uses one layout. The image loader and options come from the caller. Row clicks go to
 * the listener set through setOnRecommendItemClickListener, with the row's StoreRecommend as the
 * tag.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.StoreRecommend;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.sydanix.icommunity.widget.RecommendRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreOnLineRecyclerViewAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** 需要展示的 店铺列表 */
	private List<StoreRecommend> storeRecommends = new ArrayList<StoreRecommend>();
	/** 上下文对象 */
	private Context mContext;
	/** 图片加载 */
	private ImageLoader mImageLoader;
	// 图片配置对象
	private DisplayImageOptions mImageOptions;
	/** RecyclerView 条目点击事件监听器 */
	private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

	public StoreOnLineRecyclerViewAdapter(Context mContext,
			List<StoreRecommend> mStoreRecommends, 
			ImageLoader mImageLoader, DisplayImageOptions mImageOptions) {
		this.mImageLoader = mImageLoader;
		this.mImageOptions = mImageOptions;
		this.mContext = mContext;
		this.storeRecommends = mStoreRecommends;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// viewType is the layout resource id returned by getItemViewType, so it is inflated as is.
		View mview = LayoutInflater.from(mContext).inflate(viewType, parent,
				false);

		return new ViewHoldRecommend(mview);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		// 加载图片
		mImageLoader.displayImage(storeRecommends.get(position).getIcon(), ((ViewHoldRecommend) holder).topIV, mImageOptions);
		// 加载商品推荐
		RecommendRVAdapter adapter = new RecommendRVAdapter(mContext,
				storeRecommends.get(position), mImageLoader);
		((ViewHoldRecommend) holder).goodsRV.setAdapter(adapter);

		((ViewHoldRecommend) holder).itemLL.setTag(storeRecommends
				.get(position));

		// 设置标题分类
		if (position==0) {
			((ViewHoldRecommend) holder).titleIV.setVisibility(View.VISIBLE);
		}else {
			((ViewHoldRecommend) holder).titleIV.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return storeRecommends.size();
	}

	class ViewHoldRecommend extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		private ImageView topIV;
		private ImageView titleIV;
		private RecommendRecyclerView goodsRV;
		private LinearLayout itemLL;

		public ViewHoldRecommend(View itemView) {
			super(itemView);

			topIV = (ImageView) itemView.findViewById(R.id.iv_recommend_top);
			titleIV = (ImageView) itemView.findViewById(R.id.tv_recommend_title);
			goodsRV = (RecommendRecyclerView) itemView
					.findViewById(R.id.iv_recommend_goods);
			// A single-row grid in horizontal orientation makes the goods scroll sideways. It is
			// set up once per holder.
			goodsRV.setLayoutManager(new GridLayoutManager(mContext, 1,
					GridLayoutManager.HORIZONTAL, false));
			itemLL = (LinearLayout) itemView.findViewById(R.id.ll_recommend);
			itemLL.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Passes the clicked layout, its StoreRecommend tag and the holder position to the
			// listener set through setOnRecommendItemClickListener.
			onRecyclerViewItemClickListener.onItemClick(v, v.getTag(),
					getPosition());
		}
	}

	/**
	 * A holder that only wraps the given view, with no child lookups.
	 */
	class ViewHoldGroup extends RecyclerView.ViewHolder {
		public ViewHoldGroup(View itemView) {
			super(itemView);
		}
	}

	public void setOnRecommendItemClickListener(
			OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
		this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position returns the same layout id, which onCreateViewHolder inflates directly.
		return R.layout.item_online_recommend;
	}
}
