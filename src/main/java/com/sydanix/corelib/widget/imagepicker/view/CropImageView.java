/*
 * A crop view with a fixed frame centred in the view and an image moved by one-finger drag and
 * two-finger pinch. Every path edits one shared matrix. setImageBitmap flags the matrix for reset;
 * the next layout sizes the frame, then scales the image to cover it and centres it. Drag and
 * pinch change the matrix without limits; when the finger lifts, coverFocus rescales and shifts
 * the image so it covers the frame again. onDraw darkens everything outside the frame, and
 * getCropBitmap maps the frame back through the inverse matrix to cut out source pixels.
 */
package com.sydanix.corelib.widget.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪图片: 中间是固定的裁剪框(矩形或圆形), 图片可拖动和双指缩放, 框外变暗.
 * 松手后图片总是盖满裁剪框, getCropBitmap 取框内的部分.
 */
public class CropImageView extends ImageView {

	public enum Style {
		RECTANGLE, CIRCLE
	}

	private Style mStyle = Style.RECTANGLE;
	/**
	 * Requested frame size in px; onLayout shrinks it when the view is smaller.
	 */
	private int mFocusWidth = 250;
	private int mFocusHeight = 250;
	/**
	 * Frame position in view coordinates, recomputed on every layout and shared by drawing,
	 * coverFocus and cropping.
	 */
	private final RectF mFocusRect = new RectF();
	/**
	 * Image-to-view transform; after each change it is reapplied with setImageMatrix so the
	 * drawable follows it.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mMaskPath = new Path();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Set by setImageBitmap so the next usable layout resets the matrix; cleared once applied, so
	 * later layouts keep the user's pan and zoom.
	 */
	private boolean mInitMatrix;
	/**
	 * Last pointer position, used to turn move events into deltas.
	 */
	private float mLastX, mLastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes ImageView draw through mMatrix instead of fitting the image
		// itself.
		setScaleType(ScaleType.MATRIX);
		mMaskPaint.setColor(0xaa000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the pinch centre so the point between the fingers stays in place;
				// coverFocus corrects any gap after the fingers lift.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/** 裁剪框的形状和大小(px), 超出控件时按比例缩小 */
	public void setFocus(Style style, int focusWidth, int focusHeight) {
		mStyle = style;
		mFocusWidth = focusWidth;
		mFocusHeight = focusHeight;
		// Layout is requested because onLayout is where the frame rectangle is computed.
		requestLayout();
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mInitMatrix = true;
		// The new layout applies the initial cover-and-centre matrix for this bitmap.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = getWidth();
		int h = getHeight();
		// s is capped at 1, so the frame only shrinks and keeps its aspect: view 400x300 with
		// frame 500x250 gives s=min(0.8,1.2)=0.8, a 400x200 frame.
		float s = Math.min(1f, Math.min(w / (float) mFocusWidth, h / (float) mFocusHeight));
		float fw = mFocusWidth * s;
		float fh = mFocusHeight * s;
		mFocusRect.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		Drawable d = getDrawable();
		// Skips layouts before the view has a width; the flag stays set until a layout has both a
		// size and a drawable.
		if (mInitMatrix && d != null && w > 0) {
			mInitMatrix = false;
			// The larger ratio makes the image cover the frame: an 800x400 image and a 300x300
			// frame give max(0.375,0.75)=0.75, so 600x300.
			float scale = Math.max(fw / d.getIntrinsicWidth(), fh / d.getIntrinsicHeight());
			mMatrix.setScale(scale, scale);
			// Centres the scaled image in the view, and so over the centred frame.
			mMatrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2, (h - d.getIntrinsicHeight() * scale) / 2);
			setImageMatrix(mMatrix);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMaskPath.reset();
		// With EVEN_ODD, the area inside both the full rectangle and the frame is a hole, so only
		// the outside is darkened.
		mMaskPath.setFillType(Path.FillType.EVEN_ODD);
		mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (mStyle == Style.CIRCLE) {
			mMaskPath.addOval(mFocusRect, Path.Direction.CCW);
			canvas.drawPath(mMaskPath, mMaskPaint);
			canvas.drawOval(mFocusRect, mBorderPaint);
		} else {
			mMaskPath.addRect(mFocusRect, Path.Direction.CCW);
			canvas.drawPath(mMaskPath, mMaskPaint);
			canvas.drawRect(mFocusRect, mBorderPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a drawable, touches are not consumed.
		if (getDrawable() == null) {
			return false;
		}
		// Every event goes to the detector first, so isInProgress is current when the move case
		// checks it.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, tracking moves to the other finger (index 0 or 1) so
			// the next drag does not jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger and no pinch; the last position is updated anyway, so a
			// drag after a pinch starts without a jump.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Each gesture ends by snapping the image back over the frame.
			coverFocus();
			break;
		default:
			break;
		}
		return true;
	}

	/** 图片缩放、平移到盖满裁剪框 */
	private void coverFocus() {
		Drawable d = getDrawable();
		// Maps the drawable bounds into view coordinates to find where the image sits now.
		RectF img = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(img);
		if (img.width() < mFocusRect.width() || img.height() < mFocusRect.height()) {
			// Scales up about the frame centre until both sides fill it: a 200x300 image on a
			// 250x250 frame gives s=max(1.25,0.83)=1.25.
			float s = Math.max(mFocusRect.width() / img.width(), mFocusRect.height() / img.height());
			mMatrix.postScale(s, s, mFocusRect.centerX(), mFocusRect.centerY());
			// The bounds are mapped again because the shift below needs the scaled position.
			img.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(img);
		}
		// Moves only when an edge lies inside the frame; the image is now at least frame size, so
		// per axis at most one side can be inside. A left edge 10 px inside gives dx=-10.
		float dx = img.left > mFocusRect.left ? mFocusRect.left - img.left
				: (img.right < mFocusRect.right ? mFocusRect.right - img.right : 0);
		float dy = img.top > mFocusRect.top ? mFocusRect.top - img.top
				: (img.bottom < mFocusRect.bottom ? mFocusRect.bottom - img.bottom : 0);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/** 裁剪框内的图片, 缩放到 outX x outY */
	public Bitmap getCropBitmap(int outX, int outY) {
		// Requires the drawable to be a BitmapDrawable; the crop works in that bitmap's pixel
		// coordinates.
		Bitmap src = ((BitmapDrawable) getDrawable()).getBitmap();
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		RectF r = new RectF(mFocusRect);
		// The inverse turns the frame into image pixels; at scale 0.5, a 200 px wide frame covers
		// 400 source pixels.
		inverse.mapRect(r);
		// Clamps the region inside the bitmap with at least 1x1 pixels, since createBitmap rejects
		// out-of-range or empty regions.
		int left = Math.max(0, Math.min((int) r.left, src.getWidth() - 1));
		int top = Math.max(0, Math.min((int) r.top, src.getHeight() - 1));
		int width = Math.max(1, Math.min((int) r.width(), src.getWidth() - left));
		int height = Math.max(1, Math.min((int) r.height(), src.getHeight() - top));
		Bitmap cropped = Bitmap.createBitmap(src, left, top, width, height);
		// Stretches to the requested size even if its aspect differs from the frame's.
		return Bitmap.createScaledBitmap(cropped, outX, outY, true);
	}
}
