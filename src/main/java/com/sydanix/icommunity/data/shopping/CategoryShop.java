/*
 * Read-only shop category: an int id and a name.
 */
package com.sydanix.icommunity.data.shopping;

public class CategoryShop {
	private int categoryId;
	private String name;

	public int getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}
}
