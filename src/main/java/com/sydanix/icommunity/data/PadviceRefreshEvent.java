/*
 * Marker event with no readable data, because its msg field has no getter.
 */
package com.sydanix.icommunity.data;

public class PadviceRefreshEvent {
	private String msg = "padvice_refresh";
}
