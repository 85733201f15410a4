package com.sydanix.corelib.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView.
 * 头部占第 0 行, 所以条目位置比数据下标大 1.
 */
public class XListView extends ListView {

	/** 拉动距离与显示距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 松手时超过这个高度(dp)才刷新或加载 */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListViewListener;
	private TextView mHeaderHintTV;
	private LinearLayout mFooterView;
	private TextView mFooterHintTV;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	private int mPullDistance;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mHeaderHintTV = new TextView(context);
		mHeaderHintTV.setGravity(Gravity.CENTER);
		mHeaderHintTV.setText(R.string.xlistview_header_hint_normal);
		header.addView(mHeaderHintTV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mFooterHintTV = new TextView(context);
		mFooterHintTV.setGravity(Gravity.CENTER);
		mFooterHintTV.setText(R.string.xlistview_footer_hint_normal);
		mFooterHintTV.setPadding(0, mPullDistance / 3, 0, mPullDistance / 3);
		mFooterHintTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterHintTV.setVisibility(View.GONE);
		mFooterView.addView(mFooterHintTV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** false 表示没有更多: 隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHintTV.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			setFooterPull(0);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintTV.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/** 结束刷新和加载更多 */
	public void stopAll() {
		stopRefresh();
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintTV.setText(R.string.xlistview_footer_hint_normal);
			setFooterPull(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderHintTV.getLayoutParams().height;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
				mHeaderHintTV.setText(mHeaderHintTV.getLayoutParams().height > mPullDistance
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				setSelection(0);
				return true;
			}
			int footerPull = mFooterHintTV.getPaddingBottom() - mPullDistance / 3;
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || deltaY < 0)) {
				setFooterPull((int) (footerPull - deltaY / OFFSET_RADIO));
				mFooterHintTV.setText(mFooterHintTV.getPaddingBottom() - mPullDistance / 3 > mPullDistance
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderHintTV.getLayoutParams().height > mPullDistance) {
				startRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mEnablePullLoad && !mPullLoading && mFooterHintTV.getPaddingBottom() - mPullDistance / 3 > mPullDistance) {
				startLoadMore();
			} else {
				setFooterPull(0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintTV.setText(R.string.xlistview_header_hint_loading);
		setHeaderHeight(mPullDistance);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterHintTV.setText(R.string.xlistview_footer_hint_loading);
		setFooterPull(0);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderHintTV.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderHintTV.setLayoutParams(lp);
	}

	/** 上拉时底部增加的留白 */
	private void setFooterPull(int pull) {
		mFooterHintTV.setPadding(0, mPullDistance / 3, 0, mPullDistance / 3 + Math.max(pull, 0));
	}

	/**
	 * 刷新和加载更多的回调.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
