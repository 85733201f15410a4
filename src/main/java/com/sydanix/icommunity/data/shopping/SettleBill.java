/*
 * Holds a settlement snapshot: an order id, a default address, the cart entries and the amount
 * figures. setCarts builds the Cart list from a JSONArray, and all other setters store their
 * argument directly. Every field starts null, and the class is Serializable so an instance can be
 * passed as one object.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

import com.sydanix.corelib.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 默认地址，商品明细
 */
public class SettleBill implements Serializable{

	/**
	 * Fixed stream id; changing it makes data serialized with the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 7247714628880897234L;

	/**
	 * 订单Id
	 */
	private String orderId;
	/**
	 * 默认地址
	 */
	private Address defaultAddress;
	
	/**
	 * 商品明细
	 */
	private List<Cart> carts;
	
	/**
	 * 商品总金额
	 */
	private Integer goodsAmount;
	
	/**
	 * 商品总数
	 */
	private Integer quantityAmount;
	
	/**
	 * 配送费
	 */
	private Integer deliveryFee;
	
	/**
	 * 订单总金额
	 */
	private Integer orderAmount;
	
	/**
	 * 总实付款
	 */
	private Integer realAmount;
	
	/**
	 * 优惠券优惠金额
	 */
	private Integer couponAmount;
	
	/**
	 * 优惠金额
	 */
	private Integer preferentialAmount;
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(@NonNull String orderId) {
		this.orderId = orderId;
	}

	public Address getDefaultAddress() {
		return defaultAddress;
	}
	
	/**
	 * Java serialization of this object also serializes this Address, so Address must be
	 * Serializable or writeObject throws NotSerializableException.
	 */
	public void setDefaultAddress(@NonNull Address defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
	
	public List<Cart> getCarts() {
		return carts;
	}
	
	/**
	 * Replaces carts with a freshly built list; on JSONException the trace is printed and carts
	 * keeps its prior value, null for a new object.
	 */
	public void setCarts(JSONArray carts) {
		try {
			this.carts = JsonUtil.toBeanList(carts, Cart.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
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
	
	/**
	 * No figure here is computed from another; realAmount is whatever was set, or null.
	 */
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
}
