/*
 * Holds one bulletin's title, text content, category text, edit time, browse and evaluation
 * counts, and isStop flag, all read-only.
 */
package com.sydanix.icommunity.data;

public class Pbulletin {
	private String title;
	private String textContent;
	private String categoryText;
	private String editTime;
	/**
	 * browsed, evaluated and isStop are Integers and can be null.
	 */
	private Integer browsed;
	private Integer evaluated;
	private Integer isStop;

	public String getTitle() {
		return title;
	}

	public String getTextContent() {
		return textContent;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getEditTime() {
		return editTime;
	}

	public Integer getBrowsed() {
		return browsed;
	}

	public Integer getEvaluated() {
		return evaluated;
	}

	public Integer getIsStop() {
		return isStop;
	}
}
