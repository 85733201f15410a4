/*
 * Holds one store advert: its category code and text, resource address, content, link category and
 * linkId.
 */
package com.sydanix.icommunity.data;

public class ListStoreAds {
	private Integer category;
	private String categoryText;
	private String resUrl;
	private String content;
	/**
	 * linkCategory and linkId are kept side by side, and nothing here checks one against the
	 * other.
	 */
	private Integer linkCategory;
	private String linkId;

	public Integer getCategory() {
		return category;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getResUrl() {
		return resUrl;
	}

	public String getContent() {
		return content;
	}

	public Integer getLinkCategory() {
		return linkCategory;
	}

	public String getLinkId() {
		return linkId;
	}
}
