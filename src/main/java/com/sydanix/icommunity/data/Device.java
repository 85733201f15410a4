/*
 * Holds a device's code, name, qrCode and cmpId as strings, each returned unchanged by its getter.
 */
package com.sydanix.icommunity.data;

public class Device {
	private String code;
	private String name;
	private String qrCode;
	private String cmpId;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getQrCode() {
		return qrCode;
	}

	public String getCmpId() {
		return cmpId;
	}
}
