/*
 * Holds binding state for two payment accounts. Each account has a numeric status, a display text
 * for that status and a bind time string, and the class has only getters and setters.
 */
package com.sydanix.icommunity.data;

public class PayBind {

	/**
	 * The status codes are boxed Integers and stay null until set. No code here maps them to the
	 * text fields, which are set independently.
	 */
	private Integer wxBindStatus;
	private String wxBindStatusText;
	private String wxBindTime;
	private Integer aliBindStatus;
	private String aliBindStatusText;
	private String aliBindTime;

	public Integer getWxBindStatus() {
		return wxBindStatus;
	}

	public void setWxBindStatus(Integer wxBindStatus) {
		this.wxBindStatus = wxBindStatus;
	}

	public String getWxBindStatusText() {
		return wxBindStatusText;
	}

	public void setWxBindStatusText(String wxBindStatusText) {
		this.wxBindStatusText = wxBindStatusText;
	}

	public String getWxBindTime() {
		return wxBindTime;
	}

	public void setWxBindTime(String wxBindTime) {
		this.wxBindTime = wxBindTime;
	}

	public Integer getAliBindStatus() {
		return aliBindStatus;
	}

	public void setAliBindStatus(Integer aliBindStatus) {
		this.aliBindStatus = aliBindStatus;
	}

	public String getAliBindStatusText() {
		return aliBindStatusText;
	}

	public void setAliBindStatusText(String aliBindStatusText) {
		this.aliBindStatusText = aliBindStatusText;
	}

	public String getAliBindTime() {
		return aliBindTime;
	}

	public void setAliBindTime(String aliBindTime) {
		this.aliBindTime = aliBindTime;
	}

}
