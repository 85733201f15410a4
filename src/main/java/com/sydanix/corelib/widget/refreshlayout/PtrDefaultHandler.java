package com.sydanix.corelib.widget.refreshlayout;

import android.view.View;

/**
 * 下拉刷新的回调. 默认只在内容已滚到顶部时才允许下拉.
 */
public abstract class PtrDefaultHandler {

	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
		return !content.canScrollVertically(-1);
	}

	public abstract void onRefreshBegin(PtrFrameLayout frame);
}
