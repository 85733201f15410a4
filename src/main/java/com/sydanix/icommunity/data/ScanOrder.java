/*
 * Holds a scan-to-pay order as shown for payment: order id, store name, order total, coupon and
 * store discounts, real amount, the split between welfare and third-party amounts, pay channel and
 * the chosen pay type. The amount fields are plain boxed Integers, and no method computes one from
 * another, so totals and parts stay in step only if callers set them that way. Some setters return
 * this so they can be chained; the others return void.
 */
package com.sydanix.icommunity.data;

import com.sydanix.icommunity.AppPreference;

public class ScanOrder {

	// 订单编码
	private String orderId;
	// 订单总金额
	private Integer orderAmount;
	// 优惠金额
	private Integer couponPreferentialAmount;
	// 商家名称
	private String storeName;
	// 实付金额
	private Integer realAmount;
	// 订单状态
	private Integer orderStatus;
	// 支付类型，默认取上次使用的支付类型
	private String payType = AppPreference.getString("last_pay_type", "wx");
	// 是否支持智慧幸福币
	private Integer isSupportWelfare;
	// 支付方式
	private Integer payChannel;
	/**
	 * Display text for the pay channel, set separately from the numeric channel.
	 */
	private String payChannelText;
	// 商家优惠金额
	private Integer storePreferentialAmount;
	// 智慧幸福币金额
	private Integer welfareAmount;
	// 第三方支付金额
	private Integer thirdpartAmount;

	/**
	 * A boxed Integer flag, null until set, so unboxing it without a null check throws
	 * NullPointerException.
	 */
	public Integer getIsSupportWelfare() {
		return isSupportWelfare;
	}

	public void setIsSupportWelfare(Integer isSupportWelfare) {
		this.isSupportWelfare = isSupportWelfare;
	}

	public Integer getPayChannel() {
		return payChannel;
	}

	/**
	 * Chainable setter. setOrderStatus, setRealAmount and the other void setters cannot be chained
	 * the same way.
	 */
	public ScanOrder setPayChannel(Integer payChannel) {
		this.payChannel = payChannel;
		return this;
	}

	public String getPayChannelText() {
		return payChannelText;
	}

	public ScanOrder setPayChannelText(String payChannelText) {
		this.payChannelText = payChannelText;
		return this;
	}

	public Integer getStorePreferentialAmount() {
		return storePreferentialAmount;
	}

	public void setStorePreferentialAmount(Integer storePreferentialAmount) {
		this.storePreferentialAmount = storePreferentialAmount;
	}

	public Integer getWelfareAmount() {
		return welfareAmount;
	}

	public ScanOrder setWelfareAmount(Integer welfareAmount) {
		this.welfareAmount = welfareAmount;
		return this;
	}

	public Integer getThirdpartAmount() {
		return thirdpartAmount;
	}

	public ScanOrder setThirdpartAmount(Integer thirdpartAmount) {
		this.thirdpartAmount = thirdpartAmount;
		return this;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Holds the value read from the "last_pay_type" preference when the object was built, or "wx"
	 * if none was stored, until setPayType replaces it.
	 */
	public String getPayType() {
		return payType;
	}

	/**
	 * Changes only this object; nothing in this class writes the new value back to
	 * "last_pay_type".
	 */
	public ScanOrder setPayType(String payType) {
		this.payType = payType;
		return this;
	}

	public Integer getRealAmount() {
		return realAmount;
	}

	public void setRealAmount(Integer realAmount) {
		this.realAmount = realAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Integer getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Integer orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Integer getCouponPreferentialAmount() {
		return couponPreferentialAmount;
	}

	public void setCouponPreferentialAmount(Integer couponPreferentialAmount) {
		this.couponPreferentialAmount = couponPreferentialAmount;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}
