/*
 * Holds one service listing: id, title, category text, content, price, creation time and collected
 * flag. Only isCollected can be changed, through its setter.
 */
package com.sydanix.icommunity.data;

public class LifeHelper {
	private String serviceId;
	private String title;
	private String categoryText;
	private String content;
	/**
	 * price is an Integer with no unit applied here, and a null value unboxed to int throws
	 * NullPointerException.
	 */
	private Integer price;
	private String createTime;
	private Integer isCollected;

	public String getServiceId() {
		return serviceId;
	}

	public String getTitle() {
		return title;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getContent() {
		return content;
	}

	public Integer getPrice() {
		return price;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(Integer isCollected) {
		this.isCollected = isCollected;
	}
}
