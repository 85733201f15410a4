/*
 * Holds one group record's creation, begin and end times, current and limit numbers, and status,
 * all read-only.
 */
package com.sydanix.icommunity.data;

public class GroupRecord {
	private String createTime;
	private String beginTime;
	private String endTime;
	/**
	 * curNumber and numberLimit are stored side by side, and neither is checked against the other
	 * here.
	 */
	private Integer curNumber;
	private Integer numberLimit;
	private Integer status;

	public String getCreateTime() {
		return createTime;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getCurNumber() {
		return curNumber;
	}

	public Integer getNumberLimit() {
		return numberLimit;
	}

	public Integer getStatus() {
		return status;
	}
}
