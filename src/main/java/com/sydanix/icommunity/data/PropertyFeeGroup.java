/*
 * Holds a fee group's item id, name and price amount with one FeesItem child, and every field can
 * be set.
 */
package com.sydanix.icommunity.data;

public class PropertyFeeGroup {
	private String itemId;
	private String name;
	private Integer priceAmount;
	/**
	 * child is a single FeesItem, not a list, and stays null until setChild is called.
	 */
	private FeesItem child;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPriceAmount() {
		return priceAmount;
	}

	public void setPriceAmount(Integer priceAmount) {
		this.priceAmount = priceAmount;
	}

	public FeesItem getChild() {
		return child;
	}

	public void setChild(FeesItem child) {
		this.child = child;
	}
}
