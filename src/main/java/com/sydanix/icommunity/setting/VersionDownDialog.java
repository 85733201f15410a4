/*
 * Downloads a new APK with the shared Netroid file downloader and then hands the file to the
 * system installer. Showing the dialog starts the download, and AppDownListener switches the
 * panels between the in-progress state and the failed state with its retry option, updating the
 * progress bar along the way. The force flag decides what cancelling means: in forced mode both
 * cancel buttons and a successful download end the whole application process, while otherwise
 * cancel only stops downloads and closes the dialog.
 */
package com.sydanix.icommunity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.VersionInfo;
import com.sydanix.icommunity.util.FileManager;
import com.sydanix.icommunity.widget.numberprogressbar.NumberProgressBar;

import java.io.File;

public class VersionDownDialog extends Dialog implements View.OnClickListener {

	private static final Log logger = LogFactory.getLog(VersionDownDialog.class);

	private NumberProgressBar mNumberProgressBar;
	private TextView mTipTv;
	private View mOptPanelView;
	private View mRetryView;
	private TextView mCancelView;
	private TextView mCancel2View;
	private VersionInfo mVersionInfo;
	private boolean force;
	private Context mContext;

	/**
	 * All views are bound in the constructor, so the dialog is ready before show() triggers the
	 * download.
	 */
	public VersionDownDialog(Context context, VersionInfo versionInfo, boolean force) {
		super(context);
		mVersionInfo = versionInfo;
		this.force = force;
		this.mContext = context;
		initViews();
	}

	/**
	 * The button labels read "exit" in forced mode and "cancel" otherwise. setCancelable(false)
	 * runs last, so the back key cannot dismiss the dialog, leaving the buttons or completion as
	 * the only ways out.
	 */
	public void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_version_down);
		mTipTv = (TextView) findViewById(R.id.tip_tv);
		mOptPanelView = findViewById(R.id.opt_panel);
		mNumberProgressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
		mCancelView = (TextView) findViewById(R.id.btn_cancel);
		mCancel2View = (TextView) findViewById(R.id.btn_cancel_2);
		mCancelView.setOnClickListener(this);
		mCancel2View.setOnClickListener(this);
		if (force) {
			setCanceledOnTouchOutside(false);
			mCancelView.setText("退出");
			mCancel2View.setText("退出");
		} else {
			setCanceledOnTouchOutside(true);
			mCancelView.setText("取消");
			mCancel2View.setText("取消");
		}
		mRetryView = findViewById(R.id.btn_retry);
		mRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startDownloadTask();
			}
		});
		setCancelable(false);
		// The download begins each time the dialog is shown rather than at construction.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				startDownloadTask();
			}
		});
	}

	/**
	 * Each call queues a new download of the version's app URL into the file given by FileManager,
	 * with a fresh listener bound to that file. Retry reuses this same path.
	 */
	private void startDownloadTask() {
		File apkFile = FileManager.createAppFile(getContext());
		logger.debug("apkFile==" + apkFile);
		Netroid.getFileDownloader().add(apkFile.getAbsolutePath(), mVersionInfo.getAppUrl(), new AppDownListener(apkFile));
	}

	/**
	 * Shared by both cancel buttons. Queued downloads are cleared in either mode; in forced mode
	 * the app's exitApp runs and the process is then killed.
	 */
	@Override
	public void onClick(View v) {
		if (this.force) {
			Netroid.getFileDownloader().clearAll();
			((ICApp)mContext.getApplicationContext()).exitApp();;
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			Netroid.getFileDownloader().clearAll();
			VersionDownDialog.this.dismiss();
		}
	}

	private class AppDownListener extends Listener<Void> {
		private File mApkFile;

		public AppDownListener(File apkFile) {
			mApkFile = apkFile;
		}

		/**
		 * Switches to the downloading state: the retry panel is hidden and only the cancel button
		 * shows.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mTipTv.setText(R.string.is_updating);
			mOptPanelView.setVisibility(View.GONE);
			mCancelView.setVisibility(View.VISIBLE);
		}

		/**
		 * From Android 7.0 (API 24, N) on, the APK is exposed through the app's FileProvider
		 * authority as a content URI with a temporary read grant. Older versions get a plain file
		 * URI. Once the installer is launched, forced mode also shuts the app down.
		 */
		@Override
		public void onSuccess(Void response) {
			logger.debug("下载新版本文件成功！");
			mTipTv.setText(R.string.app_download_success);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri apkUri =
						FileProvider.getUriForFile(getContext(), "com.sydanix.icommunity.fileProvider", mApkFile);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
			}
			getContext().startActivity(intent);
			dismiss();
			if(force){
				((ICApp)mContext.getApplicationContext()).exitApp();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		/**
		 * Pending downloads are cleared so that a retry starts fresh. The option panel with retry
		 * is shown again, and the standalone cancel button is hidden.
		 */
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			Netroid.getFileDownloader().clearAll();
			mTipTv.setText(R.string.app_download_fail);
			ToastUtil.toast(getContext(), R.string.app_download_fail);
			mOptPanelView.setVisibility(View.VISIBLE);
			mCancelView.setVisibility(View.GONE);
		}

		/**
		 * Percent is downloadedSize divided by one hundredth of fileSize, using integer division
		 * for the divisor. For example, a fileSize of 2000 and a downloadedSize of 500 give 500 /
		 * 20 = 25. The result is clamped to 0..100, and an exact match jumps straight to 100.
		 */
		@Override
		public void onProgressChange(long fileSize, long downloadedSize) {
			super.onProgressChange(fileSize, downloadedSize);
			if(downloadedSize == fileSize){
				mNumberProgressBar.setProgress(100);
			}else {
				int result = (int) ((float) downloadedSize / (fileSize / 100));
				if (result < 0) {
					result = 0;
				}
				if (result > 100) {
					result = 100;
				}
				mNumberProgressBar.setProgress(result);
			}
		}
	}

}
