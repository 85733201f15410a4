/*
 * Holds a goods category's id, name and resIcon string, each returned as stored.
 */
package com.sydanix.icommunity.data;

public class ListGoodsCategory {
	private String categoryId;
	private String name;
	private String resIcon;

	public String getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}

	public String getResIcon() {
		return resIcon;
	}
}
