/*
 * Holds a title, content and unit string, each returned unchanged by its getter.
 */
package com.sydanix.icommunity.data;

public class Pocket {
	private String title;
	private String content;
	private String unit;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUnit() {
		return unit;
	}
}
