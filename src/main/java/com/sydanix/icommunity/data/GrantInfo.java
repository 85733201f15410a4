/*
 * Holds a user phone and a uuPassword string, both returned unchanged by their getters.
 */
package com.sydanix.icommunity.data;

public class GrantInfo {
	private String userPhone;
	private String uuPassword;

	public String getUserPhone() {
		return userPhone;
	}

	public String getUuPassword() {
		return uuPassword;
	}
}
