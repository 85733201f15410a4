/*
 * Marker event with no readable data, because its msg field has no getter.
 */
package com.sydanix.icommunity.data;

public class OnRefreshIntegral {
	private String msg = "refresh_integral";

}
