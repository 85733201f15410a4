/*
 * Read-only cash entry: a name, an amount and a creation time.
 */
package com.sydanix.icommunity.data;

public class CashRecord {
	private String name;
	/**
	 * amount is a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int amount;
	private String createTime;

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}

	public String getCreateTime() {
		return createTime;
	}
}
