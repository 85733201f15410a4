/*
 * Read-only group entry with name, icon URL, a nullable Integer price, the needNumber count and a
 * list of GroupGoing records. The getter returns the stored list itself, so changes made through
 * it alter this object.
 */
package com.sydanix.icommunity.data;

import java.util.List;

public class SpellGroup {
	private String name;
	private String iconUrl;
	private Integer price;
	private int needNumber;
	private List<GroupGoing> groupBuyRecords;

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Integer getPrice() {
		return price;
	}

	public int getNeedNumber() {
		return needNumber;
	}

	public List<GroupGoing> getGroupBuyRecords() {
		return groupBuyRecords;
	}
}
