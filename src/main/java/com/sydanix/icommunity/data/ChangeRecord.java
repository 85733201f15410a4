/*
 * Read-only exchange record: goods name, order number, pointAmount, result and status text, and
 * creation time.
 */
package com.sydanix.icommunity.data;

public class ChangeRecord {
	private String goodsName;
	private String orderNum;
	/**
	 * pointAmount is the only Integer field and may be null, so unboxing it needs a check.
	 */
	private Integer pointAmount;
	private String result;
	private String statusText;
	private String createTime;

	public String getGoodsName() {
		return goodsName;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public Integer getPointAmount() {
		return pointAmount;
	}

	public String getResult() {
		return result;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getCreateTime() {
		return createTime;
	}
}
