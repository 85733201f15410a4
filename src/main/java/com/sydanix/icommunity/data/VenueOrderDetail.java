/*
 * Read-only venue order detail: store name, user phone, category text and appointment time as
 * strings, with times and number as ints defaulting to 0.
 */
package com.sydanix.icommunity.data;

public class VenueOrderDetail {
	private String storeName;
	private String userPhone;
	private String categoryText;
	private String appointmentTime;
	private int times;
	private int number;

	public String getStoreName() {
		return storeName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public int getTimes() {
		return times;
	}

	public int getNumber() {
		return number;
	}
}
