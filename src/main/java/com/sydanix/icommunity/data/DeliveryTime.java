/*
 * Wraps a single delivery time string, which getTime returns as stored.
 */
package com.sydanix.icommunity.data;

public class DeliveryTime {
	private String time;

	public String getTime() {
		return time;
	}
}
