/*
 * Shows store categories as a single-choice list of radio buttons. Each bind records the row's
 * radio in radioList and attaches a checked-change listener. When a radio becomes checked, the
 * listener clears the flag on every category and unchecks every recorded radio, then re-marks its
 * own. This keeps at most one category flagged in the data. Each row's checked state is restored
 * from its category's flag.
 */
package com.sydanix.icommunity.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Category;
import com.sydanix.icommunity.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailClsRecyclerViewAdapter extends
		RecyclerView.Adapter<StoreDetailClsRecyclerViewAdapter.ClassViewHolder> {

	/** 需要展示的 店铺分类信息 */
	private List<Category> clsList = new ArrayList<Category>();
	/**
	 * Holds the category of the most recently bound row. The listener uses the captured
	 * boundCategory instead, because this field changes on every bind.
	 */
	private Category mCategory;
	/** 上下文对象 */
	protected Context mContext;
	/** RecyclerView 条目点击事件监听器 */
	private OnRecyclerViewItemClickListener mOnItemClickListener;

	/** radio */
	private List<RadioButton> radioList = new ArrayList<RadioButton>();

	public StoreDetailClsRecyclerViewAdapter(Context context,
			List<Category> clsList) {
		this.mContext = context;
		this.clsList = clsList;
		radioList.clear();
	}

	@Override
	public void onBindViewHolder(final ClassViewHolder holder, int position) {

		mCategory = clsList.get(position);
		// 当前条目对应的分类，供选中回调使用
		final Category boundCategory = mCategory;
		// The holder's radio is added on every bind, so a holder bound several times appears
		// several times. The loop below unchecks each entry, repeated ones included.
		radioList.add(holder.nameRB);
		holder.nameRB.setText(mCategory.getName());
		// The new listener replaces the previous bind's one before setChecked runs below.
		// Restoring the check state therefore fires this row's listener, not one holding an older
		// category.
		holder.nameRB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							for (Category category : clsList) {
								category.setChecked(false);
							}
							// Unchecking fires the other radios' listeners with isChecked false,
							// and those branches do nothing.
							for (RadioButton rb : radioList) {
								rb.setChecked(false);
							}
							boundCategory.setChecked(true);
							// The radio is checked again because the loop above also unchecked it,
							// since it is in radioList.
							buttonView.setChecked(true);

						}
					}
				});
		// If the category's flag is true, this call fires the listener above, which clears the
		// flags of all other categories.
		holder.nameRB.setChecked(mCategory.getChecked());
	}

	@Override
	public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.item_shop_detail_cls, parent, false);
		return new ClassViewHolder(mView, mOnItemClickListener);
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
		return clsList.size();
	}

	class ClassViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		OnRecyclerViewItemClickListener mOnItemClickListener;

		RadioButton nameRB;

		public ClassViewHolder(View itemView,
				OnRecyclerViewItemClickListener mOnItemClickListener) {
			super(itemView);

			nameRB = (RadioButton) itemView.findViewById(R.id.rb_cls_name);
			
			this.mOnItemClickListener = mOnItemClickListener;
			// The click goes to the listener captured at creation, with the radio's tag cast to
			// String.
			nameRB.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, (String) v.getTag(),
						getPosition());
			}
		}
	}

}
