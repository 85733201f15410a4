/*
 * Two nullable Integer values, amount and subtract, with no setters.
 */
package com.sydanix.icommunity.data;

public class ShopAct {
	private Integer amount;
	private Integer subtract;

	public Integer getAmount() {
		return amount;
	}

	public Integer getSubtract() {
		return subtract;
	}
}
