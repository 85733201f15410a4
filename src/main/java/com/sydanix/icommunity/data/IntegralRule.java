/*
 * Bean for one points rule, holding a title, content text, a times description, an isFinish value
 * and a category. All values are stored as set, with no checks.
 */
package com.sydanix.icommunity.data;

public class IntegralRule {
	private String pointTitle;
	private String pointContent;
	private String timesContent;
	/**
	 * isFinish and category are boxed Integers, so each stays null until it is set, and the class
	 * gives no meaning to their numbers.
	 */
	private Integer isFinish;
	private Integer category;

	public String getPointTitle() {
		return pointTitle;
	}

	public void setPointTitle(String pointTitle) {
		this.pointTitle = pointTitle;
	}

	public String getPointContent() {
		return pointContent;
	}

	public void setPointContent(String pointContent) {
		this.pointContent = pointContent;
	}

	public String getTimesContent() {
		return timesContent;
	}

	public void setTimesContent(String timesContent) {
		this.timesContent = timesContent;
	}

	public Integer getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(Integer isFinish) {
		this.isFinish = isFinish;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}
}
