/*
 * Read-only market entry with String ids and names, and Integer category, price and sellCount.
 */
package com.sydanix.icommunity.data;

public class CardMarket {
	private String cardId;
	private String storeName;
	private String iconUrl;
	/**
	 * These Integer fields may be null and need a check before unboxing.
	 */
	private Integer category;
	private Integer price;
	private Integer sellCount;

	public String getCardId() {
		return cardId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Integer getCategory() {
		return category;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getSellCount() {
		return sellCount;
	}
}
