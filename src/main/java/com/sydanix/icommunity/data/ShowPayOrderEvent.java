/*
 * Event carrying a pay type string, "WX" by default, with a chainable setter; its msg field has no
 * getter.
 */
package com.sydanix.icommunity.data;

public class ShowPayOrderEvent {

	private String payType = "WX"; // 支付类型
	private String msg = "showPayOrderWindow";

	public String getPayType() {
		return payType;
	}

	public ShowPayOrderEvent setPayType(String payType) {
		this.payType = payType;
		return this;
	}
}
