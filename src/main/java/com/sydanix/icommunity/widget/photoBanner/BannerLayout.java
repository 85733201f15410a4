/*
 * Wraps a RecyclerView that fills the frame and gives it the overlapping layout manager and the
 * snapping scroll listener at construction; callers only supply the adapter.
 */
package com.sydanix.icommunity.widget.photoBanner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sydanix.icommunity.widget.photoBanner.layoutmanager.CenterScrollListener;
import com.sydanix.icommunity.widget.photoBanner.layoutmanager.OverFlyingLayoutManager;

/**
 * A photo banner: a row of pages that overlap (OverFlyingLayoutManager) and snap to the centre page.
 */
public class BannerLayout extends FrameLayout {
    private final RecyclerView recyclerView;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new OverFlyingLayoutManager());
        recyclerView.addOnScrollListener(new CenterScrollListener());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The adapter's items become the banner pages; setting a new adapter replaces the old pages.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
