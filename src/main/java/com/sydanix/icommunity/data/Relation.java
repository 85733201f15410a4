/*
 * Holds one relation as read-only values: its id, the linked user's nickname, phone and icon, a
 * remark, a contribution count and creation time.
 */
package com.sydanix.icommunity.data;

public class Relation {
	private String relationId;
	private String userNickname;
	private String userPhone;
	private String userIconUrl;
	private String remark;
	/**
	 * contribution is an Integer and may be null.
	 */
	private Integer contribution;
	private String createTime;

	public String getRelationId() {
		return relationId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getContribution() {
		return contribution;
	}

	public String getCreateTime() {
		return createTime;
	}
}
