/*
 * Holds one submitted entry's icon, submit type code, category text, content and creation time,
 * all read-only. submitType is an int that reads 0 when unset.
 */
package com.sydanix.icommunity.data;

public class Padvice {
	private String iconUrl;
	private int submitType;
	private String categoryText;
	private String content;
	private String createTime;

	public String getIconUrl() {
		return iconUrl;
	}

	public int getSubmitType() {
		return submitType;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
