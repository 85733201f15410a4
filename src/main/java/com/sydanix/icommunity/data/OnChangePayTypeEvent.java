/*
 * Event carrying a pay type number, 0 until set. The setter returns this for chaining.
 */
package com.sydanix.icommunity.data;

public class OnChangePayTypeEvent {
	private Integer payType = 0;

	public Integer getPayType() {
		return payType;
	}

	public OnChangePayTypeEvent setPayType(Integer payType) {
		this.payType = payType;
		return this;
	}

}
