/*
 * Shows the current user's nickname, phone and avatar next to a QR code built from the "url"
 * intent extra, and lets the user save that QR code to the device gallery. The code bitmap is
 * generated on the first window focus change, once the image view has a measured height, and only
 * then is the save button wired up. Saving first checks the two storage permissions (requesting
 * them with code 27 on API 23+), then a background thread writes a JPEG under DCIM/Camera, asks
 * the media scanner to index it and posts a success or failure message to a main-looper Handler.
 * That Handler dismisses the loading dialog and shows a toast. The bitmap is shared between the UI
 * thread and the save thread, and onDestroy frees it only when no save thread is still running.
 */
package com.sydanix.icommunity.ui.mine.relation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.util.CodeBitmapUtil;
import com.sydanix.icommunity.widget.ManeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VisitCodeActivity extends BaseActivity {
	/**
	 * Intent extra key whose string value is encoded into the QR code.
	 */
	public static final String CODE_URL = "url";
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private ImageView codeIV;
	private ManeImageView userMIV;
	private TextView nameTV, phoneTV, saveTV;
	/**
	 * Stays null until the first focus change creates it; onWindowFocusChanged uses that null
	 * check to build the bitmap only once.
	 */
	private Bitmap codeBit;
	private LoadingDialog loadingDialog;
	
	
	/**
	 * Holds the most recently started save thread so onDestroy can tell whether the bitmap is
	 * still being written.
	 */
	private Thread saveThread;
	private final int SAVE_SUCC = 0;
	private final int SAVE_FAIL = 1;
	/**
	 * Bound to the main looper so the dialog dismissal and toasts run on the UI thread, even
	 * though the messages come from the save thread.
	 */
	private Handler saver = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case SAVE_SUCC:
				loadingDialog.dismiss();
				ToastUtil.toast(VisitCodeActivity.this, "保存成功！");
				break;
			case SAVE_FAIL:
				loadingDialog.dismiss();
				ToastUtil.toast(VisitCodeActivity.this, "保存失败！");
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_code2);
		setTitle("二维码");
		initView();
	}
	
	private void initView() {
		mImageLoader = ImageLoader.getInstance();
		// Both an empty URL and a failed load show the same placeholder; RGB_565 uses 2 bytes per
		// pixel instead of 4.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty_contact) 
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.mipmap.ic_empty_contact) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		
		codeIV = (ImageView) findViewById(R.id.iv_visit_code);
		loadingDialog = new LoadingDialog(this);
		saveTV = (TextView) findViewById(R.id.tv_code_save);
		
		nameTV = (TextView) findViewById(R.id.tv_user_name);
		nameTV.setText(UserInfo.getUserInfo().getNickname());
		
		phoneTV = (TextView) findViewById(R.id.tv_user_phone);
		phoneTV.setText(UserInfo.getUserInfo().getUserPhone());
		
		userMIV = (ManeImageView) findViewById(R.id.miv_user);
		mImageLoader.displayImage(UserInfo.getUserInfo().getIconUrl(), userMIV, mImageOptions);
	}
	
	/* 绘制二维码图片到界面 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Focus changes again whenever a dialog or permission prompt comes and goes, so this guard
		// keeps the code from being regenerated. Running it at focus time rather than in onCreate
		// means layout is done and getMeasuredHeight returns the real size, not 0.
		if (codeBit == null) {
			codeBit = CodeBitmapUtil.createMatrixQRBarCode(getIntent().getStringExtra(CODE_URL), codeIV.getMeasuredHeight());
			
			codeIV.setImageBitmap(codeBit);
			
			// The listener is attached only after codeBit exists, so a tap can never save a null
			// bitmap.
			saveTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkSavePermission();
				}
			});
		}
	}
	
	private void checkSavePermission() {
		// Below API 23, storage permissions are granted at install time, so the save starts
		// straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED 
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				loadingDialog.show();
				saveToPhotoDir(codeBit);
			} else {
				// Request code 27 must match the check in onRequestPermissionsResult; saving then
				// resumes there.
				ActivityCompat.requestPermissions(this, new String[]
						{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 27);
			}
		} else {
			loadingDialog.show();
			saveToPhotoDir(codeBit);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (requestCode == 27) {
			// A cancelled request delivers empty arrays, so the length check comes first. Both
			// entries must be granted, in the same order as requested (write, then read).
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				loadingDialog.show();
				saveToPhotoDir(codeBit);
			} else {
				ToastUtil.toast(this, "权限被拒绝，无法保存到手机!");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Frees the QR bitmap's pixels unless a save is still encoding them. The isRecycled check
		// keeps a second recycle from happening.
		if (codeBit != null && !codeBit.isRecycled() && (saveThread == null || !saveThread.isAlive())) {
			codeBit.recycle();
		}
	}
	
	private void saveToPhotoDir(final Bitmap base) {
		Runnable ru = new Runnable() {		
			@Override
			public void run() {
				// The name comes from the current time in milliseconds, giving a path such as
				// .../DCIM/Camera/1712345678901.jpg.
				String sdCard = 
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/Camera/" + System.currentTimeMillis()+".jpg"; 
	            File file = new File(sdCard); 
	            try {  
	                if(!file.exists()) {
	                	// Creates the Camera folder when it is missing, so createNewFile does not
	                	// fail on a missing parent.
	                	file.getParentFile().mkdirs();
	                	file.createNewFile();
	                }
	                
	                FileOutputStream fos = new FileOutputStream(file);
	                try {
	                    // Quality 100; a false return is turned into an IOException so it takes
	                    // the same failure path as a write error.
	                    if (!base.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
	                        throw new IOException("JPEG compression failed");
	                    }
	                    fos.flush();
	                } finally {
	                    // Closes the stream on success or failure, before the media scanner reads
	                    // the file.
	                    fos.close();
	                }
	                
	                // The scan runs only after the file is fully written and closed, so the
	                // gallery indexes the complete image.
	                updateResources(VisitCodeActivity.this, file.getPath());
	                
	                saver.obtainMessage(SAVE_SUCC).sendToTarget();
	            } catch(FileNotFoundException e) { 
	                e.printStackTrace();
	                saver.obtainMessage(SAVE_FAIL).sendToTarget();
	            } catch (IOException e) {
	                e.printStackTrace();
	                saver.obtainMessage(SAVE_FAIL).sendToTarget();
	            } 
			}
		};
		
		saveThread = new Thread(ru);
		saveThread.start();
		
		
	}
	
	/**
	 * The null MIME type and null callback make this a fire-and-forget request to index one path.
	 */
	public static void updateResources(Context context, String filePath) {
		MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
	}
}
