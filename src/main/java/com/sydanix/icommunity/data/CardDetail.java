/*
 * Read-only card record with text fields and Integer price and quantity. Nothing in the class sets
 * them.
 */
package com.sydanix.icommunity.data;

public class CardDetail {
	private String name;
	private String iconUrl;
	/**
	 * price and quantity may be null; unboxing either unchecked throws NullPointerException.
	 */
	private Integer price;
	private Integer quantity;
	private String effectTime;
	private String phone;
	private String applicableStore;
	private String address;
	private String ruleInfo;

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public String getPhone() {
		return phone;
	}

	public String getApplicableStore() {
		return applicableStore;
	}

	public String getAddress() {
		return address;
	}

	public String getRuleInfo() {
		return ruleInfo;
	}
}
