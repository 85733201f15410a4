/*
 * Holds one compensation service entry as strings: its id, title, overview, cover address, contact
 * address, phone and content. Each getter returns its field as stored, and no method changes any
 * field.
 */
package com.sydanix.icommunity.data;

public class CompensationService {
	private String serviceId;
	private String title;
	private String overview;
	private String coverUrl;
	private String address;
	private String phone;
	private String content;

	public String getServiceId() {
		return serviceId;
	}

	public String getTitle() {
		return title;
	}

	public String getOverview() {
		return overview;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getContent() {
		return content;
	}
}
