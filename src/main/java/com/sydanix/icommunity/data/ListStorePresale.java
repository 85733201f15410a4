/*
 * Holds one presale goods item as read-only values: id, name, icon, price, spec, start and end
 * times, min and current counts, rule, remark, detail and status text. Because it is Serializable,
 * it can be passed whole through Java serialization.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

public class ListStorePresale implements Serializable {
	private String goodsId;
	private String name;
	private String resIcon;
	private Integer price;
	private String spec;
	private String startTime;
	private String endTime;
	/**
	 * minCount and curCount are Integers, and nothing here compares them or derives statusText
	 * from them. A null value unboxed to int throws NullPointerException.
	 */
	private Integer minCount;
	private Integer curCount;
	private String rule;
	private String remark;
	private String detail;
	private String statusText;

	public String getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}

	public String getResIcon() {
		return resIcon;
	}

	public Integer getPrice() {
		return price;
	}

	public String getSpec() {
		return spec;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getMinCount() {
		return minCount;
	}

	public Integer getCurCount() {
		return curCount;
	}

	public String getRule() {
		return rule;
	}

	public String getRemark() {
		return remark;
	}

	public String getDetail() {
		return detail;
	}

	public String getStatusText() {
		return statusText;
	}
}
