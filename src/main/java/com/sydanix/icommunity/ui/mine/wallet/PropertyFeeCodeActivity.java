/*
 * Shows a QR payment code for the logged-in user, lets the user save it to the camera folder and
 * listens on a socket for a payment notice. The code bitmap is built once in onWindowFocusChanged,
 * after the ImageView has a measured height. SocketClient is created with the user id and the
 * refresher handler, connected in onResume and disconnected in onDestroy. Its messages are
 * DES3-decoded and parsed; a category-1 order opens ScanPayResultActivity with the order details
 * and closes this screen. Saving passes a storage-permission check, writes a JPEG on a background
 * thread and reports back through the saver handler.
 */
package com.sydanix.icommunity.ui.mine.wallet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.RedGoldReward;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.util.CodeBitmapUtil;
import com.sydanix.icommunity.widget.ManeImageView;
import com.sydanix.icommunity.widget.socket.SocketClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费码
 */
public class PropertyFeeCodeActivity extends BaseActivity {
	private LoadingDialog loadingDialog;
	private ManeImageView userMIV;
	private TextView nameTV;
	private TextView phoneTV;
	private Bitmap codeBit;
	private ImageView codeIV;
	private TextView saveTV;
	/**
	 * Built once and reused for the result screen; deCodeMessage fills its extras just before
	 * starting it.
	 */
	protected Intent turnToResult; // 支付成功跳转
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions; // 选项设置
	public static final String CODE_URL = "url";
	/**
	 * Extra key and value used on turnToResult to report a successful payment.
	 */
	public static final String PAY_RESULT = "pay_result";
	public static final String ORDER_ID = "order_id";
	public static final boolean PAY_RESULT_SUCCESS = true;
	public static final boolean PAY_RESULT_FAIL = false;
	private SocketClient mSocketClient; // socket连接

	/**
	 * Message codes the save thread posts to saver.
	 */
	private final int SAVE_SUCC = 0;
	private final int SAVE_FAIL = 1;
	/**
	 * Kept so onDestroy can tell whether a save is still running before recycling codeBit.
	 */
	private Thread saveThread;
	// 订单信息
	private RedGoldReward orderStatus;
	/**
	 * Key refresher uses to DES3-decode socket messages.
	 */
	protected final String DECODE_KEY = "DES3_SOCKET_KEY_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_code4);
		setTitle("缴费码");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconnects when the screen comes back if the connection dropped. mSocketClient is never
		// null here because initView runs in onCreate.
		if (!mSocketClient.isConnected()) {
			mSocketClient.connect();
		}
	}

	private void initView() {
		// refresher is a field initializer, so it already exists when onCreate calls this.
		mSocketClient = new SocketClient(UserInfo.getUserInfo().getUserId(), refresher);
		turnToResult = new Intent(this, ScanPayResultActivity.class);
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty_contact)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.mipmap.ic_empty_contact) // 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// getMeasuredHeight is zero before layout, so the code is built here at the view's real
		// height. The null check makes it happen once. The save listener is attached only
		// afterwards, so saving never sees a null bitmap.
		if (codeBit == null) {
			// The plain text wraps the user id; for example, id 123 gives "{WY:123}".
			String content = "{WY:" + UserInfo.getUserInfo().getUserId() + "}";
			try {
				// If encoding throws, the plain text is what goes into the QR code.
				content = DES3.encode(content, "DES3_QRCODE_KEY_PLACEHOLDER");
			} catch (Exception e) {
				e.printStackTrace();
			}
			codeBit = CodeBitmapUtil.createMatrixQRBarCode(content, codeIV.getMeasuredHeight());
			codeIV.setImageBitmap(codeBit);
			saveTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkSavePermission();
				}
			});
		}
	}
	private void checkSavePermission() {
		// From API 23 both storage permissions must already be granted, otherwise they are
		// requested with code 27 and onRequestPermissionsResult continues. Below 23 the save
		// starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 已有权限
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				loadingDialog.show();
				saveToPhotoDir(codeBit);
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE }, 27);
			}
		} else {
			loadingDialog.show();
			saveToPhotoDir(codeBit);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 27:
			// Needs two results, write then read as requested, both granted; an empty result from
			// a cancelled request falls through to the denial toast.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				loadingDialog.show();
				saveToPhotoDir(codeBit);
			} else {
				ToastUtil.toast(this, "权限被拒绝，无法保存到手机!");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mSocketClient.disconnect();
		super.onDestroy();
		// Recycles only a live bitmap, and only when no save thread is still running, because that
		// thread's compress call reads codeBit.
		if (codeBit != null && !codeBit.isRecycled() && (saveThread == null || !saveThread.isAlive())) {
			codeBit.recycle();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler refresher = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SocketClient.HANDLE_SUCCESS:
				try {
					String respnse = DES3.decode(new String(((String) msg.obj).getBytes(), "utf-8"), DECODE_KEY);
					logger.debug(respnse);
					deCodeMessage(respnse);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Only category 1 counts as a completed payment; any other category leaves the code on screen.
	 */
	private void deCodeMessage(String respnse) {
		logger.debug(respnse);
		try {
			orderStatus = JsonUtil.toBean(new JSONObject(respnse), RedGoldReward.class);
			if (orderStatus.getCategory() == 1) {
				turnToResult.putExtra(PAY_RESULT, PAY_RESULT_SUCCESS);
				turnToResult.putExtra("propertyFeeCode", "propertyFeeCode");
				turnToResult.putExtra(ORDER_ID, orderStatus.getOrderId());
				turnToResult.putExtra("houseInfo", orderStatus.getHouseInfo());
				turnToResult.putExtra("amount", orderStatus.getAmount());
				startActivity(turnToResult);
				// Closes the code screen so going back from the result does not return to it.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler saver = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SAVE_SUCC:
				loadingDialog.dismiss();
				ToastUtil.toast(PropertyFeeCodeActivity.this, "保存成功！");
				break;
			case SAVE_FAIL:
				loadingDialog.dismiss();
				ToastUtil.toast(PropertyFeeCodeActivity.this, "保存失败！");
				break;
			}
		};
	};

	/***
	 * 保存至系统相册中
	 * 
	 * @param bmp
	 */
	private void saveToPhotoDir(final Bitmap bmp) {
		// Runs on saveThread. The file goes into DCIM/Camera and is named by the current time in
		// milliseconds plus ".jpg".
		Runnable runnable = new Runnable() {
			public void run() {
				// 首先保存图片
				File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + "Camera" + "/");
				String fileName = System.currentTimeMillis() + ".jpg";
				appDir = new File(appDir, fileName);
				try {
					// Creates the missing parent folders and an empty file before writing.
					if (!appDir.exists()) {
						appDir.getParentFile().mkdirs();
						appDir.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(appDir);
					boolean saved;
					try {
						// Compresses at JPEG quality 100 and flushes only on success; the stream
						// is closed in finally either way.
						saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						if (saved) {
							fos.flush();
						}
					} finally {
						fos.close();
					}
					// A failed compress reports failure and skips the media scan.
					if (!saved) {
						saver.obtainMessage(SAVE_FAIL).sendToTarget();
						return;
					}
					// Asks the media scanner to index the new file so it appears in the gallery.
					updateResources(PropertyFeeCodeActivity.this, appDir.getPath());
					saver.obtainMessage(SAVE_SUCC).sendToTarget();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					saver.obtainMessage(SAVE_FAIL).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					saver.obtainMessage(SAVE_FAIL).sendToTarget();
				}
			}
		};
		saveThread = new Thread(runnable);
		saveThread.start();
	}

	/**
	 * 更新相册资源
	 */
	public static void updateResources(Context conetxt, final String filePath) {
		MediaScannerConnection.scanFile(conetxt, new String[] { filePath }, null, null);
	}
}
