/*
 * Holds one goods line of a group as read-only values: id, name, icon, price, spec, quantity and
 * buy limit.
 */
package com.sydanix.icommunity.data;

public class GroupGoods {
	private String goodsId;
	private String goodsName;
	private String goodsIcon;
	private Integer goodsPrice;
	private String goodsSpec;
	private Integer quantity;
	/**
	 * buyLimit, quantity and goodsPrice are Integers and may be null, and unboxing a null one
	 * throws NullPointerException.
	 */
	private Integer buyLimit;

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsIcon() {
		return goodsIcon;
	}

	public Integer getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsSpec() {
		return goodsSpec;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public Integer getBuyLimit() {
		return buyLimit;
	}
}
