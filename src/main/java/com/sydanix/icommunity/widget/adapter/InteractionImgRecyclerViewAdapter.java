/*
 * Shows a list of image URLs as RecyclerView items, each an ImageView loaded through the given
 * ImageLoader with fixed display options, and reports taps with the image's URL and position.
 * onBindViewHolder stores the URL as the ImageView's tag so the holder's click handler can read it
 * back. The click listener is handed to each holder when it is created, so setOnItemClickListener
 * must be called before holders are created for them to report clicks.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class InteractionImgRecyclerViewAdapter extends
		RecyclerView.Adapter<InteractionImgRecyclerViewAdapter.ViewHolder> {

	protected Context mContext;
	private OnRecyclerViewItemClickListener mOnItemClickListener;

	private List<String> imgURL = new ArrayList<>();
	private ImageLoader imageLoader;
	private DisplayImageOptions mImageOptions;

	public InteractionImgRecyclerViewAdapter(Context mContext,
			List<String> imgURL, ImageLoader imageLoader) {
		super();
		this.mContext = mContext;
		this.imgURL.clear();
		// From here the adapter reads the caller's list itself, so changes the caller makes to it
		// must be followed by a notify call on this adapter.
		this.imgURL = imgURL;
		this.imageLoader = imageLoader;

		// Empty and failed URLs both show ic_empty_img; RGB_565 decodes at two bytes per pixel,
		// and loaded images are kept in both the memory and disk caches.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// The tag is set again on every bind because holders are reused, so a click always reports
		// the URL now shown rather than an earlier one.
		holder.IV.setTag(imgURL.get(position));
		imageLoader.displayImage(imgURL.get(position), holder.IV, mImageOptions);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View V = LayoutInflater.from(mContext).inflate(
				R.layout.item_interaction_img, parent, false);
		// The holder keeps the listener current at creation time, so a listener set later reaches
		// only holders created after it.
		ViewHolder holder = new ViewHolder(V, mOnItemClickListener);
		return holder;
	}

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemCount() {
		return imgURL.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		ImageView IV;

		OnRecyclerViewItemClickListener mOnItemClickListener;

		public ViewHolder(View v, OnRecyclerViewItemClickListener onItemClick) {
			super(v);
			IV = (ImageView) v.findViewById(R.id.iv_interaction);

			this.mOnItemClickListener = onItemClick;
			IV.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// getPosition gives the holder's position at click time, which may differ from the
				// position it was last bound at.
				mOnItemClickListener.onItemClick(v, (String) v.getTag(),
						getPosition());
			}
		}
	}
}
