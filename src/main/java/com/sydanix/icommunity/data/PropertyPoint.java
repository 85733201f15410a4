/*
 * Holds one points entry's content, creation time, category code, type text and point count.
 * category reads 0 when unset, and point may be null.
 */
package com.sydanix.icommunity.data;

public class PropertyPoint {
	private String content;
	private String createTime;
	private int category;
	private String typeText;
	private Integer point;

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCategory() {
		return category;
	}

	public String getTypeText() {
		return typeText;
	}

	public Integer getPoint() {
		return point;
	}
}
