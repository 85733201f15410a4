/*
 * Holds one running group: record and group buy ids, the starting user's id, icon and nickname,
 * the needed number, status, end time and a list of user strings. Only status and finishMillions
 * have setters.
 */
package com.sydanix.icommunity.data;

import java.util.ArrayList;
import java.util.List;

public class GroupGoing {
	private String recordId;
	private String groupBuyId;
	private String userId;
	private String userIcon;
	private String userNickname;
	private Integer needNumber;
	private Integer status;
	private String endTime;
	/**
	 * A primitive long, so it starts at 0 rather than null.
	 */
	private long finishMillions;
	/**
	 * getUserList returns this live list, which starts empty, so callers' additions change this
	 * object.
	 */
	private List<String> userList = new ArrayList<>();

	public String getRecordId() {
		return recordId;
	}

	public String getGroupBuyId() {
		return groupBuyId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public Integer getNeedNumber() {
		return needNumber;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getEndTime() {
		return endTime;
	}

	public long getFinishMillions() {
		return finishMillions;
	}

	public void setFinishMillions(long finishMillions) {
		this.finishMillions = finishMillions;
	}

	public List<String> getUserList() {
		return userList;
	}
}
