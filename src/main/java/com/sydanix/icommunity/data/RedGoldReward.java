/*
 * Holds one reward entry as read-only values: order id, info, creation time, category code and
 * text, amount and house info.
 */
package com.sydanix.icommunity.data;

public class RedGoldReward {
	private String orderId;
	private String info;
	private String createTime;
	private int category;
	private String categoryText;
	/**
	 * amount and category are primitive ints, so they read 0 rather than null when unset.
	 */
	private int amount;
	private String houseInfo;

	public String getOrderId() {
		return orderId;
	}

	public String getInfo() {
		return info;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCategory() {
		return category;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public int getAmount() {
		return amount;
	}

	public String getHouseInfo() {
		return houseInfo;
	}
}
