/*
 * Bean for a message category summary: last message, creation time and unread count. Each setter
 * returns this, so the values can be set in one chain.
 */
package com.sydanix.icommunity.data;

public class NewsCategory {

	private String lastMessage;
	private String createTime;
	/**
	 * Starts at 0, so getUnreadCount returns null only if null is set explicitly.
	 */
	private Integer unreadCount = 0;

	public String getLastMessage() {
		return lastMessage;
	}

	public NewsCategory setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
		return this;
	}

	public String getCreateTime() {
		return createTime;
	}

	public NewsCategory setCreateTime(String createTime) {
		this.createTime = createTime;
		return this;
	}

	public Integer getUnreadCount() {
		return unreadCount;
	}

	public NewsCategory setUnreadCount(Integer unreadCount) {
		this.unreadCount = unreadCount;
		return this;
	}

}
