/*
 * Read-only result of an order check. Status and pay channel are int codes that default to 0,
 * while both amounts are Integer and stay null when absent, so unboxing them needs a null check.
 */
package com.sydanix.icommunity.data;

public class ScanCheckOrder {
	private String orderId;
	private int status;
	private int payChannel;
	private Integer realAmount;
	private Integer thirdpartAmount;
	private String closeReason;

	public String getOrderId() {
		return orderId;
	}

	public int getStatus() {
		return status;
	}

	public int getPayChannel() {
		return payChannel;
	}

	public Integer getRealAmount() {
		return realAmount;
	}

	public Integer getThirdpartAmount() {
		return thirdpartAmount;
	}

	public String getCloseReason() {
		return closeReason;
	}
}
