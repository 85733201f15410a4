/*
 * Receives the picker's inflated layout so callers can wire its views.
 */
package com.sydanix.corelib.widget.pickerview.listener;

import android.view.View;

/**
 * 自定义布局加载后回调, 让调用方取到布局里的按钮.
 */
public interface CustomListener {
	void customLayout(View v);
}
