package com.sydanix.icommunity.data;

import android.view.ViewGroup;

/**
 * A group buy of the two-column list. As in HomeStore, the picture's size comes from its name
 * ("..._W@H.ext"): setRecyclerViewWidth gives the card half the list's width plus 10 and the
 * height that keeps the picture's proportion. Without a width or such a name the picture fills
 * the card's width and wraps its height.
 */
public class GroupOnline {
	private String groupBuyId;
	private String name;
	private String iconUrl;
	private Integer price;
	private Integer numberLimit;
	private String endTime;
	private int width;
	private int height;

	public String getGroupBuyId() {
		return groupBuyId;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getNumberLimit() {
		return numberLimit;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setRecyclerViewWidth(int recyclerViewWidth) {
		if (iconUrl == null || !iconUrl.contains("@") || iconUrl.lastIndexOf(".") < iconUrl.lastIndexOf("_")) {
			return;
		}
		try {
			String[] size = iconUrl.substring(iconUrl.lastIndexOf("_") + 1, iconUrl.lastIndexOf(".")).split("@");
			double proportion = Double.valueOf(size[0]) / Double.valueOf(size[1]);
			width = recyclerViewWidth / 2 + 10;
			height = (int) (recyclerViewWidth / 2 / proportion);
		} catch (RuntimeException e) {
			// a name without a usable size: the picture fills the card's width and wraps its height
		}
	}

	public int getWidth() {
		return width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public int getHeight() {
		return height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
