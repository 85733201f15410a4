/*
 * Holds one group member's nickname, icon, total quantity and price amounts, and the GroupGoods
 * chosen.
 */
package com.sydanix.icommunity.data;

import java.util.ArrayList;
import java.util.List;

public class GroupMember {
	private String nickname;
	private String icon;
	private Integer quantityAmount;
	private Integer priceAmount;
	/**
	 * getGoodsList returns this live list, which starts empty, and the totals above are not
	 * computed from it here.
	 */
	private List<GroupGoods> goodsList = new ArrayList<>();

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

	public Integer getQuantityAmount() {
		return quantityAmount;
	}

	public Integer getPriceAmount() {
		return priceAmount;
	}

	public List<GroupGoods> getGoodsList() {
		return goodsList;
	}
}
