/*
 * Carries only an appointmentId string, read through its getter.
 */
package com.sydanix.icommunity.data;

public class AppointmentData {
	private String appointmentId;

	public String getAppointmentId() {
		return appointmentId;
	}
}
