/*
 * Bean for one discount level: a fee range from beginFee to endFee, an integer discount rate with
 * its display text, and the level's id and name. It only stores values. Nothing here checks that
 * beginFee is at most endFee, or that the text matches the rate.
 */
package com.sydanix.icommunity.data;

public class CashRule {
	private String levelId;
	private String name;
	/**
	 * The fee and rate fields are boxed Integers, so each stays null until it is set.
	 */
	private Integer beginFee;
	private Integer endFee;
	private Integer discountRate;
	private String discountRateText;

	public String getDiscountRateText() {
		return discountRateText;
	}

	public void setDiscountRateText(String discountRateText) {
		this.discountRateText = discountRateText;
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getBeginFee() {
		return beginFee;
	}

	public void setBeginFee(Integer beginFee) {
		this.beginFee = beginFee;
	}

	public Integer getEndFee() {
		return endFee;
	}

	public void setEndFee(Integer endFee) {
		this.endFee = endFee;
	}

	public Integer getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(Integer discountRate) {
		this.discountRate = discountRate;
	}
}
