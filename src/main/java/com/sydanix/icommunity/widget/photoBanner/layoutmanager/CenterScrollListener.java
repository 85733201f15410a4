/*
 * Snaps a RecyclerView laid out by an OverFlyingLayoutManager so that an item rests centered after
 * scrolling stops. It also forwards every scroll-state change and the finally selected page to the
 * layout manager's page-change listener. When scrolling goes idle off center, the listener starts
 * a smooth scroll by the remaining offset and sets a flag. The idle that ends that correction then
 * reports the page instead of correcting again.
 */
package com.sydanix.icommunity.widget.photoBanner.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    /**
     * True while a centering scroll started here is running, so its closing idle reports the page
     * rather than measuring again.
     */
    private boolean mAutoSet = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The cast is unconditional, so this listener needs a RecyclerView whose layout manager is
        // an OverFlyingLayoutManager.
        OverFlyingLayoutManager lm = (OverFlyingLayoutManager) recyclerView.getLayoutManager();
        OverFlyingLayoutManager.OnPageChangeListener pcl = lm.onPageChangeListener;

        if (null != pcl) {
            pcl.onPageScrollStateChanged(newState);
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (mAutoSet) {
                if (null != pcl) {
                    pcl.onPageSelected(lm.getCurrentPosition());
                }
                mAutoSet = false;
            } else {
                // Distance to the centered item; zero means the view already rests on an item, so
                // the page is reported at once.
                int scrollOffset = lm.getOffsetToCenter();
                if (scrollOffset != 0) {
                    if (lm.getOrientation() == LinearLayout.VERTICAL) {
                        recyclerView.smoothScrollBy(0, scrollOffset);
                    } else {
                        recyclerView.smoothScrollBy(scrollOffset, 0);
                    }

                    mAutoSet = true;
                } else {
                    if (null != pcl) {
                        pcl.onPageSelected(lm.getCurrentPosition());
                    }
                    mAutoSet = false;
                }
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            // A drag or fling that interrupts the correction clears the flag, so the next idle
            // measures the offset afresh.
            mAutoSet = false;
        }
    }
}
