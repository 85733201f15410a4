/*
 * Content for sharing: message type, title, description, content and URL are read-only. Phone
 * alone has a setter, so it is the only field callers can change.
 */
package com.sydanix.icommunity.data;

public class ShareData {
	private String msgType;
	private String title;
	private String description;
	private String content;
	private String url;
	private String phone;

	public String getMsgType() {
		return msgType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
