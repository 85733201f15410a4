/*
 * Lists device images from MediaStore in a grid, newest first, with an optional camera cell at
 * index 0, and gathers picks into the shared ImagePicker selection, which onCreate empties. In
 * multi mode taps toggle selection up to the limit and the done button returns the list. In single
 * mode a tap or a photo goes through pick, which either returns at once or opens the crop overlay;
 * saveCrop writes the crop as a JPEG to the cache directory and returns it. Storage and camera
 * permissions are requested on demand, and the permission result resumes the action that asked.
 * The camera's target file survives activity recreation through saved state.
 */
package com.sydanix.corelib.widget.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.R;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选图或拍照. 选几张由 ImagePicker 的设置定; 单选且要裁剪时先在本页裁剪.
 * 选好以 ImagePicker.RESULT_CODE_ITEMS 返回 EXTRA_RESULT_ITEMS (ArrayList&lt;ImageItem&gt;).
 * EXTRAS_TAKE_PICKERS 为 true 时直接打开相机.
 */
public class ImageGridActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * When true the camera opens at once, and the activity finishes if permission is denied, no
	 * camera app exists or the photo is not taken.
	 */
	public static final String EXTRAS_TAKE_PICKERS = "TAKE";

	private static final int REQUEST_CAMERA = 1001;
	/**
	 * Request codes that onRequestPermissionsResult uses to choose between loading images and
	 * opening the camera.
	 */
	private static final int REQUEST_PERMISSION_STORAGE = 1;
	private static final int REQUEST_PERMISSION_CAMERA = 2;
	/**
	 * Bundle key for the camera target path, so a photo finished after the activity is recreated
	 * still finds its file.
	 */
	private static final String STATE_TAKE_IMAGE_FILE = "take_image_file";

	private final Log logger = LogFactory.getLog(ImageGridActivity.class);
	private ImagePicker imagePicker;
	private final List<ImageItem> mImages = new ArrayList<ImageItem>();
	private GridAdapter mAdapter;
	private TextView mCompleteTV;
	private View mCropLayout;
	private CropImageView mCropView;
	private File mTakeImageFile;
	private boolean mDirectTake;
	/**
	 * Grid cell edge in pixels, a third of the screen width, used as row height and thumbnail
	 * size; a 1080-pixel-wide screen gives 360.
	 */
	private int mImageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_activity_grid);
		imagePicker = ImagePicker.getInstance();
		// Each visit starts with an empty selection; earlier results were copied into their
		// intent, so clearing does not alter them.
		imagePicker.clear();
		mImageSize = getResources().getDisplayMetrics().widthPixels / 3;

		findViewById(R.id.tv_back).setOnClickListener(this);
		mCompleteTV = (TextView) findViewById(R.id.btn_ok);
		mCompleteTV.setOnClickListener(this);
		// The done button exists only in multi mode; single mode returns on the first pick.
		mCompleteTV.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new GridAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		mCropLayout = findViewById(R.id.ll_crop);
		mCropView = (CropImageView) findViewById(R.id.cv_crop_image);
		mCropView.setFocus(imagePicker.getStyle(), imagePicker.getFocusWidth(), imagePicker.getFocusHeight());
		findViewById(R.id.btn_crop_ok).setOnClickListener(this);
		findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
		updateComplete();

		mDirectTake = getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false);
		if (savedInstanceState != null && savedInstanceState.getString(STATE_TAKE_IMAGE_FILE) != null) {
			mTakeImageFile = new File(savedInstanceState.getString(STATE_TAKE_IMAGE_FILE));
		}
		// Direct mode needs only the camera permission; otherwise the grid needs image read
		// access, named READ_MEDIA_IMAGES from API level TIRAMISU on. A missing permission starts
		// a request and the work resumes in onRequestPermissionsResult.
		if (mDirectTake) {
			// A restored file means the camera was launched before recreation, so its result is
			// awaited instead of opening the camera again.
			if (mTakeImageFile == null && checkPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA)) {
				takePicture();
			}
		} else if (checkPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSION_STORAGE)) {
			loadImages();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once a photo was requested, so the restore in onCreate finds nothing
		// otherwise.
		if (mTakeImageFile != null) {
			outState.putString(STATE_TAKE_IMAGE_FILE, mTakeImageFile.getAbsolutePath());
		}
	}

	/** 已有权限返回 true, 否则去申请 */
	private boolean checkPermission(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// Returns false at once; the answer arrives later in onRequestPermissionsResult with the
		// same request code.
		ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each request asks for one permission, so only the first result is checked; denial leaves
		// the grid empty in gallery mode but ends a direct camera launch.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == REQUEST_PERMISSION_STORAGE) {
				loadImages();
			} else {
				// Any other granted request is the camera one, whether from onCreate or from
				// tapping the camera cell.
				takePicture();
			}
		} else {
			ToastUtil.toast(this, R.string.imagepicker_no_permission);
			if (mDirectTake) {
				finish();
			}
		}
	}

	/** 在后台线程查出手机里的图片, 新的在前 */
	private void loadImages() {
		// A plain thread keeps the MediaStore query off the UI thread; results replace mImages
		// only on the UI thread, so the adapter never sees a half-filled list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ImageItem> images = new ArrayList<ImageItem>();
				// Reads only the DATA column, the file path, sorted by date added, newest first.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ImageItem item = new ImageItem();
						item.path = cursor.getString(0);
						// Rows without a path are skipped.
						if (item.path != null) {
							images.add(item);
						}
					}
					cursor.close();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mImages.clear();
						mImages.addAll(images);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private void takePicture() {
		// A new timestamped JPEG in the app's external pictures folder per shot; the authority
		// passed to FileProvider is the package name plus .fileProvider and has to match the
		// provider's declaration.
		mTakeImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mTakeImageFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// These grants let the camera app write the photo through the content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// No app can take the picture: report it, and in direct mode close, since there is no grid
		// to fall back to.
		if (intent.resolveActivity(getPackageManager()) == null) {
			ToastUtil.toast(this, R.string.imagepicker_no_camera);
			if (mDirectTake) {
				finish();
			}
			return;
		}
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// A cancelled shot or missing file returns to the grid in gallery mode; in direct mode it
		// finishes without setting a result.
		if (resultCode == RESULT_OK && mTakeImageFile != null && mTakeImageFile.exists()) {
			ImageItem item = new ImageItem();
			item.path = mTakeImageFile.getAbsolutePath();
			pick(item);
		} else if (mDirectTake) {
			finish();
		}
	}

	/** 拍的照片或单选的图片: 要裁剪就先裁剪, 否则直接返回 */
	private void pick(ImageItem item) {
		// Single mode with cropping hands the image to the crop overlay; the selection is set only
		// when the crop is saved.
		if (!imagePicker.isMultiMode() && imagePicker.isCrop()) {
			startCrop(item);
			return;
		}
		List<ImageItem> selected = imagePicker.getSelectedImages();
		// Single mode replaces any earlier pick and ignores the limit. In multi mode pick is
		// reached only from the camera, and the photo is added only below the limit, so with 9 of
		// 9 selected it is dropped but the 9 are still returned.
		if (!imagePicker.isMultiMode()) {
			selected.clear();
		}
		if (selected.size() < imagePicker.getSelectLimit() || !imagePicker.isMultiMode()) {
			selected.add(item);
		}
		finishWithResult();
	}

	private void startCrop(ImageItem item) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the bounds; on an unreadable file they are -1, the loop
		// stops at once and the null from the full decode is handled below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.path, options);
		options.inSampleSize = 1;
		// The sample size doubles until the longer side divided by it is at most 2048: a 6000 by
		// 4000 image tries 1, 2, 4 and stops at 4, since 6000 / 4 = 1500.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(item.path, options);
		if (bitmap == null) {
			ToastUtil.toast(this, R.string.imagepicker_load_fail);
			return;
		}
		// The overlay covers the grid; back hides it again except in direct mode.
		mCropView.setImageBitmap(bitmap);
		mCropLayout.setVisibility(View.VISIBLE);
	}

	private void saveCrop() {
		// Height is the configured Y only when saving a rectangle; otherwise it equals X, so the
		// defaults give 800 by 800.
		int outY = imagePicker.isSaveRectangle() ? imagePicker.getOutPutY() : imagePicker.getOutPutX();
		Bitmap bitmap = mCropView.getCropBitmap(imagePicker.getOutPutX(), outY);
		// A timestamped name gives each crop its own file in the cache directory.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			logger.error(e);
			ToastUtil.toast(this, R.string.imagepicker_load_fail);
			// On a write failure the overlay stays open and the selection is left unchanged.
			return;
		} finally {
			// The finally block closes the stream on every path, including after the early return
			// above.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
		ImageItem item = new ImageItem();
		item.path = file.getAbsolutePath();
		// A saved crop always becomes the only selected image.
		imagePicker.getSelectedImages().clear();
		imagePicker.getSelectedImages().add(item);
		finishWithResult();
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// A copy goes into the intent, so clearing the shared list on the next visit cannot alter
		// this result.
		data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(imagePicker.getSelectedImages()));
		setResult(ImagePicker.RESULT_CODE_ITEMS, data);
		finish();
	}

	private void updateComplete() {
		// The complete string is formatted with the selected count and the limit, for example 3
		// and 9.
		mCompleteTV.setText(getString(R.string.imagepicker_complete, imagePicker.getSelectedImages().size(), imagePicker.getSelectLimit()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			// With nothing selected, done closes without setting a result.
			if (imagePicker.getSelectedImages().isEmpty()) {
				finish();
			} else {
				finishWithResult();
			}
		} else if (id == R.id.btn_crop_ok) {
			saveCrop();
		} else {
			// Any other click, the back text or crop cancel, behaves like back, which also closes
			// the crop overlay.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// In gallery mode back first closes the crop overlay and stays on the grid; in direct mode
		// there is no grid behind it, so back leaves the activity.
		if (mCropLayout.getVisibility() == View.VISIBLE && !mDirectTake) {
			mCropLayout.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With the camera cell shown, index 0 opens the camera in either mode.
		if (imagePicker.isShowCamera() && position == 0) {
			if (checkPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA)) {
				takePicture();
			}
			return;
		}
		// getItem already subtracts the camera offset.
		ImageItem item = (ImageItem) mAdapter.getItem(position);
		if (!imagePicker.isMultiMode()) {
			pick(item);
			return;
		}
		List<ImageItem> selected = imagePicker.getSelectedImages();
		// ImageItem does not override equals, so contains and remove match by identity; this works
		// because the grid shows and stores the same objects held in mImages.
		if (selected.contains(item)) {
			selected.remove(item);
		} else if (selected.size() >= imagePicker.getSelectLimit()) {
			ToastUtil.toast(this, getString(R.string.imagepicker_select_limit, imagePicker.getSelectLimit()));
			return;
		} else {
			selected.add(item);
		}
		updateComplete();
		// Redraws the grid so every check box reflects the new selection.
		mAdapter.notifyDataSetChanged();
	}

	private class GridAdapter extends BaseAdapter {

		/**
		 * 1 when the camera cell is shown, shifting every image by one: with the camera on, grid
		 * index 5 is mImages index 4.
		 */
		private int cameraOffset() {
			return imagePicker.isShowCamera() ? 1 : 0;
		}

		@Override
		public int getCount() {
			return mImages.size() + cameraOffset();
		}

		@Override
		public Object getItem(int position) {
			return position < cameraOffset() ? null : mImages.get(position - cameraOffset());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// The camera cell and image cells are separate types, so recycling keeps them in
			// separate pools.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < cameraOffset() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imagepicker_grid_item, parent, false);
				// The row height is set only when a view is inflated; recycled views keep it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mImageSize));
			}
			ImageView thumbIV = (ImageView) convertView.findViewById(R.id.iv_thumb);
			CheckBox checkCB = (CheckBox) convertView.findViewById(R.id.cb_check);
			ImageItem item = (ImageItem) getItem(position);
			// Only the camera cell has a null item; it shows the camera icon and never a check
			// box.
			if (item == null) {
				thumbIV.setImageResource(R.drawable.imagepicker_camera);
				checkCB.setVisibility(View.GONE);
			} else {
				imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, thumbIV, mImageSize, mImageSize);
				checkCB.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
				// The check box is set from the shared selection on every bind, so recycled cells
				// never carry over a stale state.
				checkCB.setChecked(imagePicker.getSelectedImages().contains(item));
			}
			return convertView;
		}
	}
}
