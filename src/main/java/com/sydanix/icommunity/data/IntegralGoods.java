/*
 * Holds one item offered for points as read-only values: id, name, icon, point cost, inventory and
 * info text.
 */
package com.sydanix.icommunity.data;

public class IntegralGoods {
	private String goodsId;
	private String name;
	private String iconUrl;
	private Integer point;
	private Integer inventory;
	private String info;

	public String getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Integer getPoint() {
		return point;
	}

	public Integer getInventory() {
		return inventory;
	}

	public String getInfo() {
		return info;
	}
}
