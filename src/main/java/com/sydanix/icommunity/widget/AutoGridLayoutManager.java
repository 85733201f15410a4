/*
 * Measures a staggered grid so it can size itself to its content: onMeasure asks measureScrapChild
 * to fetch and measure every adapter item, adds the sizes along the orientation, and takes the
 * cross-axis size from item 0. measureScrapChild hands back its result through the shared
 * mMeasuredDimension array, which onMeasure reads right after each call, so the two must stay in
 * step. A dimension whose spec is EXACTLY keeps the parent's size instead of the summed one.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoGridLayoutManager extends StaggeredGridLayoutManager {

    private final int[] childDimensions = new int[2];
    private boolean hasChildSize;
    private int childSize = DEFAULT_CHILD_SIZE;
    private final static int CHILD_WIDTH = 0;
    private final static int CHILD_HEIGHT = 1;
    private final static int DEFAULT_CHILD_SIZE = 100;
    private int[] mMeasuredDimension = new int[2];

    public AutoGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public AutoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Example, vertical with three items measuring 40, 50 and 60 high including margins:
        // height becomes 150 and width is item 0's width. An item whose lookup throws
        // IndexOutOfBoundsException is skipped and adds nothing.
        for (int i = 0; i < getItemCount(); i++) {
            try {
                measureScrapChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                continue;
            }
            if (getOrientation() == HORIZONTAL) {
                width = width + mMeasuredDimension[0];
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        // Only EXACTLY overrides the summed size; with AT_MOST or UNSPECIFIED the content total is
        // used as is, even when it is larger than the spec size.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
        }
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Writes width plus left and right margins to index 0 and height plus top and bottom margins
     * to index 1, then recycles the view so the later layout pass can reuse it.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            view.measure(widthSpec, ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

}
