/*
 * Contract for fragments that must refresh their views after login or logout.
 */
package com.sydanix.icommunity.ui.base;

public interface UserLogFragment {
	/**
	 * 登录或者退出，刷新界面
	 */
	public void refreshLog();
}
