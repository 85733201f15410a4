/*
 * Holds a house id and its building, unit and number, all strings returned unchanged by their
 * getters.
 */
package com.sydanix.icommunity.data;

public class House {
	private String houseId;
	private String building;
	private String unit;
	private String number;

	public String getHouseId() {
		return houseId;
	}

	public String getBuilding() {
		return building;
	}

	public String getUnit() {
		return unit;
	}

	public String getNumber() {
		return number;
	}
}
