/*
 * Holds a household's community name, category text, building, unit, number, name, sex and id
 * card, all read-only.
 */
package com.sydanix.icommunity.data;

public class Household {
	private String communityName;
	private String categoryText;
	private String building;
	private String unit;
	private String number;
	private String name;
	/**
	 * sex is an Integer code and may be null, and no meaning is assigned to its values here.
	 */
	private Integer sex;
	private String idCard;

	public String getCommunityName() {
		return communityName;
	}

	public String getCategoryText() {
		return categoryText;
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

	public String getName() {
		return name;
	}

	public Integer getSex() {
		return sex;
	}

	public String getIdCard() {
		return idCard;
	}
}
