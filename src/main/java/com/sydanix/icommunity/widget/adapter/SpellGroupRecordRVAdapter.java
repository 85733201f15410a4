/*
 * Lists group-buy records as a row of user avatars. The constructor builds the image options and
 * keeps the caller's list as it is. Each bound row loads that record's user icon into a circular
 * image view, and the item count follows the list's size.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.GroupGoing;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SpellGroupRecordRVAdapter
 * @Description: 拼单记录展示适配器
 * 
 */
public class SpellGroupRecordRVAdapter extends
		RecyclerView.Adapter<SpellGroupRecordRVAdapter.ViewHolder> {

	/** 需要展示的 商品拼团记录列表 */
	private List<GroupGoing> datas = new ArrayList<GroupGoing>();
	/** 上下文对象 */
	protected Context mContext;

	/** 图片加载对象 */
	private ImageLoader mImageLoader;
	/** 图片配置对象 */
	private DisplayImageOptions mImageOptions;
	
	public SpellGroupRecordRVAdapter(Context context,
			List<GroupGoing> groupGoings) {
		this.mContext = context;

		mImageLoader = ImageLoader.getInstance();
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// The given list replaces the default empty one, so a null argument makes getItemCount
		// throw.
		this.datas = groupGoings;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		//加载用户头像
		mImageLoader.displayImage(datas.get(position).getUserIcon(), holder.recordCiv, mImageOptions);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.item_spell_record, parent, false);
		return new ViewHolder(mView);
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
		OnRecyclerViewItemClickListener mOnItemClickListener;

		CircleImageView recordCiv;

		public ViewHolder(View itemView) {
			super(itemView);
			recordCiv = (CircleImageView) itemView
					.findViewById(R.id.civ_record);
		}

		@Override
		public void onClick(View v) {
			// The click is forwarded only when a listener is present. It passes the clicked view,
			// its tag cast to String (any other tag type throws ClassCastException) and the
			// holder's position.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, (String)v.getTag(), getPosition());
			}
		}
	}

}
