/*
 * Read-only reward entry. HomeFragment builds two of these from the reward reply for
 * RewardPopupWindow; isGet is an int code that defaults to 0.
 */
package com.sydanix.icommunity.data;

public class Reward {
	private String title;
	private String content;
	private String award;
	private int isGet;
	private String linkUrl;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAward() {
		return award;
	}

	public int getIsGet() {
		return isGet;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
