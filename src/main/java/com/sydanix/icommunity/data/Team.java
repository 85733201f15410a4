/*
 * Read-only group record: id, name, icon, notice and a time string under the field name creatTime,
 * all without setters.
 */
package com.sydanix.icommunity.data;

public class Team {
	private String groupId;
	private String groupName;
	private String icon;
	private String notice;
	private String creatTime;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getIcon() {
		return icon;
	}

	public String getNotice() {
		return notice;
	}

	public String getCreatTime() {
		return creatTime;
	}
}
