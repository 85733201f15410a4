/*
 * Read-only details of a user's card account: name and icon, store name, residual with its unit
 * text, business info, phone, applicable store, address and rule info. Residual is the only number
 * and defaults to 0; every other field is a string that stays null when absent.
 */
package com.sydanix.icommunity.data;

public class UserCardAccoutDetail {
	private String name;
	private String iconUrl;
	private String storeName;
	private int residual;
	private String unit;
	private String businessInfo;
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

	public String getStoreName() {
		return storeName;
	}

	public int getResidual() {
		return residual;
	}

	public String getUnit() {
		return unit;
	}

	public String getBusinessInfo() {
		return businessInfo;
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
