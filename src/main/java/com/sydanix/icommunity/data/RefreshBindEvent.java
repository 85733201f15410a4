/*
 * Marker event with no readable data, because its msg field has no getter.
 */
package com.sydanix.icommunity.data;

public class RefreshBindEvent {
	private String msg = "bind_status_refresh";
}
