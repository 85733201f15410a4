/*
 * Shows a full-screen splash image, decoded from a file path, with a countdown label the user can
 * tap to skip. show centers the window and starts a one-second tick on the main looper. Each tick
 * lowers seconds and rewrites the label; when it reaches zero, or when the label is tapped, the
 * registered listener is told the showing is over. dismiss cancels the fade animation and recycles
 * the bitmap.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.icommunity.R;

public class InitShowPopupWindow extends PopupWindow implements View.OnClickListener {
	
	private Handler delayMiss = new Handler(Looper.getMainLooper());
	
	/**
	 * Tick interval in milliseconds, used both for the first delay and for every repeat.
	 */
	private final int DELAY_POS = 1000;
	
	private Animation showAni;
	
	private ImageView showIV;
	
	private Bitmap bitmap;
	
	/**
	 * With a start of 3, the listener fires on the third tick, about three seconds after show.
	 */
	private int seconds = 3;
	
	private TextView standTV;
	
	private onShowFinishListener showFinishListener;

	private View parentView;

	private String bgUrl;

	private Context mContext;
	
	public InitShowPopupWindow(Context mContext, View parent, String bgUrl) {
        this.mContext = mContext;
        this.parentView = parent;
        this.bgUrl = bgUrl;

        initView();
    }
	
	private void initView() {
        View view = View.inflate(mContext, R.layout.pop_win_init_show, null);

        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置允许在外点击消失
        this.setOutsideTouchable(true);
        this.setContentView(view);
        
        // 刷新状态
        this.update();
        
        showAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_fade_ins);
        showIV = (ImageView) view.findViewById(R.id.iv_show);
        standTV = (TextView) view.findViewById(R.id.tv_show_stand_up);
        standTV.setOnClickListener(this);
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel, half of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // decodeFile returns null when the path cannot be decoded; the image then stays empty and
        // dismiss skips the recycle.
        bitmap = BitmapFactory.decodeFile(bgUrl, opts);
        showIV.setImageBitmap(bitmap);
    }
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (showAni != null) {
			showAni.cancel();
		}
		if (bitmap != null) {
			// A recycled bitmap cannot be drawn again, so an instance cannot show its image after
			// it has been dismissed.
			bitmap.recycle();
		}
	}
	
	public void show() {
		showAtLocation(parentView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		// The first tick comes one interval after the window appears.
		delayMiss.postDelayed(runnable, DELAY_POS);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		showIV.startAnimation(showAni);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_show_stand_up) {
			// Cancels the pending tick so the countdown does not notify the listener a second
			// time. Closing the window is left to the listener.
			delayMiss.removeCallbacks(runnable);			
			if (showFinishListener != null) {
				showFinishListener.onShowFinish();
			}
		}
	}
	
	public void setOnFinishListener(onShowFinishListener sfListener) {
		this.showFinishListener = sfListener;
	}

	// 每秒倒计时一次，计满后通知结束
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			seconds--;
			// Reposts before checking, so the chain goes on while seconds is above 0. At zero the
			// tick just posted is removed, which ends the chain. With seconds 3, the ticks at 1 s,
			// 2 s and 3 s leave 2, 1 and 0, and the last one notifies the listener.
			delayMiss.postDelayed(this, DELAY_POS);
			if (seconds <= 0) {
				delayMiss.removeCallbacks(this);
				if (showFinishListener != null) {
					showFinishListener.onShowFinish();
				}
			}
			// Runs after the listener has been called, so the final tick shows 0.
			standTV.setText("跳过\b\b" + seconds + "秒");
		}
	};
	
	public static interface onShowFinishListener {
		void onShowFinish();
	}
}
