/*
 * Read-only store listing: id, name and icon URL, int codes for mode and isDelivery, month sales,
 * and three nullable Integer money fields (minimum delivery amount, delivery fee and fee per
 * person). The fields distance, lan and lon are doubles that default to 0.0, so a missing value
 * cannot be told from zero.
 */
package com.sydanix.icommunity.data;

public class Store {
	private String storeId;
	private String name;
	private String iconUrl;
	private int mode;
	private int isDelivery;
	private int monthSales;
	private Integer minDeliveryAmount;
	private Integer deliveryFee;
	private Integer feePerPerson;
	private double distance;
	private String preferentialInfo;
	private String categoryText;
	private double lan;
	private double lon;

	public String getStoreId() {
		return storeId;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getMode() {
		return mode;
	}

	public int getIsDelivery() {
		return isDelivery;
	}

	public int getMonthSales() {
		return monthSales;
	}

	public Integer getMinDeliveryAmount() {
		return minDeliveryAmount;
	}

	public Integer getDeliveryFee() {
		return deliveryFee;
	}

	public Integer getFeePerPerson() {
		return feePerPerson;
	}

	public double getDistance() {
		return distance;
	}

	public String getPreferentialInfo() {
		return preferentialInfo;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public double getLan() {
		return lan;
	}

	public double getLon() {
		return lon;
	}
}
