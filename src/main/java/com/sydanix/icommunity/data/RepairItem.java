/*
 * Read-only id-and-name pair; with no setters or constructor, both fields stay null unless set
 * reflectively.
 */
package com.sydanix.icommunity.data;

public class RepairItem {
	private String itemId;
	private String name;

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}
}
