/*
 * Wraps a single user id, read-only with no setter.
 */
package com.sydanix.icommunity.data;

public class SearchUser {
	private String userId;

	public String getUserId() {
		return userId;
	}
}
