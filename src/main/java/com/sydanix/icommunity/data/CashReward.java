/*
 * Read-only reward record with text fields and Integer amount and isGet, which may be null.
 */
package com.sydanix.icommunity.data;

public class CashReward {
	private String title;
	private String content;
	private Integer amount;
	private Integer isGet;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Integer getAmount() {
		return amount;
	}

	public Integer getIsGet() {
		return isGet;
	}
}
