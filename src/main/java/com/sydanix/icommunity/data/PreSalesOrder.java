/*
 * Holds one presale order as read-only values. It has an id, goods name, store, resource and icon
 * addresses, and status code and text. It also has remark, rule, spec, price, real amount, current
 * and minimum counts, and start and end times. Because it is Serializable, it can be passed whole
 * through Java serialization.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

public class PreSalesOrder implements Serializable {
	private String orderId;
	private String name;
	private String storeName;
	private String resUrl;
	private String resIcon;
	private int status;
	private String statusText;
	private String remark;
	private String rule;
	private String spec;
	private Integer price;
	/**
	 * price and realAmount are separate Integers, and nothing here derives one from the other.
	 */
	private Integer realAmount;
	/**
	 * curCount and minCount are primitive ints that read 0 when unset, unlike the nullable Integer
	 * counts in ListStorePresale.
	 */
	private int curCount;
	private int minCount;
	private String startTime;
	private String endTime;

	public String getOrderId() {
		return orderId;
	}

	public String getName() {
		return name;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getResUrl() {
		return resUrl;
	}

	public String getResIcon() {
		return resIcon;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getRemark() {
		return remark;
	}

	public String getRule() {
		return rule;
	}

	public String getSpec() {
		return spec;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getRealAmount() {
		return realAmount;
	}

	public int getCurCount() {
		return curCount;
	}

	public int getMinCount() {
		return minCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
