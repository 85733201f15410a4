/*
 * Holds one goods item's name, icon, price, original price and specialPrice, all read-only.
 */
package com.sydanix.icommunity.data;

public class NextDayGoods {
	private String name;
	private String iconUrl;
	private Integer price;
	private Integer originPrice;
	/**
	 * specialPrice is a primitive int that reads 0 when unset, unlike the nullable Integer prices.
	 */
	private int specialPrice;

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getOriginPrice() {
		return originPrice;
	}

	public int getSpecialPrice() {
		return specialPrice;
	}
}
