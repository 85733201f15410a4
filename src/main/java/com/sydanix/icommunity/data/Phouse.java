/*
 * Describes one house: door number, community, category, floor, status, fee price, area and the
 * list of its members. Most fields are plain properties. The members are filled by setMembers from
 * a JSONArray that JsonUtil converts into Pmember beans, and getMembers hands back that stored
 * list itself. memberCount and unauthCount are separate values and are not computed from the
 * member list.
 */
package com.sydanix.icommunity.data;

import com.sydanix.corelib.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Phouse {

	private String houseId;
	private String doorNumber;
	private Integer memberCount;
	private Integer unauthCount;
	private String communityId;

	private String houseCategoryId;
	private String houseCategoryText;
	private Integer floor;
	private Integer houseStatus;
	private String houseStatusText;
	private Integer propertyFeePrice;
	/**
	 * A primitive double, so it reads 0.0 when unset, while the other numeric fields stay null.
	 */
	private double houseArea;

	/**
	 * Starts empty, so getMembers returns a list rather than null before setMembers is first
	 * called.
	 */
	private List<Pmember> members = new ArrayList<Pmember>();

	public String getHouseStatusText() {
		return houseStatusText;
	}

	public void setHouseStatusText(String houseStatusText) {
		this.houseStatusText = houseStatusText;
	}

	/**
	 * Returns the live list, so changes a caller makes to it change this house's members.
	 */
	public List<Pmember> getMembers() {
		return members;
	}

	/**
	 * Takes JSON rather than a list. On JSONException the assignment is skipped, so the previous
	 * member list is kept and the error is only printed.
	 */
	public void setMembers(JSONArray jsonArray) {
		try {
			this.members = JsonUtil
					.toBeanList(jsonArray, Pmember.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}

	public Integer getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(Integer memberCount) {
		this.memberCount = memberCount;
	}

	public Integer getUnauthCount() {
		return unauthCount;
	}

	public void setUnauthCount(Integer unauthCount) {
		this.unauthCount = unauthCount;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getHouseCategoryText() {
		return houseCategoryText;
	}

	public void setHouseCategoryText(String houseCategoryText) {
		this.houseCategoryText = houseCategoryText;
	}

	public String getHouseCategoryId() {
		return houseCategoryId;
	}

	public void setHouseCategoryId(String houseCategoryId) {
		this.houseCategoryId = houseCategoryId;
	}

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	public Integer getHouseStatus() {
		return houseStatus;
	}

	public void setHouseStatus(Integer houseStatus) {
		this.houseStatus = houseStatus;
	}

	public Integer getPropertyFeePrice() {
		return propertyFeePrice;
	}

	public void setPropertyFeePrice(Integer propertyFeePrice) {
		this.propertyFeePrice = propertyFeePrice;
	}

	public double getHouseArea() {
		return houseArea;
	}

	public void setHouseArea(double houseArea) {
		this.houseArea = houseArea;
	}
}
