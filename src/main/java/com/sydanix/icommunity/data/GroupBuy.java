/*
 * Holds one group buy offer: its id, store, name, icon, info text, media list, price, number
 * limit, sale window and delivery settings. Id, store, name, icon and price have setters, and the
 * other fields are read-only. Because it is Serializable, it can travel whole through Java
 * serialization, and its medias hold Media, which is Serializable too.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupBuy implements Serializable {
	private String groupBuyId;
	private String storeId;
	private String name;
	private String iconUrl;
	private String info;
	/**
	 * Starts empty, and getMedias returns this same list, so callers' changes land in this object.
	 */
	private List<Media> medias = new ArrayList<>();
	private Integer price;
	private Integer numberLimit;
	private String beginTime;
	private String endTime;
	private Integer deliveryCategory;
	/**
	 * deliveryDate is an Integer, unlike the string delivery begin and end times, and a null value
	 * unboxed to int throws NullPointerException.
	 */
	private Integer deliveryDate;
	private String deliveryBeginTime;
	private String deliveryEndTime;

	public String getGroupBuyId() {
		return groupBuyId;
	}

	public void setGroupBuyId(String groupBuyId) {
		this.groupBuyId = groupBuyId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getInfo() {
		return info;
	}

	public List<Media> getMedias() {
		return medias;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getNumberLimit() {
		return numberLimit;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getDeliveryCategory() {
		return deliveryCategory;
	}

	public Integer getDeliveryDate() {
		return deliveryDate;
	}

	public String getDeliveryBeginTime() {
		return deliveryBeginTime;
	}

	public String getDeliveryEndTime() {
		return deliveryEndTime;
	}
}
