/*
 * Read-only store activity with an icon URL, content text, and begin and end times kept as
 * unparsed strings.
 */
package com.sydanix.icommunity.data;

public class StoreAct {
	private String iconUrl;
	private String content;
	private String beginTime;
	private String endTime;

	public String getIconUrl() {
		return iconUrl;
	}

	public String getContent() {
		return content;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
