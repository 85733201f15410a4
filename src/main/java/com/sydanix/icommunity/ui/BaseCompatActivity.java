/*
 * Base activity that manages an optional shared header with id base_header: a title, a corner
 * image, a left back button and a right-side image or text action. Header setup runs on each
 * onStart but acts only once, until reInitHeader clears the flag. Subclasses control the back
 * button through onBackable and setOnBackClickListener. It also holds paging defaults of start 0
 * and limit 20, and captures the display metrics in onCreate.
 */
package com.sydanix.icommunity.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.R;

public class BaseCompatActivity extends AppCompatActivity {
	protected static final int DEFAULT_LIMIT = 20;
	protected static final int DEFAULT_START = 0;
	protected static final String PARAM_START = "start";
	protected static final String PARAM_LIMIT = "limit";

	/**
	 * Created per instance from the runtime class, so log output names the concrete subclass.
	 */
	public Log logger = LogFactory.getLog(getClass());

	private DisplayMetrics dm;

	private OnBackClickListener mOnBackClickListener;

	/**
	 * Guards initHeader so the back listener is set only once, even though onStart runs each time
	 * the activity comes back to the foreground.
	 */
	private boolean mInitHeader = false;

	protected int mLimit;
	protected int mStart;

	/**
	 * Paging starts at offset 0 with 20 items per page; subclasses can change mStart and mLimit.
	 */
	public BaseCompatActivity() {
		mLimit = DEFAULT_LIMIT;
		mStart = DEFAULT_START;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void setTitle(CharSequence title) {
		// A layout without the header ignores the title. When the header is present, the title
		// view is forced visible before the text is set.
		View headerView = findViewById(R.id.base_header);
		if (headerView != null) {
			TextView tileTv = (TextView) headerView
					.findViewById(R.id.header_title_tv);
			tileTv.setVisibility(View.VISIBLE);
			tileTv.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		View headerView = findViewById(R.id.base_header);
		if (headerView != null) {
			TextView tileTv = (TextView) headerView
					.findViewById(R.id.header_title_tv);
			tileTv.setVisibility(View.VISIBLE);
			tileTv.setText(getString(titleId));
		}
	}

	/**
	 * Requires the header in the current layout; unlike setTitle, there is no null check here.
	 */
	public void setHeadBackgroundColor(int color) {
		View headerView = findViewById(R.id.base_header);
		headerView.setBackgroundColor(color);
	}

	public void showCorner() {
		View headerView = findViewById(R.id.base_header);
		if (headerView != null) {
			ImageView cornerIv = (ImageView) headerView
					.findViewById(R.id.header_title_corner_imgv);
			cornerIv.setVisibility(View.VISIBLE);
		}
	}

	public void setOnBackClickListener(OnBackClickListener listener) {
		this.mOnBackClickListener = listener;
	}

	/**
	 * Lets a subclass rebuild the header after changing its layout or onBackable, by clearing the
	 * guard before calling initHeader.
	 */
	public void reInitHeader() {
		mInitHeader = false;
		initHeader();
	}

	@Override
	protected void onStart() {
		// Runs before super.onStart, so the header is wired by the time the activity becomes
		// visible; the content view must already be set.
		initHeader();
		super.onStart();
	}

	/**
	 * The flag is set even when no header is found, so a header that appears later needs
	 * reInitHeader.
	 */
	private void initHeader() {
		if (!mInitHeader) {
			View headerView = findViewById(R.id.base_header);
			if (headerView != null) {
				if (onBackable()) {
					ImageButton backIb = (ImageButton) headerView
							.findViewById(R.id.header_left_ib);
					backIb.setVisibility(View.VISIBLE);
					backIb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A registered listener replaces the default finish(), so a subclass
							// can intercept the back tap.
							if (mOnBackClickListener != null) {
								mOnBackClickListener.onClick(v);
							} else {
								finish();
							}
						}
					});
				}
			}

			mInitHeader = true;
		}
	}

	/**
	 * Requires the header. It shows the right container and its image, and the new listener
	 * replaces any previous one.
	 */
	public void setOnHeaderRightClickListener(int imgRes,
			View.OnClickListener listener) {
		View view = findViewById(R.id.base_header);
		LinearLayout rightLayout = (LinearLayout) view
				.findViewById(R.id.header_right_ll);
		ImageButton rightIB = (ImageButton) view
				.findViewById(R.id.header_right_ib);
		rightLayout.setVisibility(View.VISIBLE);
		rightIB.setVisibility(View.VISIBLE);
		rightIB.setImageResource(imgRes);
		if (rightLayout.hasOnClickListeners()) {
			rightLayout.setOnClickListener(null);
		}
		rightLayout.setOnClickListener(listener);
	}

	public void setOnHeaderRightTextClickListener(int textRes,
			View.OnClickListener listener) {
		View view = findViewById(R.id.base_header);
		LinearLayout rightLayout = (LinearLayout) view
				.findViewById(R.id.header_right_ll);
		TextView rightTv = (TextView) view.findViewById(R.id.header_right_tv);
		rightLayout.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(textRes);

		if (rightLayout.hasOnClickListeners()) {
			rightLayout.setOnClickListener(null);
		}
		rightLayout.setOnClickListener(listener);
	}

	/**
	 * Hides only the image button; the right container stays visible and keeps its click listener.
	 */
	public void closeHeaderRightClickListener() {
		View view = findViewById(R.id.base_header);
		ImageButton rightIB = (ImageButton) view
				.findViewById(R.id.header_right_ib);
		rightIB.setVisibility(View.GONE);
	}

	/**
	 * Hides only the text; the right container and its click listener stay in place.
	 */
	public void closeHeaderRightTextClickListener() {
		View view = findViewById(R.id.base_header);
		TextView rightTv = (TextView) view.findViewById(R.id.header_right_tv);
		rightTv.setVisibility(View.GONE);
	}

	public void setLeftIcon(int icon) {
		View headerView = findViewById(R.id.base_header);
		if (headerView != null) {
			ImageButton backIb = (ImageButton) headerView
					.findViewById(R.id.header_left_ib);
			backIb.setImageResource(icon);
		}
	}

	protected void setOnTitleLClickListener(View.OnClickListener listener) {
		View headerView = findViewById(R.id.base_header);
		if (headerView != null) {
			LinearLayout layout = (LinearLayout) headerView
					.findViewById(R.id.header_title_ll);
			layout.setOnClickListener(listener);
		}
	}

	/**
	 * The back button is made visible and wired only while this returns true; override it to
	 * return false to leave the button untouched.
	 */
	protected boolean onBackable() {
		return true;
	}

	public interface OnBackClickListener {
		void onClick(View view);
	}

}
