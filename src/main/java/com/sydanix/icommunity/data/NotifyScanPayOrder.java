/*
 * Plain bean for a scan-to-pay order notice: amount, app category, pay channel, order id and
 * message category. It has only getters and setters.
 */
package com.sydanix.icommunity.data;

public class NotifyScanPayOrder {

	/**
	 * All numeric fields are boxed Integers left null until set. Unboxing an unset one into an int
	 * throws NullPointerException.
	 */
	private Integer amount;
	private Integer appCategory;
	private Integer payChannel;
	private String orderId;
	private String msgCategory;

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getAppCategory() {
		return appCategory;
	}

	public void setAppCategory(Integer appCategory) {
		this.appCategory = appCategory;
	}

	public Integer getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(Integer payChannel) {
		this.payChannel = payChannel;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMsgCategory() {
		return msgCategory;
	}

	public void setMsgCategory(String msgCategory) {
		this.msgCategory = msgCategory;
	}
}
