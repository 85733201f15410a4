/*
 * Plain bean for one member of a house, the element type of Phouse's member list. It holds the
 * household id, auth state, member category, name, sex, stop state, phone, ID card number and an
 * expiry time. Several values come as a numeric code plus a separate display text (auth status,
 * category, sex, stop state). The bean keeps each code and its text independent, with no mapping
 * between them.
 */
package com.sydanix.icommunity.data;

public class Pmember {

	private String householdId;
	/**
	 * The boxed Integer codes stay null until set, and unboxing an unset one throws
	 * NullPointerException.
	 */
	private Integer authStatus;
	private String authStatusText;
	private Integer category;
	private String categoryText;
	private String name;
	private Integer sex;
	private String sexText;
	private String userPhone;
	/**
	 * isStop and isStopText are set separately, so nothing here keeps the code and its text in
	 * agreement.
	 */
	private Integer isStop;
	private String isStopText;
	/**
	 * The ID card number is kept as a plain string exactly as set, with no formatting or checks
	 * here.
	 */
	private String idCard;
	/**
	 * Kept as a string; nothing here parses it as a date or compares it with the current time.
	 */
	private String expireTime;

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getHouseholdId() {
		return householdId;
	}

	public void setHouseholdId(String householdId) {
		this.householdId = householdId;
	}

	public Integer getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(Integer authStatus) {
		this.authStatus = authStatus;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getIsStop() {
		return isStop;
	}

	public void setIsStop(Integer isStop) {
		this.isStop = isStop;
	}

	public String getIsStopText() {
		return isStopText;
	}

	public void setIsStopText(String isStopText) {
		this.isStopText = isStopText;
	}

	public String getSexText() {
		return sexText;
	}

	public void setSexText(String sexText) {
		this.sexText = sexText;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public void setCategoryText(String categoryText) {
		this.categoryText = categoryText;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthStatusText() {
		return authStatusText;
	}

	public void setAuthStatusText(String authStatusText) {
		this.authStatusText = authStatusText;
	}

}
