/*
 * Serializable bean for a coupon: coupon ID, amount and subtract values, inventory, effect days,
 * begin and end dates, store ID, user reference ID, expiry date, received and expired flags, and a
 * local checked flag. Dates are plain strings with no parsing or validation here. Only couponId,
 * the two date strings and isChecked have initial values; the other fields are null until set.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Coupons implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized coupons readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 7247714620650897234L;
    private String couponId = "";
    private Integer amount;
    private Integer subtract;
    private Integer invertory;
    private Integer effectDays;
    private String beginDate = "2017-09-01";
    private String endDate = "2017-12-01";
    private String storeId;
    /**
     * isGet and isExpire are Integer codes rather than booleans, so they can be null and have no
     * meaning defined in this class.
     */
    private Integer isGet;
    private boolean isChecked  = false;
    /**
     * These two fields start with a capital letter, yet their accessors use the usual names such
     * as getExpireDate and setCouponUserRefId.
     */
    private String CouponUserRefId;
    private String ExpireDate;
    private Integer isExpire;

    public Integer getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(@NonNull Integer isExpire) {
        this.isExpire = isExpire;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(@NonNull String expireDate) {
        ExpireDate = expireDate;
    }

    public String getCouponUserRefId() {
        return CouponUserRefId;
    }

    public void setCouponUserRefId(@NonNull String couponUserRefId) {
        CouponUserRefId = couponUserRefId;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(@NonNull String couponId) {
        this.couponId = couponId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(@NonNull Integer amount) {
        this.amount = amount;
    }

    public Integer getSubtract() {
        return subtract;
    }

    public void setSubtract(@NonNull Integer subtract) {
        this.subtract = subtract;
    }

    public Integer getInvertory() {
        return invertory;
    }

    public void setInvertory(@NonNull Integer invertory) {
        this.invertory = invertory;
    }

    public Integer getEffectDays() {
        return effectDays;
    }

    public void setEffectDays(@NonNull Integer effectDays) {
        this.effectDays = effectDays;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(@NonNull String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(@NonNull String endDate) {
        this.endDate = endDate;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(@NonNull String storeId) {
        this.storeId = storeId;
    }

    public Integer getIsGet() {
        return isGet;
    }

    public void setIsGet(@NonNull Integer isGet) {
        this.isGet = isGet;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(@NonNull boolean checked) {
        isChecked = checked;
    }
}
