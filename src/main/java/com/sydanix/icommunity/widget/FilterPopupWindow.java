/*
 * Slides a full-screen filter panel in from the right and animates it out again before the window
 * closes. The constructor builds the view and shows the popup at once, centred over the given
 * parent, so callers need no separate show call. Tapping the surrounding layout calls dismiss. The
 * overridden dismiss only starts the exit animation, and the actual close runs later on the main
 * thread after the animation's duration.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sydanix.icommunity.R;

public class FilterPopupWindow extends PopupWindow {
	private View parentView;
	private LinearLayout filterLL;
	private Context mContext;
	private Animation inAni;
	private Animation outAni;
	private RelativeLayout popRL;

	private Handler dismisser = new Handler(Looper.getMainLooper());
	/**
	 * Calls the superclass dismiss directly, so the delayed close skips the overridden dismiss,
	 * which would restart the exit animation and schedule itself again.
	 */
	private Runnable disRunner = new Runnable() {
		@Override
		public void run() {
			FilterPopupWindow.super.dismiss();
		}
	};

	public FilterPopupWindow(Context context, View parent) {
		super();
		mContext = context;
		parentView = parent;
		initView();
	}

	private void initView() {
		View v = View.inflate(mContext, R.layout.pop_win_filter, null);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(v);
		// filterLL must be set before showAtLocation is called below, because the overridden
		// showAtLocation animates it.
		filterLL = (LinearLayout) v.findViewById(R.id.ll_filter);
		// 从右飞入
		inAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_right_in);
		// 飞出消失
		outAni = AnimationUtils.loadAnimation(mContext, R.anim.pop_right_out);

		popRL = (RelativeLayout) v.findViewById(R.id.rl_pop_filter);
		popRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		this.update();
	}

	@Override
	public void dismiss() {
		filterLL.startAnimation(outAni);
		// The window stays open for the animation's full duration so the panel is seen sliding
		// out. Each call posts another close.
		dismisser.postDelayed(disRunner, outAni.getDuration());
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		filterLL.startAnimation(inAni);
		super.showAtLocation(parent, gravity, x, y);
	}

}
