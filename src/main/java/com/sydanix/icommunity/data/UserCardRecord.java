/*
 * Read-only card record row: name, icon, store name, an int quantity read together with its unit
 * string, and a creation time string.
 */
package com.sydanix.icommunity.data;

public class UserCardRecord {
	private String name;
	private String iconUrl;
	private String storeName;
	private int quantity;
	private String unit;
	private String createTime;

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getStoreName() {
		return storeName;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	public String getCreateTime() {
		return createTime;
	}
}
