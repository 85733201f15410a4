/*
 * Contract for fragments that must refresh their views when the community changes.
 */
package com.sydanix.icommunity.ui.base;

public interface SwitchCommunityFragment {
	/** 
	 * 小区信息修改，刷新界面 
	 */
	public void swicthCommunity();
}
