/*
 * Shows pages in a ViewPager whose adapter builds each page from a new Holder, made by the creator
 * given to setPages, and fills it with that page's list item. Auto-turning is one Runnable that a
 * Handler reposts after every interval while it runs. The mTurning flag outlives detach, which
 * removes the pending task, so reattaching restarts the timer. Taps on a page go to the item click
 * listener with the position the page was built at.
 */
package com.sydanix.corelib.widget.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydanix.corelib.widget.convenientbanner.holder.CBViewHolderCreator;
import com.sydanix.corelib.widget.convenientbanner.holder.Holder;
import com.sydanix.corelib.widget.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * An image banner: a ViewPager over the list given to setPages, one Holder per page. The list is
 * kept, so callers change it in place and call notifyDataSetChanged. startTurning pages forward
 * on a timer, back to the first page after the last; a tap on a page reports its position.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ConvenientBanner extends FrameLayout {
    private final ViewPager mViewPager;
    private CBViewHolderCreator mHolderCreator;
    private List mDatas;
    private OnItemClickListener mOnItemClickListener;
    // True from startTurning until stopTurning; detach does not clear it, which is how
    // onAttachedToWindow knows to resume.
    private boolean mTurning;
    // Delay in milliseconds, used for the first post and for every repost from the task itself.
    private long mTurningTime;
    // The no-argument Handler binds to the looper of the thread that builds the view, so the turn
    // task runs on that thread.
    private final Handler mHandler = new Handler();

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or a single page nothing moves, but the task still reposts below, so
            // it keeps ticking until stopTurning or detach removes it.
            int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
            if (count > 1) {
                // Wraps to the first page: with 3 pages, current index 2 gives (2 + 1) % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            mHandler.postDelayed(mTurnTask, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List datas) {
        mHolderCreator = holderCreator;
        mDatas = datas;
        // A fresh adapter on every call, so the pager rebuilds its pages from the new creator and
        // list.
        mViewPager.setAdapter(new BannerAdapter());
        return this;
    }

    public void notifyDataSetChanged() {
        if (mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        // Removing any pending task first keeps a repeated call from running two timers at once.
        stopTurning();
        mTurning = true;
        mTurningTime = autoTurningTime;
        mHandler.postDelayed(mTurnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        mHandler.removeCallbacks(mTurnTask);
    }

    public boolean isTurning() {
        return mTurning;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            // Removal before posting leaves exactly one pending task even if one was still queued.
            mHandler.removeCallbacks(mTurnTask);
            mHandler.postDelayed(mTurnTask, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending task is removed; mTurning is left as is so a later attach resumes
        // turning.
        mHandler.removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces rather than adds: every listener already on the pager is removed first.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(listener);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new holder and view are made for every instantiation; views are not recycled,
            // destroyItem simply removes them.
            Holder holder = mHolderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, mDatas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // position is the one captured when this page was built; since
                        // getItemPosition forces a rebuild on each change, rebuilt pages capture
                        // fresh positions.
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Rebuild every page on notifyDataSetChanged, since the list may have changed in place.
            return POSITION_NONE;
        }
    }
}
