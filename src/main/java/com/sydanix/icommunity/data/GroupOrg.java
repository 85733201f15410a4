/*
 * Wraps one group org name, which getName returns as stored.
 */
package com.sydanix.icommunity.data;

public class GroupOrg {
	private String name;

	public String getName() {
		return name;
	}
}
