/*
 * Read-only trade entry: order id, name, creation time, status as both an int code and text, and
 * an Integer amount that may be null, so unboxing it needs a check.
 */
package com.sydanix.icommunity.data;

public class TradeRecord {
	private String orderId;
	private String name;
	private String createTime;
	private int status;
	private String statusText;
	private Integer amount;

	public String getOrderId() {
		return orderId;
	}

	public String getName() {
		return name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public Integer getAmount() {
		return amount;
	}
}
