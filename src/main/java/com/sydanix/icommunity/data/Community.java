/*
 * Read-only community and household record with String ids and texts, Double distance, and Integer
 * authStatus and isCurrent.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

/**
 * Because it implements Serializable, it can be stored through AppPreference.putObject and
 * restored with getObject.
 */
public class Community implements Serializable {
	private String communityId;
	private String name;
	private String address;
	private Double distance;
	private String houseId;
	private String householdId;
	private String doorNumber;
	/**
	 * authStatus and isCurrent may be null; comparing them after unboxing without a check throws
	 * NullPointerException.
	 */
	private Integer authStatus;
	private Integer isCurrent;
	private String realName;
	private String refId;

	public String getCommunityId() {
		return communityId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public Double getDistance() {
		return distance;
	}

	public String getHouseId() {
		return houseId;
	}

	public String getHouseholdId() {
		return householdId;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public Integer getAuthStatus() {
		return authStatus;
	}

	public Integer getIsCurrent() {
		return isCurrent;
	}

	public String getRealName() {
		return realName;
	}

	public String getRefId() {
		return refId;
	}
}
