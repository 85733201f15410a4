/*
 * Keeps one scroll offset in pixels and centres page i at i * interval - offset from the
 * horizontal centre. interval is 80% of the first page's decorated width. Each scroll clamps the
 * offset to 0 up to (count - 1) * interval, then lays out again every page close enough to show.
 * Pages shrink to 80% as they move one interval from the centre, and the nearest page is drawn on
 * top. getCurrentPosition and getOffsetToCenter express the offset as a page and a remaining
 * distance.
 */
package com.sydanix.icommunity.widget.photoBanner.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays the pages out in a row, each centre closer to the next than a page is wide, so the pages beside the
 * centred one fly under it, smaller. CenterScrollListener snaps the row to a page when a scroll stops.
 */
public class OverFlyingLayoutManager extends RecyclerView.LayoutManager {
    private static final float SPACE_RATIO = 0.8f;
    private static final float MIN_SCALE = 0.8f;

    public OnPageChangeListener onPageChangeListener;
    /**
     * Scrolling moves it by whole pixels only; scrollToPosition sets it to a multiple of interval.
     */
    private float offset;
    /**
     * Stays 0 until the first layout with items, then is measured once and kept, so later
     * page-size changes do not update it.
     */
    private int interval;

    public int getOrientation() {
        return LinearLayout.HORIZONTAL;
    }

    /** The page nearest the centre. */
    public int getCurrentPosition() {
        if (interval == 0 || getItemCount() == 0) {
            return 0;
        }
        // For example, interval 560 and offset 900 give 1.607, which rounds to page 2; the min
        // guards against an offset past the last page.
        return Math.min(getItemCount() - 1, Math.round(offset / interval));
    }

    /** How far the row must still scroll to centre the current page. */
    public int getOffsetToCenter() {
        // Continuing the example, 2 * 560 - 900 = 220 px; a positive value means the offset must
        // grow.
        return (int) (getCurrentPosition() * interval - offset);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter clears all views and resets the scroll to the start.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (interval == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            // For example, a 700 px page gives an interval of 560.
            interval = (int) (getDecoratedMeasuredWidth(first) * SPACE_RATIO);
            // The measuring view is handed back for reuse; layoutPages fetches its views again.
            recycler.recycleView(first);
        }
        // If the item count shrinks, this pulls the offset back to the new last page.
        offset = Math.min(offset, maxOffset());
        layoutPages(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || interval == 0) {
            return 0;
        }
        // Positive dx moves toward later pages. At offset 0, dx = -50 clamps to 0 and consumes 0,
        // which tells RecyclerView the edge is reached.
        float target = Math.max(0, Math.min(maxOffset(), offset + dx));
        int consumed = (int) (target - offset);
        offset += consumed;
        layoutPages(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Not clamped here; the layout this requests caps it at the last page. Before the first
        // layout interval is 0, so this sets 0.
        offset = position * interval;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The distance is measured from the current offset, and the smooth scroll ends up in
        // scrollHorizontallyBy, which clamps it at both ends.
        recyclerView.smoothScrollBy((int) (position * interval - offset), 0);
    }

    private float maxOffset() {
        // For example, 5 pages at interval 560 give 2240.
        return (getItemCount() - 1) * interval;
    }

    private void layoutPages(RecyclerView.Recycler recycler) {
        // Every view is detached to scrap first; those still needed come back from scrap below,
        // and the rest are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerX = getPaddingLeft() + width / 2;
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            float distance = i * interval - offset;
            // A page is kept while its centre is within half the width plus one interval of the
            // middle; for example, width 1000 and interval 560 allow up to 1060 px.
            if (Math.abs(distance) <= width / 2f + interval) {
                shown.add(i);
            }
        }
        // The page nearest the centre is added last, so it is drawn over the others.
        Collections.sort(shown, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Comparing b before a sorts by falling distance, so the farthest page is added
                // first.
                return Float.compare(Math.abs(b * interval - offset), Math.abs(a * interval - offset));
            }
        });
        for (int i : shown) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            float distance = i * interval - offset;
            // Places the page's centre at centerX + distance.
            int left = (int) (centerX + distance - w / 2f);
            // Centres the page vertically within the padded height.
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
            layoutDecorated(view, left, top, left + w, top + h);
            // For example, a distance of 280 at interval 560 gives 1 - 0.2 * 0.5 = 0.9; at one
            // interval or more the scale stays 0.8.
            float scale = 1 - (1 - MIN_SCALE) * Math.min(1f, Math.abs(distance) / interval);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        // A copy, because removeAndRecycleView changes the scrap list while it is being walked.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
