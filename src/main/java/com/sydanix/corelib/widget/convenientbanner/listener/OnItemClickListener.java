/*
 * Callback interface whose single method receives an item's int position.
 */
package com.sydanix.corelib.widget.convenientbanner.listener;

public interface OnItemClickListener {
	public void onItemClick(int position);
}
