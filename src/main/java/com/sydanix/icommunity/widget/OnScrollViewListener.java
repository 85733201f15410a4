/*
 * Single scroll callback that carries a text message and a downward-direction flag.
 */
package com.sydanix.icommunity.widget;

public interface OnScrollViewListener {
	void onScrollMove(String msg, Boolean down);
}
