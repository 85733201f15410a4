/*
 * A vertical LinearLayout that shows an icon above a text label for one of four states: loading,
 * empty, failed or no network. Each state takes its icon and text from a row of a resource table,
 * and a fifth state blanks both views. The loading icon is started if it is an AnimationDrawable.
 * The other state icons are decoded as RGB_565 bitmaps. A tap in the failed, no-network or empty
 * state switches back to loading and calls the matching listener, which can start a retry and then
 * set the result state.
 */
package com.sydanix.corelib.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 加载提示控价.
 * 需要放入一 ListView 中.
 *
 */
public class LoadingView extends LinearLayout {

	/**
	 * The constants 0 to 3 index the rows of LOADING_CONFIG.
	 */
	public static final int STATE_LOADING = 0;
	public static final int STATE_LOAD_EMPTY = 1;
	public static final int STATE_LOAD_FAIL = 2;
	public static final int STATE_NO_NETWORK = 3;
	/**
	 * Has no table row; it only clears the icon and text.
	 */
	public static final int STATE_NONE = 4;
	/**
	 * Each row holds {icon resource, text resource}, and the row order must match the state
	 * constants.
	 */
	private static int[][] LOADING_CONFIG = {{R.drawable.anim_loading, R.string.loading_data}, 
	                                         {R.mipmap.face_nothing, R.string.warn_no_data}, 
	                                         {R.mipmap.face_error, R.string.warn_request_fail},
	                                         {R.mipmap.face_neterror, R.string.warn_check_network}
	};
	
	private ImageView mLoadingIv;
	private TextView mLoadingTv;
	/**
	 * Only states 0 to 3 update this field, so after STATE_NONE or a custom icon and text, clicks
	 * still follow the last table state.
	 */
	private int mState = STATE_LOADING;  //加载
	private OnLoadFailClickListener mOnLoadFailClickListener;
	private OnLoadEmptyClickListener mOnLoadEmptyClickListener;
	
	public LoadingView(Context context) {
		super(context);
		initViews();
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		// Runs after super, so it replaces any id given in XML attributes with the platform empty
		// id.
		setId(android.R.id.empty);
		setGravity(Gravity.CENTER);
		
		mLoadingIv = new ImageView(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLoadingIv.setLayoutParams(layoutParams);
		addView(mLoadingIv);
		
		mLoadingTv = new TextView(getContext());
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 20);
		mLoadingTv.setLayoutParams(layoutParams);
		mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mLoadingTv.setTextColor(getContext().getResources().getColor(R.color.font_color_a8a8a8));
		addView(mLoadingTv);
		
		//设置默认状态
		setLoadingState(STATE_LOADING);
		
		//添加点击事件
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Failure and no-network states call the fail listener, and the empty state the
				// empty listener, each only once it is set. The view shows loading before the
				// callback runs, so the callback can set the next state.
				if(mState == STATE_LOAD_FAIL || mState == STATE_NO_NETWORK) {
					// With no listener set, the tap does nothing and the failed state stays on
					// screen.
					if(mOnLoadFailClickListener != null) {
						setLoadingState(STATE_LOADING);
						mOnLoadFailClickListener.onClick();
					}
				} else if(mState == STATE_LOAD_EMPTY && mOnLoadEmptyClickListener != null) {
					setLoadingState(STATE_LOADING);
					mOnLoadEmptyClickListener.onClick();
				}
			}
		});
	}
	
	/**
	 * 设置提示状态
	 */
	public void setLoadingState(int state) {
		// mState is left unchanged, so the click handling keeps the previous state.
		if(STATE_NONE == state) {
			mLoadingIv.setImageDrawable(null);
			mLoadingTv.setText("");
		} else if(state >= STATE_LOADING && state <= STATE_NO_NETWORK) {
			mState = state;
			if(mState == STATE_LOADING) {
				// Clears any bitmap from an earlier non-loading state before the resource icon is
				// set.
				mLoadingIv.setImageBitmap(null);
				mLoadingIv.setImageResource(LOADING_CONFIG[state][0]);	//加载图标
				Drawable anim = mLoadingIv.getDrawable();
				if(anim instanceof AnimationDrawable) {
					((AnimationDrawable)anim).start();
				}
			} else {
				// Clears the resource icon before the decoded bitmap replaces it.
				mLoadingIv.setImageResource(0);
				// The image is decoded from the raw resource bytes, so it must be a bitmap file;
				// if BitmapFactory can't decode it, the icon is left empty.
				mLoadingIv.setImageBitmap(readBitMap(getContext(), LOADING_CONFIG[state][0]));
			}
			
			mLoadingTv.setText(LOADING_CONFIG[state][1]);			//加载文字
		}
	}
	
	/**
	 * 设置提示状态
	 */
	public void setLoadingState(int iconResId, int textResId) {
		// Like the String overload, this shows a custom icon and text without changing mState.
		String text = getResources().getString(textResId);
		setLoadingState(iconResId, text);
	}
	
	/**
	 * 设置提示状态
	 */
	public void setLoadingState(int iconResId, String text) {
		Drawable drawable = getResources().getDrawable(iconResId);
		mLoadingIv.setImageDrawable(drawable);	//加载图标
		if(drawable instanceof AnimationDrawable) {
			((AnimationDrawable)drawable).start();
		} 
		mLoadingTv.setText(text);	//加载文字
	}
	
	/**
	 * 获取点击事件-加载失败
	 */
	public OnLoadFailClickListener getOnLoadFailClickListener() {
		return mOnLoadFailClickListener;
	}

	/**
	 * 设置点击事件-加载失败
	 *
	 */
	public void setOnLoadFailClickListener(OnLoadFailClickListener onLoadFailClickListener) {
		this.mOnLoadFailClickListener = onLoadFailClickListener;
	}
	
	/**
	 * 设置点击事件-数据为空
	 *
	 */
	public void setOnLoadEmptyClickListener(OnLoadEmptyClickListener onLoadEmptyClickListener) {
		this.mOnLoadEmptyClickListener = onLoadEmptyClickListener;
	}

	public interface OnLoadFailClickListener {
		public void onClick();
	}
	
	public interface OnLoadEmptyClickListener {
		public void onClick();
	}
	
	/**
	 * 读取图片资源
	 */
	private Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel and has no alpha channel, so any transparent areas of
        // the image are not kept.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // The stream is closed whether decoding succeeds or throws, and an error from close is
            // swallowed.
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
        
        return new SoftReference<Bitmap>(bitmap).get();
   }
	
}
