/*
 * Scroll callbacks: movement with a direction flag, scrolling in progress, and stop.
 */
package com.sydanix.icommunity.widget;

public interface OnScrollListener {
        void onScrollMove(Boolean down);
        void onScrollStop();
        void onScrolling();
    }
