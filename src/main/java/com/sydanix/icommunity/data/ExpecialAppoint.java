/*
 * Holds an appointment's state flag, store name, count, time, booker name and phone, and remark,
 * all read through getters.
 */
package com.sydanix.icommunity.data;

public class ExpecialAppoint {
	/**
	 * hasAppointmented and count are Integers and may be null, and unboxing a null one to int
	 * throws NullPointerException.
	 */
	private Integer hasAppointmented;
	private String storeName;
	private Integer count;
	private String appointmentTime;
	private String appointmentName;
	private String appointmentPhone;
	private String remark;

	public Integer getHasAppointmented() {
		return hasAppointmented;
	}

	public String getStoreName() {
		return storeName;
	}

	public Integer getCount() {
		return count;
	}

	public String getAppointmentTime() {
		return appointmentTime;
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
