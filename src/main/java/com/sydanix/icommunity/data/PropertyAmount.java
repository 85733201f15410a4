/*
 * Holds one amount entry's content, creation time, category code and text, and amount. category is
 * a primitive int, while amount is a nullable Integer.
 */
package com.sydanix.icommunity.data;

public class PropertyAmount {
	private String content;
	private String createTime;
	private int category;
	private String categoryText;
	private Integer amount;

	public String getContent() {
		return content;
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

	public Integer getAmount() {
		return amount;
	}
}
