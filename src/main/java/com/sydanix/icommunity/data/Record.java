/*
 * Holds one access record: device name, creation time, category code, and the names and phones of
 * a visitor, a household and a property user.
 */
package com.sydanix.icommunity.data;

public class Record {
	private String deviceName;
	private String createTime;
	/**
	 * category is a primitive int that reads 0 when unset, and nothing here decides which name and
	 * phone pairs are filled.
	 */
	private int category;
	private String visitorName;
	private String visitorPhone;
	private String householdName;
	private String householdPhone;
	private String propertyUserName;
	private String propertyUserPhone;

	public String getDeviceName() {
		return deviceName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCategory() {
		return category;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public String getVisitorPhone() {
		return visitorPhone;
	}

	public String getHouseholdName() {
		return householdName;
	}

	public String getHouseholdPhone() {
		return householdPhone;
	}

	public String getPropertyUserName() {
		return propertyUserName;
	}

	public String getPropertyUserPhone() {
		return propertyUserPhone;
	}
}
