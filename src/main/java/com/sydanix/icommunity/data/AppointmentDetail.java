/*
 * Read-only appointment record with ids, names, phone and times as String, and category, status,
 * mealtime and count as Integer. There are no setters, so the class itself never changes a value.
 */
package com.sydanix.icommunity.data;

public class AppointmentDetail {
	private String appointmentId;
	private String storeName;
	/**
	 * The Integer fields may be null; unboxing one to int, for example in a switch, throws
	 * NullPointerException.
	 */
	private Integer category;
	private Integer status;
	private String statusText;
	private Integer mealtime;
	private String info;
	private String createTime;
	private String appointmentTime;
	/**
	 * count is an Integer, so a missing value stays null rather than becoming 0.
	 */
	private Integer count;
	private String appointmentName;
	private String appointmentPhone;
	private String remark;

	public String getAppointmentId() {
		return appointmentId;
	}

	public String getStoreName() {
		return storeName;
	}

	public Integer getCategory() {
		return category;
	}

	public Integer getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public Integer getMealtime() {
		return mealtime;
	}

	public String getInfo() {
		return info;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public Integer getCount() {
		return count;
	}

	public String getAppointmentName() {
		return appointmentName;
	}

	public String getAppointmentPhone() {
		return appointmentPhone;
	}

	public String getRemark() {
		return remark;
	}
}
