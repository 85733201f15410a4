/*
 * Marker event with no readable data, because its msg field has no getter.
 */
package com.sydanix.icommunity.data;

public class PreportRefreshEvent {
	private String msg = "preport_refrsh";
}
