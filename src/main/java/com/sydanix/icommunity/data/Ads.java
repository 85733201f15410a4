/*
 * Holds a single resUrl string, exposed only through its getter.
 */
package com.sydanix.icommunity.data;

public class Ads {
	private String resUrl;

	public String getResUrl() {
		return resUrl;
	}
}
