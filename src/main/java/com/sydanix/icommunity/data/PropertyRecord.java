/*
 * Plain bean for one property fee payment record: payer and phone, fee id, door number, pay time,
 * amount, community name, status with its display text, and an icon URL. It has only getters and
 * setters and checks nothing.
 */
package com.sydanix.icommunity.data;

public class PropertyRecord {

	private String payerPhone;
	private String feeId;
	private String doorNumber;
	/**
	 * The pay time is a plain string and is not parsed or formatted here.
	 */
	private String payTime;
	/**
	 * The amount is a boxed Integer with no unit given in this class, and it reads null until set.
	 */
	private Integer feeAmount;
	private String payer;
	private String communityName;
	/**
	 * status and statusText are set independently, so nothing here keeps them consistent.
	 */
	private Integer status;
	private String statusText;
	/**
	 * The URL is stored as given and is never loaded here.
	 */
	private String iconUrl;

	public String getPayerPhone() {
		return payerPhone;
	}

	public void setPayerPhone(String payerPhone) {
		this.payerPhone = payerPhone;
	}

	public String getFeeId() {
		return feeId;
	}

	public void setFeeId(String feeId) {
		this.feeId = feeId;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public Integer getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(Integer feeAmount) {
		this.feeAmount = feeAmount;
	}

	public String getPayer() {
		return payer;
	}

	public void setPayer(String payer) {
		this.payer = payer;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
