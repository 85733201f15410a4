/*
 * Marker event whose private msg string has no accessor, so it carries no readable data.
 */
package com.sydanix.icommunity.data;

public class OnRefreshMainTab {
	private String msg = "refresh_main_tab";
}
