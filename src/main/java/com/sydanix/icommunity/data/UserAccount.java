package com.sydanix.icommunity.data;

import java.io.Serializable;

/**
 * Implements Serializable, so instances can be written with Java serialization; every field type
 * is itself serializable. No field has a default, so each getter returns null until set.
 */
public class UserAccount implements Serializable {
    private String accountId;
    private Integer point; // 积分
    /**
     * amount, cashCoupon and welfareCoupon are separate balances, and this class never moves value
     * between them.
     */
    private Integer amount; // 返现
    private Integer cashCoupon; // 现金券
    private Integer welfareCoupon; // 福利券
    private Integer isBindThirdpartPay; // 是否绑定第三方支付帐号
    private Integer cashCouponUsed; // 现金券使用的上线
    /**
     * The three discount fields are text, not numbers, so they must be parsed before they can be
     * compared or used in arithmetic.
     */
    private String curDiscount; // 当前折扣
    /**
     * toNextDiscount is the only numeric field in the discount group, and nothing here checks it
     * against point.
     */
    private Integer toNextDiscount; // 距下一折扣需要累积多少积分
    private String nextDiscount; // 下一折扣
    private String nextAgainDiscount; // 再下一个折扣
    private Integer rewardAmount; // 用户累积转赠分享给好友获得的返现金额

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

    public Integer getIsBindThirdpartPay() {
        return isBindThirdpartPay;
    }

    public void setIsBindThirdpartPay(Integer isBindThirdpartPay) {
        this.isBindThirdpartPay = isBindThirdpartPay;
    }

    public Integer getCashCouponUsed() {
        return cashCouponUsed;
    }

    public void setCashCouponUsed(Integer cashCouponUsed) {
        this.cashCouponUsed = cashCouponUsed;
    }

    public String getCurDiscount() {
        return curDiscount;
    }

    public void setCurDiscount(String curDiscount) {
        this.curDiscount = curDiscount;
    }

    public Integer getToNextDiscount() {
        return toNextDiscount;
    }

    public void setToNextDiscount(Integer toNextDiscount) {
        this.toNextDiscount = toNextDiscount;
    }

    public String getNextDiscount() {
        return nextDiscount;
    }

    public void setNextDiscount(String nextDiscount) {
        this.nextDiscount = nextDiscount;
    }

    public String getNextAgainDiscount() {
        return nextAgainDiscount;
    }

    public void setNextAgainDiscount(String nextAgainDiscount) {
        this.nextAgainDiscount = nextAgainDiscount;
    }

    public Integer getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(Integer rewardAmount) {
        this.rewardAmount = rewardAmount;
    }
}
