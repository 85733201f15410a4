/*
 * Groups members under one community's id and name, and every field has a setter.
 */
package com.sydanix.icommunity.data;

import java.util.List;

public class MemberGroup {
	private String communityId;
	private String communityName;
	/**
	 * Unlike the list fields of the other classes here, members starts null, so getMembers returns
	 * null until setMembers is called.
	 */
	private List<Member> members;

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public List<Member> getMembers() {
		return members;
	}

	public void setMembers(List<Member> members) {
		this.members = members;
	}
}
