/*
 * Extends a nested scroll view so its single child can be dragged past the top or bottom edge with
 * a damped, elastic rebound. It also reports pull-to-refresh, pull-to-load, reaching the bottom
 * and scrolling coming to rest. dispatchTouchEvent moves the child relative to the rectangle saved
 * in onLayout and snaps it back on release. The once counter is shared by the pull and bottom
 * events, and a pull callback fires only on the increment that makes it 1, so at most one pull
 * callback fires between stop() calls. A screen rectangle set by setLoseArea marks a region whose
 * touches are left to the children.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class FlexibleScrollView extends NestedScrollView {
	// 手指拉动时滚动比例
	private static final float MOVE_FACTOR = 0.4f;
	private static final int ANIM_TIME = 250;
	private View contentView;
	private Rect originalRect = new Rect();
	/**
	 * canPullDown and canPullUp are per-gesture snapshots taken from isCanPullDown and
	 * isCanPullUp. canDown and canUp are the switches those methods honour.
	 */
	private boolean canPullDown = false;
	private boolean canPullUp = false;
	private boolean isMoved = false;
	private float startY;
	private OnScrollListener scrollListener;
	public onFlexibleListener flexibleListener;
	private float downX;
	private float moveX;
	private float downY;
	private float moveY;
	private boolean canUp = true;
	private boolean canDown = true;
	protected int once = 0;
	private Boolean InBottom = false;
	private RelativeLayout loadView;
	/**
	 * Holds screen coordinates, set by setLoseArea. While it is set, touches inside it are not
	 * intercepted and the horizontal-drag check is skipped.
	 */
	private Rect loseRect;
	private Runnable delayLose;
	private int scrollY, scrollX;
	private final int HANDLE_DELAY = 5;

	public FlexibleScrollView(Context context) {
		super(context);
		init();
	}

	public FlexibleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlexibleScrollView(Context context, AttributeSet attrs, int defDtyleAttr) {
		super(context, attrs, defDtyleAttr);
		init();
	}

	private void init() {
		setOnTouchListener(new OnTouchListener() {

			private int lastY = 0;
			private int touchEventId = -9983761;
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Polls every HANDLE_DELAY ms after the finger lifts, and two equal reads
						// count as stopped. Example: reads of 400 then 400 call onScrollStop,
						// while 400 then 420 schedule another poll.
						if (lastY == scroller.getScrollY()) {
							if(scrollListener != null){
								scrollListener.onScrollStop();
							}
						} else {
							handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), HANDLE_DELAY);
							lastY = scroller.getScrollY();
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), HANDLE_DELAY);
				}
				return false;
			}
		});
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		this.scrollY = scrollY;
		this.scrollX = scrollX;

		// The bottom is reached when the viewport height plus the scroll equals the child height,
		// e.g. 800 + 1200 == 2000. scrollY > 0 excludes content that fits without scrolling.
		if (getHeight() + scrollY == getChildAt(0).getMeasuredHeight() && scrollY > 0) {
			once++;
			setInBottom(true);
		} else {
			setInBottom(false);
		}

		if (scrollListener != null) {
			scrollListener.onScrolling();
			// Reports only while once is 1, so later over-scrolls at the bottom do not advance it
			// until stop(). Without a lose area this also turns pull-up off.
			if (once == 1) {
				if(loseRect == null){
					setCanPullUp(false);
				}
				scrollListener.onScrollMove(getInBottom());
			}
		}
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public Boolean getInBottom() {
		return InBottom;
	}

	public void setInBottom(Boolean inBottom) {
		InBottom = inBottom;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView == null)
			return;
		// 保存原始的 左，上，右，下位置
		originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			canPullDown = isCanPullDown();
			canPullUp = isCanPullUp();
			startY = ev.getY();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!isMoved) {
				break;
			}

			// The child is laid out back at its saved rectangle straight away, and the animation
			// only draws it travelling there from the dragged position over ANIM_TIME ms.
			TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
			anim.setDuration(ANIM_TIME);
			contentView.startAnimation(anim);

			contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

			canPullDown = false;
			canPullUp = false;
			isMoved = false;

			break;

		case MotionEvent.ACTION_MOVE:
			if (!canPullDown && !canPullUp) {

				// Re-anchors startY while no edge is open, so the pull distance is counted from
				// where an edge first became reachable.
				startY = ev.getY();

				canPullDown = isCanPullDown();
				canPullUp = isCanPullUp();

				break;
			}
			int deltaY = (int) (ev.getY() - startY);
			// Requires more than 20 px of movement toward an open edge. When both edges are open,
			// any movement counts.
			boolean shouldMove = (canPullDown && deltaY > 20) 
					|| (canPullUp && deltaY < -20)
					|| (canPullUp && canPullDown);

			if (shouldMove) {
				// The offset is damped, so a 100 px drag moves the child 40 px.
				int offset = (int) (deltaY * MOVE_FACTOR);
				contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right,originalRect.bottom + offset);

				isMoved = true;

				if (canPullDown && deltaY > 0) {
					if (flexibleListener != null) {
						once++;
						if (once == 1) {
							flexibleListener.onPullRefresh();
						}
					}
				}
				if (canPullUp && deltaY < 0) {
					if (flexibleListener != null) {
						once++;
						if (once == 1) {
							flexibleListener.onPullLoad();
						}
					}
				}
			}

			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Raw touch coordinates plus the scroll offset are tested against the screen
			// rectangle. Returning false lets children inside the area handle the gesture.
			if(loseRect != null && this.loseRect.contains((int) ev.getRawX() + scrollX, (int) ev.getRawY()+ scrollY)){
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			moveY = ev.getY();
			if (loseRect == null) {
				// Mostly horizontal drags turn pull-up off, and the 30 px bias favours horizontal.
				// Example: dx 50 and dy 60 give 50 > 30, so pull-up is disabled.
				if ((Math.abs(downX - moveX) > (Math.abs(downY - moveY) - 30))) {
					setCanPullUp(false);
				} else {
					setCanPullUp(true);
				}
			} else{
				if(loseRect != null && this.loseRect.contains((int) ev.getRawX() + scrollX, (int) ev.getRawY()+ scrollY)){
					return false;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setLoseArea(final View view) {
		// A view not yet measured (width 0) is retried every 100 ms by reposting the same Runnable
		// until layout has run. Once measured, both pull directions are switched off.
		if (view.getMeasuredWidth() == 0) {
			if (delayLose == null)
				delayLose = new Runnable() {
					@Override
					public void run() {
						setLoseArea(view);
					}
				};
			postDelayed(delayLose, 100);
		} else {
			this.getHandler().removeCallbacks(delayLose);
			this.setCanPullDown(false);
			this.setCanPullUp(false);
			int[] location = new int[2];
			this.loseRect = new Rect();
			view.getLocationOnScreen(location);
			int left = location[0], top = location[1], right = left + view.getMeasuredWidth(), bottom = top + view.getMeasuredHeight();
			loseRect.left = left;
			loseRect.right = right;
			loseRect.top = top;
			loseRect.bottom = bottom;
		}
	}

	/**
	 * 判断是否滚到顶部
	 * 
	 * @return
	 */
	public boolean isCanPullDown() {
		if(!this.canDown){
			return false;
		}else {
			// True at the top, or when the content is shorter than the viewport plus the scroll.
			return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
		}
	}
	

	public void smoothScroll(final int x, final int y) {
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(x, y);
			}
		});

	}

	/**
	 * 判断是否滚到了底部
	 * 
	 * @return
	 */
	public boolean isCanPullUp() {
		if(!this.canUp){
			return false;
		}else {
			// True at the bottom or when the content fits entirely, e.g. 2000 <= 800 + 1200.
			return contentView.getHeight() <= getHeight() + getScrollY();
		}
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canUp = canPullUp;
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canDown = canPullDown;
	}

	public void setOnFlexibleListener(onFlexibleListener flexibleListener) {
		this.flexibleListener = flexibleListener;
	}

	public static interface onFlexibleListener {
		public void onPullRefresh();

		public void onPullLoad();
	}

	public void stop() {
		// Re-enables pull-up only when no lose area is set. Resetting once lets the next pull or
		// bottom callback fire.
		if(this.loseRect == null){
			this.setCanPullUp(true);
		}
		once = 0;
	}
}
