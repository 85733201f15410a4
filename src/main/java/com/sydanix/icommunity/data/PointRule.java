/*
 * Bean for one points rule: its content text, a times text and a finish flag.
 */
package com.sydanix.icommunity.data;

public class PointRule {

	private String pointContent;
	private String timesContent;
	/**
	 * Boxed, so an unset finish flag reads null rather than 0.
	 */
	private Integer isFinish;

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

}
