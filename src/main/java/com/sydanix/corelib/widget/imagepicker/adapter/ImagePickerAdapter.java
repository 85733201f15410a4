/*
 * Shows a private copy of an image list in a RecyclerView, plus one trailing add cell while the
 * count is below maxImgCount. Image cells load thumbnails through the shared picker loader at the
 * item-size dimension in pixels. Taps report the adapter position, or -1 for the add cell, and
 * delete taps hand the item itself to the delete listener. The adapter removes nothing on its own,
 * so the shown list changes only through setImages.
 */
package com.sydanix.corelib.widget.imagepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydanix.corelib.R;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的缩略图列表. 不足 maxImgCount 张时最后一格是"添加", 点它回调位置 -1.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final int maxImgCount;
	/**
	 * A copy of the caller's list; getImages returns this copy, not the original.
	 */
	private ArrayList<ImageItem> mData;
	/**
	 * Whether there is room for another image, which decides if the add cell exists; with max 9
	 * and 9 images it is false, giving 9 cells and no add cell.
	 */
	private boolean isAdded;
	private boolean mDeleteEnable;
	private OnRecyclerViewItemClickListener mListener;
	private onItemDeleteListener mDeleteListener;

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface onItemDeleteListener {
		void onItemDelete(ImageItem imageItem);
	}

	public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.maxImgCount = maxImgCount;
		setImages(data);
	}

	public void setImages(List<ImageItem> data) {
		// Copying means later edits to the caller's list do not show until setImages is called
		// again.
		mData = new ArrayList<ImageItem>(data);
		isAdded = mData.size() < maxImgCount;
		notifyDataSetChanged();
	}

	public List<ImageItem> getImages() {
		return mData;
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		mListener = listener;
	}

	public void setOnItemDeleteListener(onItemDeleteListener listener) {
		mDeleteListener = listener;
	}

	/** 每张图显示删除按钮 */
	public void openDelete() {
		mDeleteEnable = true;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Example: 3 images with room give 4 cells, index 3 being the add cell.
		return isAdded ? mData.size() + 1 : mData.size();
	}

	@Override
	public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SelectedPicViewHolder(mInflater.inflate(R.layout.imagepicker_list_item_image, parent, false));
	}

	@Override
	public void onBindViewHolder(final SelectedPicViewHolder holder, int position) {
		// The add cell, when present, sits at the index equal to the image count.
		if (isAdded && position == mData.size()) {
			holder.iv_img.setImageResource(R.drawable.imagepicker_add);
			holder.iv_delete.setVisibility(View.GONE);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// -1 lets the listener tell the add cell apart from any image position.
						mListener.onItemClick(v, -1);
					}
				}
			});
			return;
		}
		final ImageItem item = mData.get(position);
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.imagepicker_item_size);
		ImagePicker.getInstance().getImageLoader().displayImage(mContext, item.path, holder.iv_img, size, size);
		holder.iv_delete.setVisibility(mDeleteEnable ? View.VISIBLE : View.GONE);
		// Listeners are set on every bind because one holder may be reused for the add cell and
		// for image cells.
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDeleteListener != null) {
					// The item is captured at bind time, so the listener gets the object rather
					// than an index that may have shifted.
					mDeleteListener.onItemDelete(item);
				}
			}
		});
		holder.iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position is read at tap time, so it reflects moves that happened after
					// this bind.
					mListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	/**
	 * Looks up the thumbnail and delete button once per inflated row.
	 */
	static class SelectedPicViewHolder extends RecyclerView.ViewHolder {
		private final ImageView iv_img;
		private final ImageView iv_delete;

		SelectedPicViewHolder(View view) {
			super(view);
			iv_img = (ImageView) view.findViewById(R.id.iv_img);
			iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		}
	}
}
