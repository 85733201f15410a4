/*
 * Event carrying a selected item id, null until set. The setter returns this.
 */
package com.sydanix.icommunity.data;

public class OnItemSelEvent {
	private String itemId;

	public String getItemId() {
		return itemId;
	}

	public OnItemSelEvent setItemId(String itemId) {
		this.itemId = itemId;
		return this;
	}

}
