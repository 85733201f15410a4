/*
 * Shows the images passed in the intent in a horizontal pager, starting at a given index, and lets
 * the user delete the image on screen. onCreate, the page listener, the click handler and the
 * adapter all share the list and the current index. Deleting removes an item from the list, clamps
 * the index and rebuilds the pages. Every exit goes through onBackPressed: the system back key,
 * the back button, and deleting the last image. It returns the remaining list with the back result
 * code.
 */
package com.sydanix.corelib.widget.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.R;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 左右翻看 EXTRA_IMAGE_ITEMS 里的图片, 从 EXTRA_SELECTED_IMAGE_POSITION 那张开始; 可删除当前一张
 * (EXTRA_DEL_ENABLE 为 false 时不可). 返回时以 ImagePicker.RESULT_CODE_BACK 交回剩下的 EXTRA_IMAGE_ITEMS.
 */
public class ImagePreviewDelActivity extends Activity implements View.OnClickListener {

	/**
	 * The list that deletions change in place and that is sent back in the result intent; it is
	 * never null after onCreate.
	 */
	private ArrayList<ImageItem> mImageItems;
	/**
	 * Index of the page on screen, kept in step with the pager by the page listener and by delete.
	 */
	private int mCurrentPosition;
	private TextView mTitleTV;
	private ViewPager mViewPager;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_activity_preview);
		mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
		// A missing extra becomes an empty list, so the adapter count and the title still work.
		if (mImageItems == null) {
			mImageItems = new ArrayList<ImageItem>();
		}
		// Defaults to 0 and is not checked against the list size here; delete guards the index
		// itself.
		mCurrentPosition = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);

		findViewById(R.id.tv_back).setOnClickListener(this);
		View deleteTV = findViewById(R.id.tv_delete);
		deleteTV.setOnClickListener(this);
		// The delete button is hidden only when the extra is explicitly false; a missing extra
		// leaves it visible.
		deleteTV.setVisibility(getIntent().getBooleanExtra(ImagePicker.EXTRA_DEL_ENABLE, true) ? View.VISIBLE : View.GONE);
		mTitleTV = (TextView) findViewById(R.id.tv_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new PreviewAdapter());
		// The jump happens before the listener is added, so it does not trigger onPageSelected;
		// the title is set by the explicit call below.
		mViewPager.setCurrentItem(mCurrentPosition, false);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				updateTitle();
			}
		});
		updateTitle();
	}

	private void updateTitle() {
		// Shows the 1-based position and the total, e.g. index 2 of 5 items gives 3 and 5.
		mTitleTV.setText(getString(R.string.imagepicker_preview_count, mCurrentPosition + 1, mImageItems.size()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_delete) {
			// Guards against a start index from the intent that lies past the end of the list.
			if (mCurrentPosition < mImageItems.size()) {
				mImageItems.remove(mCurrentPosition);
			}
			// Deleting the only remaining image closes the screen and returns an empty list.
			if (mImageItems.isEmpty()) {
				onBackPressed();
				return;
			}
			// Deleting the last page (index 2 of 3) moves to index 1; deleting a middle page keeps
			// the index, which now shows the next image.
			mCurrentPosition = Math.min(mCurrentPosition, mImageItems.size() - 1);
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so the
			// removed image's view does not stay on screen.
			mViewPager.getAdapter().notifyDataSetChanged();
			mViewPager.setCurrentItem(mCurrentPosition, false);
			updateTitle();
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, mImageItems);
		setResult(ImagePicker.RESULT_CODE_BACK, data);
		finish();
	}

	/**
	 * Reads the activity's list directly, so the pager must be notified after each removal.
	 */
	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePreviewDelActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The image is decoded for the full screen size, scaled to fit inside the view.
			ImagePicker.getInstance().getImageLoader().displayImage(ImagePreviewDelActivity.this,
					mImageItems.get(position).path, imageView, dm.widthPixels, dm.heightPixels);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, forcing the pager to destroy and recreate all of them
			// on notifyDataSetChanged.
			return POSITION_NONE;
		}
	}
}
