/*
 * Read-only store entry with text fields, Double distance and coordinates, and an Integer fee.
 * Nothing in the class assigns the fields.
 */
package com.sydanix.icommunity.data;

public class AppointOnline {
	private String storeId;
	private String name;
	private String iconUrl;
	private String categoryText;
	/**
	 * The Double and Integer fields may be null; unboxing one unchecked throws
	 * NullPointerException.
	 */
	private Double distance;
	private Integer feePerPerson;
	private String address;
	private String phone;
	private String info;
	private Double lan;
	private Double lon;

	public String getStoreId() {
		return storeId;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public Double getDistance() {
		return distance;
	}

	public Integer getFeePerPerson() {
		return feePerPerson;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getInfo() {
		return info;
	}

	public Double getLan() {
		return lan;
	}

	public Double getLon() {
		return lon;
	}
}
