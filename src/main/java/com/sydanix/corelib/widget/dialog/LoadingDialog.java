/*
 * A title-less dialog with a transparent window that shows an icon and a text line inside a
 * background shape, and can keep itself on screen for a minimum time. The views are built in the
 * constructor, so the chaining setters work before or after show(). show() records the start time
 * and clears two once-only flags. dismiss() and cancel() then either close at once, when the
 * minimum is negative, or post the real close to a Handler after whatever part of the minimum is
 * still left.
 */
package com.sydanix.corelib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sydanix.corelib.R;

/**
 * 加载框.
 *
 */
public class LoadingDialog extends Dialog {

	/**
	 * Any negative minimum makes dismiss() and cancel() close at once instead of posting a delayed
	 * close.
	 */
	public final static long LOADING_MIN_TIME_NONE = -1L;		//无最短显示时间
	public final static long LOADING_MIN_TIME_SHORT = 1 * 1000L;	//加载框最短显示时间[短] 1s
	public final static long LOADING_MIN_TIME_MIDDLE = 3 * 1000L; //加载框最短显示时间[中] 3s
	public final static long LOADING_MIN_TIME_LONG = 5 * 1000L;	//加载框最短显示时间[长] 5s
	
	public final static int LOADING_MODE_VERTICAL = 0;			//加载框 竖排 图标和文字
	public final static int LOADING_MODE_HORIZONTAL = 1;		//加载框 横排 图标和文字
	
	private ImageView mLoadingIv;	//图标控件
	private TextView mLoadingTv;	//文字控件
	private LinearLayout mLoadingContainer;
	
	private int mMode = LOADING_MODE_VERTICAL;  //加载提示(竖排 横排)
	/**
	 * Zero or positive turns on the delayed close path; the value is in milliseconds.
	 */
	private long mLodingMinTime =  LOADING_MIN_TIME_NONE;	//加载显示的最短时间
	/**
	 * Set by each show(), so the minimum is measured from the latest show.
	 */
	private long startTime = 0L;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, and the delayed
	 * closes run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Makes repeated dismiss() calls post only one delayed close until the next show() resets it.
	 */
	private boolean dimessed = false;
	private boolean canceled = false;
	
	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		initViews();
	}
	
	private void initViews() {
		// Must come before setContentView, because the window feature can't be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//背景透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//容器
		mLoadingContainer = new LinearLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// mMode still holds its default here, so the container always starts vertical;
		// setLoadingMode changes it afterwards.
		if(mMode == LOADING_MODE_VERTICAL) {
			mLoadingContainer.setOrientation(LinearLayout.VERTICAL);
		} else {
			mLoadingContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
		mLoadingContainer.setLayoutParams(lp);
		mLoadingContainer.setGravity(Gravity.CENTER);
		
		//图标
		mLoadingIv = new ImageView(getContext());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 10, 0, 0);
		mLoadingIv.setLayoutParams(lp);
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.anim_freshing);
		setLoadingDrawable(drawable);
		mLoadingContainer.addView(mLoadingIv);
		
		//文字
		mLoadingTv = new TextView(getContext());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLoadingTv.setLayoutParams(lp);
		mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mLoadingTv.setTextColor(Color.parseColor("#FFFFFF"));
		mLoadingTv.setPadding(20, 15, 20, 15);
		mLoadingTv.setText(R.string.loading_processing);
		mLoadingContainer.addView(mLoadingTv);
		mLoadingContainer.setBackgroundResource(R.drawable.shape_loading_background);
		
		setContentView(mLoadingContainer);
		// The back key and outside touches can't cancel the dialog unless the caller turns this
		// back on.
		setCancelable(false);
	}
	
	public ImageView getLoadingImageView() {
		return mLoadingIv;
	}
	
	public TextView getLoadingTextView() {
		return mLoadingTv;
	}
	
	public LoadingDialog setLoadingDrawable(Drawable drawable) {
		mLoadingIv.setImageDrawable(drawable);
		// An AnimationDrawable starts at once and runs from this point, whether or not the dialog
		// is showing.
		if(drawable instanceof AnimationDrawable) {
			((AnimationDrawable)drawable).start();
		}
		return this;
	}
	
	public LoadingDialog setLoadingText(String text) {
		mLoadingTv.setText(text);
		return this;
	}
	
	/**
	 * Any value other than LOADING_MODE_VERTICAL gives a horizontal layout.
	 */
	public LoadingDialog setLoadingMode(int mode) {
		this.mMode = mode;
		if(mMode == LOADING_MODE_VERTICAL) {
			mLoadingContainer.setOrientation(LinearLayout.VERTICAL);
		} else {
			mLoadingContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
		return this;
	}
	
	public LoadingDialog setLoadingMinTime(long minTime) {
		this.mLodingMinTime = minTime;
		return this;
	}

	@Override
	public void show() {
		startTime = System.currentTimeMillis();
		dimessed = false;
		canceled = false;
		super.show();
	}

	@Override
	public void dismiss() {
		// The dimessed flag is not used on this path, so every call closes directly.
		if(mLodingMinTime < 0L) {
			super.dismiss();
		} else if(!dimessed) {
			dimessed = true;
			long delayTime = 0L;	//延时执行时间
			//当前时间
			long currentTime = System.currentTimeMillis();
			//已经显示的时间
			long showTime = (currentTime - startTime);
			//延时时间 = 最短显示时间 - 已经显示时间
			delayTime = mLodingMinTime - showTime;
			//延时时间>0，则需要延时执行；否则，立即执行
			if(delayTime >= 0L) {
				// The delay can only exceed the minimum if the elapsed time is negative, as when
				// the system clock was set back, so it is capped at the minimum.
				if(delayTime > mLodingMinTime) {
					delayTime = mLodingMinTime;
				}
			} else {
				delayTime = 0L;
			}
			// Example: with a 3000 ms minimum and 1200 ms shown, the delay is 1800 ms. After 4000
			// ms shown it is -1000, clamped to 0, which posts the close for the next loop pass.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Calls the superclass directly, so the close skips this override and its
					// delay logic.
					LoadingDialog.super.dismiss();
				}
			}, delayTime);
		}
	}

	@Override
	public void cancel() {
		// Mirrors dismiss() with its own flag, so one pending cancel and one pending dismiss can
		// exist at the same time.
		if(mLodingMinTime < 0L) {
			super.cancel();
		} else if(!canceled) {
			canceled = true;
			long delayTime = 0L;	//延时执行时间
			//当前时间
			long currentTime = System.currentTimeMillis();
			//已经显示的时间
			long showTime = (currentTime - startTime);
			//延时时间 = 最短显示时间 - 已经显示时间
			delayTime = mLodingMinTime - showTime;
			//延时时间>0，则需要延时执行；否则，立即执行
			if(delayTime >= 0L) {
				if(delayTime > mLodingMinTime) {
					delayTime = mLodingMinTime;
				}
			} else {
				delayTime = 0L;
			}
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LoadingDialog.super.cancel();
				}
			}, delayTime);
		}
	}

}
