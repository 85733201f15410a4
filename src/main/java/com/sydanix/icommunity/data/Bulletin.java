/*
 * Read-only bulletin record with text fields and Integer category and counters. Nothing in the
 * class assigns them.
 */
package com.sydanix.icommunity.data;

public class Bulletin {
	private String bulletinId;
	private String title;
	private Integer category;
	private String editTime;
	private String author;
	private String textContent;
	private String content;
	/**
	 * browsed and evaluated are Integer and may be null, so check them before unboxing.
	 */
	private Integer browsed;
	private Integer evaluated;

	public String getBulletinId() {
		return bulletinId;
	}

	public String getTitle() {
		return title;
	}

	public Integer getCategory() {
		return category;
	}

	public String getEditTime() {
		return editTime;
	}

	public String getAuthor() {
		return author;
	}

	public String getTextContent() {
		return textContent;
	}

	public String getContent() {
		return content;
	}

	public Integer getBrowsed() {
		return browsed;
	}

	public Integer getEvaluated() {
		return evaluated;
	}
}
