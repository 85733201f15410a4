/*
 * Marker event whose private msg string has no accessor, so it carries no readable data.
 */
package com.sydanix.icommunity.data;

public class RefreshEvent {
	private String msg = "refresh_neighbour";
}
