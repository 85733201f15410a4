/*
 * Replaces the user's avatar: the current icon is shown, and tapping it or the header's more
 * button opens a full-screen popup offering camera, album or cancel. Both camera and album open
 * the image grid with request code 1. The image picker is set up here for single selection with a
 * circular 400×400 crop. When a picked image comes back, the first item is handed to a worker
 * thread that recompresses it if it is over 500 KB. The worker posts the resulting File to
 * mHandler, which calls submit on the main thread to upload userId and the file as a multipart
 * request. On a successful response the returned user info replaces the stored one and shows the
 * new icon, and the screen finishes with RESULT_OK. The loading dialog shown before compression
 * stays up through the upload and is dismissed when the request finishes.
 */
package com.sydanix.icommunity.ui.mine.userInfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.BitmapCompressor;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.PictureUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.imagepicker.ImagePicker;
import com.sydanix.corelib.widget.imagepicker.bean.ImageItem;
import com.sydanix.corelib.widget.imagepicker.loader.PicassoImageLoader;
import com.sydanix.corelib.widget.imagepicker.ui.ImageGridActivity;
import com.sydanix.corelib.widget.imagepicker.view.CropImageView;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditIconActivity extends BaseActivity {
	
	/**
	 * Message code for mHandler. It shares the value 1 with REQUEST_CODE_TAKE_PHOTO without
	 * conflict, because one is a Handler what and the other an activity request code.
	 */
	public static final int HANDLER_COMPRESS_IMAGE = 1;
	public static final int REQUEST_CODE_TAKE_PHOTO = 1;
	
	private UserInfo mUserInfo;
	private LoadingDialog mLoadingDialog;
	private ImageLoader mImageLoader;
	private CircleImageView iconCIV;
	private DisplayImageOptions displayImageOptions;

	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;

	private ImagePicker imagePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_icon);
		((ICApp) getApplicationContext()).allAct.add(this);
		setTitle(R.string.module_set_icon);
		
		// The header button opens the same popup as tapping the icon. mPopupWindow is built later
		// in onCreate, but clicks can only arrive after onCreate returns.
		setOnHeaderRightClickListener(R.mipmap.ic_top_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
			}
		});
		
		initView();
		initTakePhotoPopWin();
	}
	
	private void initView() {
		mUserInfo = UserInfo.getUserInfo();
		
		mLoadingDialog = new LoadingDialog(this);
		mImageLoader = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty_contact) 
				.showImageOnFail(R.mipmap.ic_empty_contact) 
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		
		mLayoutInflater = LayoutInflater.from(this);
		
		iconCIV = (CircleImageView) findViewById(R.id.icon_civ);
		iconCIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.showAsDropDown(findViewById(R.id.base_header), 0, 0);
			}
		});
		
		// Shows the stored icon URL; an empty or failing URL falls back to the placeholder.
		mImageLoader.displayImage(mUserInfo.getIconUrl(), iconCIV, displayImageOptions);
	}
	
	/**
	 * Runs on the main thread via mHandler with the file the worker chose: either the compressed
	 * copy or the original.
	 */
	private void submit(File mFile) {
		MultipartRequestParams params = new MultipartRequestParams();
		params.put("userId", mUserInfo.getUserId());
		params.put("data", mFile);
		
		Netroid.addRequest(new MultipartRequest(AppConfig.NetWork.URI_UPDATE_USER_INFO, params, 
				new UpdateUserInfoListener(params)));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The picker signals a selection with its own RESULT_CODE_ITEMS rather than RESULT_OK. Any
		// other result code, such as a cancel, is ignored with no toast.
		if(resultCode == ImagePicker.RESULT_CODE_ITEMS){
			if (data != null && requestCode == REQUEST_CODE_TAKE_PHOTO) {
				// Multi mode is off, so only the first item is used. An empty list leaves the
				// dialog hidden and does nothing.
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if(images.size()>0){
					mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
					mLoadingDialog.show();
					
					// Compression and file IO run off the UI thread; the result comes back through
					// mHandler.
					new Thread(new CompressImageTask(HANDLER_COMPRESS_IMAGE, images.get(0).path)).start();
				}
			} else {
				Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Created with no looper argument, so it binds to the thread that builds the activity, which
	 * is the main thread. submit and the request listener therefore start on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_COMPRESS_IMAGE) {
				// The "file" key must match the one CompressImageTask puts in the bundle.
				File mFile = (File) msg.getData().getSerializable("file");
				submit(mFile);
			}
		}
	};
	
	private void initTakePhotoPopWin() {
		// Configures the picker for one image, with a circular crop frame and output both 400×400,
		// and the camera tile shown.
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new PicassoImageLoader());
		imagePicker.setShowCamera(true);
		imagePicker.setCrop(true);
		imagePicker.setSaveRectangle(true);
		imagePicker.setMultiMode(false);
		imagePicker.setStyle(CropImageView.Style.CIRCLE);
		imagePicker.setFocusWidth(400);
		imagePicker.setFocusHeight(400);
		imagePicker.setOutPutX(400);
		imagePicker.setOutPutY(400);

		View popWinView = mLayoutInflater.inflate(R.layout.pop_win_get_picture, null);
		
		TextView cameraTV = (TextView) popWinView.findViewById(R.id.camera_tv);
		TextView photoAlbumTV = (TextView) popWinView.findViewById(R.id.photo_album_tv);
		TextView cancelTV = (TextView) popWinView.findViewById(R.id.cancel_tv);
		
		// The popup fills the screen, so a tap on its root view outside the three buttons
		// dismisses it.
		popWinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		cameraTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
				// Camera and album differ only by the TAKE extra. Both use
				// REQUEST_CODE_TAKE_PHOTO, so onActivityResult treats them the same way.
				intent.putExtra("TAKE", true);
				startActivityForResult(intent,REQUEST_CODE_TAKE_PHOTO);
			}
		});
		
		photoAlbumTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
				startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
			}
		});
		
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		// Full-screen and focusable. The non-null background together with setOutsideTouchable
		// lets outside touches dismiss the popup.
		mPopupWindow = new PopupWindow(popWinView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
	}
	
	/**
	 * Worker that decides which file to upload and hands it to mHandler under the message code it
	 * was given.
	 */
	private class CompressImageTask implements Runnable {

		private int mWhat;
		private String mFilePath;
		
		public CompressImageTask(int what, String filePath) {
			this.mWhat = what;
			this.mFilePath = filePath;
		}
		
		@Override
		public void run() {
			
			File mFile = new File(mFilePath);
			logger.debug("压缩前，" + mFile.length());
			// The threshold is 500 × 1024 = 512000 bytes. For example, a 600 KB photo is
			// recompressed, while a 400 KB photo is uploaded unchanged.
			if (mFile.length() > 500 * 1024) {
				logger.debug("进行压缩处理");
				mFile = compressImage(mFilePath);
				logger.debug("压缩后，" + mFile.length());
			}
			
			// File is Serializable, so it can travel in the Bundle back to the main thread.
			Message msg = new Message();
			msg.what = mWhat;
			Bundle b = new Bundle();
			b.putSerializable("file", mFile);
			msg.setData(b);
			
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Downscales the image and writes it to the album directory as "icon_" plus the original name
	 * (for example, IMG_01.jpg becomes icon_IMG_01.jpg), then adds it to the gallery. Returns the
	 * original file, to be uploaded as it is, when creating or writing the copy throws IOException.
	 */
	private File compressImage(String filePath) {
		try {
			// 压缩图片大小
			Bitmap mBitmap = PictureUtil.getSmallBitmap(filePath);
			// 保存图片
			String fileName = "icon_" + new File(filePath).getName();
			// The copy goes into the album directory, and the same source name always maps to the
			// same icon_ file name.
			File mFile = new File(PictureUtil.getAlbumDir(), fileName);
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			BitmapCompressor.compressBitmap(mBitmap, 500, mFile);
			PictureUtil.galleryAddPic(EditIconActivity.this, mFile.getAbsolutePath());
			return mFile;
		} catch (IOException e) {
			e.printStackTrace();
			logger.debug("压缩图片出错");
			return new File(filePath);
		}
	}
	
	/**
	 * Callbacks for the avatar upload request.
	 */
	private class UpdateUserInfoListener extends BasicResponseListener<JSONObject> {
		
		private MultipartRequestParams param;
		
		public UpdateUserInfoListener(MultipartRequestParams mParam) {
			this.param = mParam;
		}
		
		@Override
		public void onPreExecute() {
			// The dialog is usually already showing from the compression step, so it is only
			// re-shown if it was closed, which avoids showing it twice.
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
				mLoadingDialog.show();
			}
		}
		
		@Override
		public void onFinish() {
			mLoadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The response must carry a boolean "success", a string "msg" and, on success, a
				// "data" object. The msg is toasted either way, and a missing key throws
				// JSONException, which ends up as the generic failure toast.
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				ToastUtil.toast(EditIconActivity.this, msg);
				if (success) {
					UserInfo mInfo = JsonUtil.toBean(response.getJSONObject("data"), UserInfo.class);
					// Shows the new icon before the activity finishes, then persists the new info
					// so other screens read the updated URL.
					mImageLoader.displayImage(mInfo.getIconUrl(), iconCIV, displayImageOptions);
					
					UserInfo.saveUserInfo(mInfo);
					
					// RESULT_OK lets the caller know the user info changed; on failure the screen
					// stays open for another try.
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(EditIconActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Only a timeout gets the check-network message; server errors and every other error
			// share the generic failure message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(EditIconActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(EditIconActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(EditIconActivity.this, R.string.warn_request_fail);
			}
		}
	}
}
