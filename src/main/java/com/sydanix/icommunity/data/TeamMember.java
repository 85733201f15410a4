/*
 * Read-only member of a group, tying groupId to a userId with nickname, icon, phone and createTime
 * strings; category is an int code that defaults to 0.
 */
package com.sydanix.icommunity.data;

public class TeamMember {
	private String groupId;
	private String userId;
	private String nickname;
	private String icon;
	private String userPhone;
	private String createTime;
	private int category;

	public String getGroupId() {
		return groupId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCategory() {
		return category;
	}
}
