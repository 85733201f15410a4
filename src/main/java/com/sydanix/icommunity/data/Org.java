/*
 * Holds an org's id and name, each returned as stored.
 */
package com.sydanix.icommunity.data;

public class Org {
	private String orgId;
	private String name;

	public String getOrgId() {
		return orgId;
	}

	public String getName() {
		return name;
	}
}
