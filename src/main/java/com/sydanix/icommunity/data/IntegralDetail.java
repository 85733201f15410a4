/*
 * Holds one points entry as read-only values: its content text, creation time, category code and
 * point count.
 */
package com.sydanix.icommunity.data;

public class IntegralDetail {
	private String content;
	private String createTime;
	private Integer category;
	private Integer point;

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getCategory() {
		return category;
	}

	public Integer getPoint() {
		return point;
	}
}
