/*
 * Serializable bean for the figures on an order confirmation: goods, preferential, quantity,
 * delivery, order, real and coupon amounts, plus an order ID. No field has an initial value, so
 * each getter returns null until its setter runs. orderId has only a getter here, so nothing in
 * this class assigns it.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ConfirmOrder implements Serializable {
    /**
     * Amounts are whole Integers; the class stores no unit and does no arithmetic between them.
     */
    private Integer goodsAmount;
    private Integer preferentialAmount;
    private Integer quantityAmount;
    private Integer deliveryFee;
    private Integer orderAmount;
    private Integer realAmount;
    private Integer couponAmount;
    private String orderId;


    public Integer getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(@NonNull Integer goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public Integer getQuantityAmount() {
        return quantityAmount;
    }

    public void setQuantityAmount(@NonNull Integer quantityAmount) {
        this.quantityAmount = quantityAmount;
    }

    public Integer getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(@NonNull Integer deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public Integer getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(@NonNull Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Integer getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(@NonNull Integer realAmount) {
        this.realAmount = realAmount;
    }

    public Integer getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(@NonNull Integer couponAmount) {
        this.couponAmount = couponAmount;
    }

    public Integer getPreferentialAmount() {
        return preferentialAmount;
    }

    public void setPreferentialAmount(@NonNull Integer preferentialAmount) {
        this.preferentialAmount = preferentialAmount;
    }

    public String getOrderId() {
        return orderId;
    }
}
