/*
 * Plain holder for an account identifier and five boxed numeric figures, with matching getters and
 * setters and no validation or derived values.
 */
package com.sydanix.icommunity.data;

public class Wallet {
	private String accountId;
	/**
	 * All numeric fields start null, so each getter returns null until its setter runs, and
	 * unboxing that null to int throws.
	 */
	private Integer amount;
	private Integer point;
	private Integer cashCoupon;
	private Integer welfareCoupon;
	private Integer rewardAmount;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getCashCoupon() {
		return cashCoupon;
	}

	public void setCashCoupon(Integer cashCoupon) {
		this.cashCoupon = cashCoupon;
	}

	public Integer getWelfareCoupon() {
		return welfareCoupon;
	}

	public void setWelfareCoupon(Integer welfareCoupon) {
		this.welfareCoupon = welfareCoupon;
	}

	public Integer getRewardAmount() {
		return rewardAmount;
	}

	public void setRewardAmount(Integer rewardAmount) {
		this.rewardAmount = rewardAmount;
	}

}
