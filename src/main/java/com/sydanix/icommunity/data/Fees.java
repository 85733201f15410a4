/*
 * Holds one fee bill with its line items as FeesItem objects. The bill has an id, title, year and
 * month, amount, status, channel, house data, and billing date and content. Every field is
 * read-only except checked, which callers set and read back.
 */
package com.sydanix.icommunity.data;

import java.util.ArrayList;
import java.util.List;

public class Fees {
	private String feeId;
	private String title;
	private Integer year;
	private Integer month;
	/**
	 * feeAmount and propertyFeeUnitPrice are Integers with no unit or scale applied here, and a
	 * null value unboxed to int throws NullPointerException.
	 */
	private Integer feeAmount;
	private Integer status;
	private Integer channel;
	private String doorNumber;
	private String houseArea;
	private Integer propertyFeeUnitPrice;
	private String billingDate;
	private String billingContent;
	/**
	 * getFeeItems returns this live list, which starts empty, so additions by callers show up in
	 * this object.
	 */
	private List<FeesItem> feeItems = new ArrayList<>();
	/**
	 * The only mutable field; as a primitive boolean it starts false.
	 */
	private boolean checked;

	public String getFeeId() {
		return feeId;
	}

	public String getTitle() {
		return title;
	}

	public Integer getYear() {
		return year;
	}

	public Integer getMonth() {
		return month;
	}

	public Integer getFeeAmount() {
		return feeAmount;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getChannel() {
		return channel;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public String getHouseArea() {
		return houseArea;
	}

	public Integer getPropertyFeeUnitPrice() {
		return propertyFeeUnitPrice;
	}

	public String getBillingDate() {
		return billingDate;
	}

	public String getBillingContent() {
		return billingContent;
	}

	public List<FeesItem> getFeeItems() {
		return feeItems;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
