package com.sydanix.corelib.widget.pickerview.listener;

/**
 * 滚轮停在某一项时回调.
 */
public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
