/*
 * Holds one line of a fee bill as read-only values: id, name, price amount, unit price, unit,
 * quantity, and the begin and end times it covers.
 */
package com.sydanix.icommunity.data;

public class FeesItem {
	private String itemId;
	private String name;
	/**
	 * priceAmount and price are stored separately, and nothing here computes one from price times
	 * quantity.
	 */
	private Integer priceAmount;
	private Integer price;
	private String unit;
	private Integer quantity;
	private String beginTime;
	private String endTime;

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public Integer getPriceAmount() {
		return priceAmount;
	}

	public Integer getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
