/*
 * A vertical wheel that draws rows around a fractional position, the item index at the centre
 * line. Dragging moves the position directly. On release, a tap or fling picks a whole target, and
 * smoothScrollTo animates to it, snaps the position to the selected index and notifies the
 * listener. Cyclic wheels wrap indices modulo the item count when drawing and reading; non-cyclic
 * ones clamp. Measured size comes from text metrics: seven rows tall and as wide as the widest
 * item plus one row height.
 */
package com.sydanix.corelib.widget.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.sydanix.corelib.widget.pickerview.adapter.ArrayWheelAdapter;
import com.sydanix.corelib.widget.pickerview.listener.OnItemSelectedListener;

/**
 * 滚轮选择控件: 上下拖动或点击一项, 停下后中间一项为选中项.
 */
public class WheelView extends View {

	/**
	 * Rows the height is measured for; drawing adds one extra row on each side so partly visible
	 * rows are painted.
	 */
	private static final int VISIBLE_ITEMS = 7;

	private ArrayWheelAdapter<?> adapter;
	private OnItemSelectedListener onItemSelectedListener;
	/** 中间位置对应的条目(可为小数, 拖动中) */
	private float position;
	private boolean cyclic = true;
	private float lineSpacingMultiplier = 2f;
	private int textColorCenter = 0xff2a2a2a;
	private int textColorOut = 0xffa8a8a8;
	private int dividerColor = 0xffd5d5d5;
	private String label;
	private boolean centerLabel = true;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint();
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;
	private float lastY;
	private float downY;
	/**
	 * Movement below this many px between down and up counts as a tap.
	 */
	private final int touchSlop;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextAlign(Paint.Align.CENTER);
		setTextSize(16);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		// When the list shrinks, a position past the end is pulled to the last item: 31 days
		// shrinking to 30 at position 30 gives 29.
		if (count > 0 && position > count - 1) {
			position = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public ArrayWheelAdapter<?> getAdapter() {
		return adapter;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	public void setCurrentItem(int index) {
		// Cancels a running scroll so it cannot overwrite the new position; the cancel flag in
		// smoothScrollTo also stops it from notifying.
		if (animator != null) {
			animator.cancel();
		}
		position = index;
		invalidate();
	}

	public int getCurrentItem() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return 0;
		}
		int index = Math.round(position);
		// Cyclic wrap handles negatives: position -1 with 12 items gives 11; non-cyclic wheels
		// clamp to the ends.
		return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
	}

	/** 字号, 单位 sp */
	public void setTextSize(float size) {
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
		// At least 1, so rows are never shorter than the text.
		this.lineSpacingMultiplier = Math.max(lineSpacingMultiplier, 1f);
		requestLayout();
	}

	public void setTextColorCenter(int color) {
		this.textColorCenter = color;
		invalidate();
	}

	public void setTextColorOut(int color) {
		this.textColorOut = color;
		invalidate();
	}

	public void setDividerColor(int color) {
		this.dividerColor = color;
		invalidate();
	}

	/** 单位文字, 如"年" */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** true: 单位只在中间显示一次; false: 每项后面都带单位 */
	public void isCenterLabel(boolean centerLabel) {
		this.centerLabel = centerLabel;
		invalidate();
	}

	private float itemHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Row height is the larger of the text's metric height and its size, times the spacing: 20
		// px text at 1.6 gives 32 px rows.
		return Math.max(fm.descent - fm.ascent, textPaint.getTextSize()) * lineSpacingMultiplier;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		float textWidth = 0;
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			textWidth = Math.max(textWidth, textPaint.measureText(itemText(i)));
		}
		// One row height is added to the widest text as side space.
		int width = (int) (textWidth + itemHeight()) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private String itemText(int index) {
		String text = String.valueOf(adapter.getItem(index));
		// The label follows every item only when it is not drawn once in the centre.
		return label != null && !centerLabel ? text + label : text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		dividerPaint.setColor(dividerColor);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offset from a row's centre line to the text baseline, so the text is vertically centred
		// on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		// Covers four rows past each side: position 2.5 draws k from -2 to 7.
		for (int k = (int) Math.floor(position) - half; k <= (int) Math.ceil(position) + half; k++) {
			int index = k;
			if (cyclic) {
				index = ((k % count) + count) % count;
			} else if (k < 0 || k >= count) {
				continue;
			}
			// Each row sits by its distance from position: at position 2.5, row 3 is half a row
			// below the centre.
			float y = centerY + (k - position) * itemHeight;
			// Rows within half a row of the centre use the centre colour.
			textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
			canvas.drawText(itemText(index), centerX, y + baseline, textPaint);
		}
		if (label != null && centerLabel) {
			textPaint.setColor(textColorCenter);
			// Puts the label to the right of the current item's text, with a 6 px gap.
			float labelX = centerX + textPaint.measureText(itemText(getCurrentItem())) / 2 + textPaint.measureText(label) / 2 + 6;
			canvas.drawText(label, labelX, centerY + baseline, textPaint);
		}
		textPaint.setColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			lastY = downY = event.getY();
			// Stops scrolling parents from taking the gesture away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// One row height of finger movement is one item; dragging down lowers position,
			// bringing earlier items to the centre.
			position -= (event.getY() - lastY) / itemHeight();
			lastY = event.getY();
			if (!cyclic) {
				// Allows half a row of overscroll at each end of a non-cyclic list.
				position = Math.max(-0.5f, Math.min(position, adapter.getItemsCount() - 0.5f));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in px per second.
			velocityTracker.computeCurrentVelocity(1000);
			float target;
			if (Math.abs(event.getY() - downY) < touchSlop) {
				// 点击: 选中点到的那一项
				target = Math.round(position + (event.getY() - getHeight() / 2f) / itemHeight());
			} else {
				// A fling travels 0.2 s of velocity: -1000 px/s with 50 px rows moves four items
				// forward.
				target = Math.round(position - velocityTracker.getYVelocity() * 0.2f / itemHeight());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			if (!cyclic) {
				target = Math.max(0, Math.min(target, adapter.getItemsCount() - 1));
			}
			smoothScrollTo(target);
			break;
		default:
			break;
		}
		return true;
	}

	private void smoothScrollTo(float target) {
		animator = ValueAnimator.ofFloat(position, target);
		// 150 ms plus 60 ms per item, capped at 600 ms: three items take 330 ms.
		animator.setDuration((long) Math.min(600, 150 + 60 * Math.abs(target - position)));
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				position = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// Kept per animation, so a cancelled scroll neither snaps nor notifies.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (canceled) {
					return;
				}
				// Normalises the position to a valid index, so a cyclic wheel's position does not
				// keep growing; only a finished scroll notifies, not setCurrentItem.
				position = getCurrentItem();
				invalidate();
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(getCurrentItem());
				}
			}
		});
		animator.start();
	}
}
