/*
 * Read-only order row: item name, the user's nickname and icon URL, the address, a creation time,
 * and the order status already given as text. All fields are strings without setters.
 */
package com.sydanix.icommunity.data;

public class SellerOrder {
	private String name;
	private String userNickname;
	private String userIconUrl;
	private String address;
	private String createTime;
	private String orderStatusText;

	public String getName() {
		return name;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public String getAddress() {
		return address;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getOrderStatusText() {
		return orderStatusText;
	}
}
