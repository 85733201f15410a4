/*
 * Watches each gesture from its down point and stops intercepting once the finger has moved
 * sideways past the touch slop and further than it moved vertically. Children then keep horizontal
 * drags, and every other gesture goes to SwipeRefreshLayout's own pull handling. The layout also
 * keeps its own copy of the refresh listener so autoRefresh can call it, because
 * setRefreshing(true) shows the spinner without notifying the listener.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves horizontal drags to its children (banners, pagers), and can start a refresh
 * itself (autoRefresh: shows the spinner and calls the refresh listener).
 */
public class NoHorizontalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;
    private OnRefreshListener refreshListener;

    public NoHorizontalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public NoHorizontalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    /**
     * Shows the spinner and then calls the listener once, as if the user had pulled.
     */
    public void autoRefresh() {
        // Posting runs the work later on the UI thread, which also lets autoRefresh be called
        // before the view is attached.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once judged horizontal, the gesture stays so until UP or CANCEL, even if the
                // finger later turns vertical.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                // Example: with a slop of 8 px, dx 12 and dy 5 is a horizontal drag; dx 12 and dy
                // 20 is not, so that vertical pull may start a refresh.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - startY)) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
