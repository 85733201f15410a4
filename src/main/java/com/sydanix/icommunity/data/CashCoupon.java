/*
 * A coupon choice whose checked flag is the only field with a setter.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

/**
 * Because it implements Serializable, it can be stored with AppPreference.putObject and read back
 * with getObject.
 */
public class CashCoupon implements Serializable {
	private String levelId;
	private String name;
	private Integer discount;
	private Integer per;
	private Integer available;
	private String unavailableReason;
	/**
	 * Primitive boolean, so it starts false and is never null, unlike the Integer fields, which
	 * may be.
	 */
	private boolean checked;

	public String getLevelId() {
		return levelId;
	}

	public String getName() {
		return name;
	}

	public Integer getDiscount() {
		return discount;
	}

	public Integer getPer() {
		return per;
	}

	public Integer getAvailable() {
		return available;
	}

	public String getUnavailableReason() {
		return unavailableReason;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
