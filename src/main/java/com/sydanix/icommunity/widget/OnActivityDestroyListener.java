/*
 * Callback interface with one no-argument method, run when a caller signals activity destruction.
 */
package com.sydanix.icommunity.widget;

public interface OnActivityDestroyListener {

	void onActivityDestroy();
}
