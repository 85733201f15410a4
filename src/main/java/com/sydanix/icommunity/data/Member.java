/*
 * Holds one member's icon, name, phone, auth status code and text, household id, community,
 * category text, sex, id card, expire time and category code, all read-only.
 */
package com.sydanix.icommunity.data;

public class Member {
	private String iconUrl;
	private String name;
	private String userPhone;
	/**
	 * authStatus and category are primitive ints, so an unset one reads 0, while sex is an Integer
	 * that can be null.
	 */
	private int authStatus;
	private String authStatusText;
	private String householdId;
	private String communityName;
	private String categoryText;
	private Integer sex;
	private String idCard;
	/**
	 * expireTime is kept as raw text, and nothing here parses or compares it.
	 */
	private String expireTime;
	private int category;

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public String getAuthStatusText() {
		return authStatusText;
	}

	public String getHouseholdId() {
		return householdId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public Integer getSex() {
		return sex;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public int getCategory() {
		return category;
	}
}
