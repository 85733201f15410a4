/*
 * Marker event whose private msg string has no accessor, so it carries no readable data.
 */
package com.sydanix.icommunity.data;

public class PropertyOrderRefreshEvent {
	private String msg = "refresh_porder";
}
