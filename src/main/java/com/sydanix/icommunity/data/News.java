/*
 * Holds one message: id, title, content, creation time, sender icon, category, refId, link address
 * and read flag. Only isRead can be changed, through its setter.
 */
package com.sydanix.icommunity.data;

public class News {
	private String messageId;
	private String title;
	private String content;
	private String createTime;
	private String msgFromIcon;
	private String msgCategory;
	private String refId;
	private String linkUrl;
	/**
	 * A primitive int, so it reads 0 until set, and no value is given a meaning here.
	 */
	private int isRead;

	public String getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMsgFromIcon() {
		return msgFromIcon;
	}

	public String getMsgCategory() {
		return msgCategory;
	}

	public String getRefId() {
		return refId;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
