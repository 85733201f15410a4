/*
 * A RecyclerView whose onInterceptTouchEvent always returns false, so it never intercepts a
 * gesture its children are handling; the constructors only pass through to RecyclerView.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**不拦截触摸事件的推荐列表RecycleView
 */
public class RecommendRecyclerView extends RecyclerView {


    public RecommendRecyclerView(Context context) {
        super(context);
    }

    public RecommendRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
