/*
 * Read-only card account entry in which every field, including residual, is a String.
 */
package com.sydanix.icommunity.data;

public class CardInfo {
	private String userCardAccountId;
	private String name;
	private String storeName;
	private String iconUrl;
	/**
	 * residual is text, so any arithmetic on it must parse it first.
	 */
	private String residual;

	public String getUserCardAccountId() {
		return userCardAccountId;
	}

	public String getName() {
		return name;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getResidual() {
		return residual;
	}
}
