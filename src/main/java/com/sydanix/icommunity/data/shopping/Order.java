/*
 * Holds one order's data: identity, store, contact and address, money figures, delivery and
 * payment choices, its goods and its status history. Two setters take a JSONArray and turn it into
 * typed lists through JsonUtil.toBeanList, while the matching getters hand back the List field
 * itself, so changes made through it alter the order. Some setters return the Order so calls can
 * be chained, others return void, so a chain must end at the first void setter. Fields that start
 * as empty strings or zero read safely before being set; the other object fields read as null.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

import com.sydanix.corelib.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Order {
	
	/**
	 * 商品图标Url
	 */
	private String iconUrl;
	/**
	 * 总商品件数
	 */
	private Integer goodsAmount;
	/**
	 * 订单商品列表
	 */
	private List<Goods> goodsList = new ArrayList<>();
	/**
	 * 配送费
	 */
	private Integer deliveryFee;
	/**
	 * 支付方式
	 */
	private String payChannelText;
	/**
	 * 配送方式
	 */
	private String deliveryText;
	/**
	 * Starts as an empty string, so reading it before it is set never yields null.
	 */
	private String createTime = "";
	/**
	 * 优惠金额
	 */
	private Integer storePreferentialAmount = 0;
	
	/**
	 * 实付款
	 */
	private Integer realAmount;
	
	/**
	 * 下单状态列表
	 */
	private List<OrderStatus> goodsOrderStatuses = new ArrayList<>();
	
	/**
	 * 订单Id
	 */
	private String orderId = "";
	/**
	 * 订单号
	 */
	private String orderNum = "";
	/**
     * 订单状态id
     */
    private Integer orderStatus;
    /**
     * 总金额
     */
    private Integer orderAmount;
    
    /**
     * No default, so getFirstGoodsName returns null until it is set.
     */
    private String firstGoodsName;
	
	/**
	 * A primitive int, so it reads 0 before being set, unlike the Integer goodsAmount, which reads
	 * null.
	 */
	private int goodsNumber;
	
	/**
	 * 预计送达时间
	 */
	private String deliveryTime = "";
	/**
	 * 配送方式（1 商人配送 2 专业配送）
	 */
	private Integer category;
	/**
	 * 自配送佣金比例
	 */
	private Integer selfCommission;
	/**
     * 店铺id
     */
	private String storeId = "";
    /**
     * 店铺名字
     */
	private String storeName = "";
    /**
     * 联系人
     */
	private String name = "";
    /**
     * 电话
     */
	private String phone = "";
    /**
     * 地址
     */
	private String address = "";
	
	/**
	 * 订单状态的标题
	 */
	private String orderStatusTitle = "";
	
	/**
	 * 订单状态的内容
	 */
	private String orderStatusContent = "";
	
	/**
	 * 订单状态的时间
	 */
	private String orderStatusTime = "";
	
	/**
	 * 订单状态 具体描述
	 */
	private String orderStatusText = "";
    
	/**
	 * 结账周期（0周结，1月结）
	 */
	private Integer settlementCycle;
	
	/**
	 * 商家留言
	 */
	private String remark;
	
	/**
	 * Kept apart from phone, which starts as an empty string; this one starts null.
	 */
	private String userPhone;
	
	/**
	 * 支付渠道（1支付宝2微信3银行卡）
	 */
	private Integer payChannel;
	/**
	 * 用户选择的收货Id
	 */
	private String addressId = "";
	
	/**
	 * 优惠券优惠金额
	 */
	private Integer couponPreferentialAmount = 0;
	
	/**
	 * 是否支持使用福利券
	 */
	private Integer isSupportWelfare = 1;

	/**
	 * Returns 1 for a new Order, since the field starts at 1 rather than null.
	 */
	public Integer getIsSupportWelfare() {
		return isSupportWelfare;
	}

	public void setIsSupportWelfare(Integer isSupportWelfare) {
		this.isSupportWelfare = isSupportWelfare;
	}

	/**
	 * Returns the field itself, not a copy, so adding or removing items here changes this order's
	 * list until the next setGoodsList replaces it.
	 */
	public List<Goods> getGoodsList() {
		return goodsList;
	}

	/**
	 * Converts the array into Goods beans; on JSONException the trace is printed and the field
	 * keeps its previous list, which for a new Order is the empty list it started with, so no
	 * error reaches the caller.
	 */
	public void setGoodsList(JSONArray goodsList) {
		try {
			this.goodsList = JsonUtil.toBeanList(goodsList, Goods.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCategoryText() {
		return categoryText;
	}

	public void setCategoryText(String categoryText) {
		this.categoryText = categoryText;
	}

	/**
	 * Declared below its accessors and starts null.
	 */
	private String categoryText;

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	
	public Integer getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(Integer goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public List<OrderStatus> getGoodsOrderStatuses() {
		return goodsOrderStatuses;
	}

	/**
	 * Same conversion as setGoodsList but into OrderStatus beans; a failed parse leaves the
	 * earlier list in place.
	 */
	public void setGoodsOrderStatuses(JSONArray goodsOrderStatuses) {
		try {
			this.goodsOrderStatuses = JsonUtil.toBeanList(goodsOrderStatuses, OrderStatus.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns null until set; unboxing that result to an int throws NullPointerException, as with
	 * every Integer field here that has no default.
	 */
	public Integer getSettlementCycle() {
		return settlementCycle;
	}

	public void setSettlementCycle(Integer settlementCycle) {
		this.settlementCycle = settlementCycle;
	}

	public String getDeliveryText() {
		return deliveryText;
	}

	public void setDeliveryText(String deliveryText) {
		this.deliveryText = deliveryText;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public Integer getSelfCommission() {
		return selfCommission;
	}

	public void setSelfCommission(Integer selfCommission) {
		this.selfCommission = selfCommission;
	}

	public Integer getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(Integer payChannel) {
		this.payChannel = payChannel;
	}

	public String getPayChannelText() {
		return payChannelText;
	}

	public void setPayChannelText(String payChannelText) {
		this.payChannelText = payChannelText;
	}

	/**
	 * Starts at 0, like couponPreferentialAmount, so these two discounts can be unboxed or added
	 * without a null check before they are set.
	 */
	public Integer getStorePreferentialAmount() {
		return storePreferentialAmount;
	}

	public void setStorePreferentialAmount(Integer storePreferentialAmount) {
		this.storePreferentialAmount = storePreferentialAmount;
	}

	public Integer getCouponPreferentialAmount() {
		return couponPreferentialAmount;
	}

	public void setCouponPreferentialAmount(Integer couponPreferentialAmount) {
		this.couponPreferentialAmount = couponPreferentialAmount;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(@NonNull String addressId) {
		this.addressId = addressId;
	}
	
	public String getFirstGoodsName() {
		return firstGoodsName;
	}

	public void setFirstGoodsName(String firstGoodsName) {
		this.firstGoodsName = firstGoodsName;
	}

	public int getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(int goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	
	public String getOrderId() {
		return orderId;
	}

	/**
	 * Returns this so identity, store, contact and status setters can be chained, e.g. new
	 * Order().setOrderId(id).setOrderNum(num).
	 */
	public Order setOrderId(@NonNull String orderId) {
		this.orderId = orderId;
		return this;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public Order setOrderNum(@NonNull String orderNum) {
		this.orderNum = orderNum;
		return this;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	/**
	 * orderStatus starts null, so getOrderStatus returns null until this runs.
	 */
	public Order setOrderStatus(@NonNull Integer orderStatus) {
		this.orderStatus = orderStatus;
		return this;
	}

	public Integer getOrderAmount() {
		return orderAmount;
	}

	public Order setOrderAmount(@NonNull Integer orderAmount) {
		this.orderAmount = orderAmount;
		return this;
	}

	/**
	 * Returns null until setRealAmount is called; no code here derives it from orderAmount or the
	 * discounts.
	 */
	public Integer getRealAmount() {
		return realAmount;
	}
	
	public Order setRealAmount(@NonNull Integer realAmount) {
		this.realAmount = realAmount;
		return this;
	}
	
	public Integer getDeliveryFee() {
		return deliveryFee;
	}
	
	/**
	 * deliveryFee starts null, unlike the two preferential amounts that start at 0.
	 */
	public Order setDeliveryFee(@NonNull Integer deliveryFee) {
		this.deliveryFee = deliveryFee;
		return this;
	}
	
	/**
	 * Returns an empty string by default rather than null.
	 */
	public String getDeliveryTime() {
		return deliveryTime;
	}

	public Order setDeliveryTime(@NonNull String deliveryTime) {
		this.deliveryTime = deliveryTime;
		return this;
	}

	public String getStoreId() {
		return storeId;
	}

	public Order setStoreId(@NonNull String storeId) {
		this.storeId = storeId;
		return this;
	}

	public String getStoreName() {
		return storeName;
	}

	public Order setStoreName(@NonNull String storeName) {
		this.storeName = storeName;
		return this;
	}

	public String getName() {
		return name;
	}

	public Order setName(@NonNull String name) {
		this.name = name;
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public Order setPhone(@NonNull String phone) {
		this.phone = phone;
		return this;
	}

	public String getAddress() {
		return address;
	}

	public Order setAddress(@NonNull String address) {
		this.address = address;
		return this;
	}

	public String getOrderStatusTitle() {
		return orderStatusTitle;
	}

	public Order setOrderStatusTitle(@NonNull String orderStatusTitle) {
		this.orderStatusTitle = orderStatusTitle;
		return this;
	}

	public String getOrderStatusContent() {
		return orderStatusContent;
	}

	public Order setOrderStatusContent(@NonNull String orderStatusContent) {
		this.orderStatusContent = orderStatusContent;
		return this;
	}

	public String getOrderStatusTime() {
		return orderStatusTime;
	}

	public Order setOrderStatusTime(@NonNull String orderStatusTime) {
		this.orderStatusTime = orderStatusTime;
		return this;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public Order setCreateTime(@NonNull String createTime) {
		this.createTime = createTime;
		return this;
	}

	public String getOrderStatusText() {
		return orderStatusText;
	}

	public Order setOrderStatusText(@NonNull String orderStatusText) {
		this.orderStatusText = orderStatusText;
		return this;
	}

	/**
	 * 拼团ID
	 */
	private String groupBuyId;
	
	/**
	 * 配送类别 （1 为1小时达，0为预约达 ）
	 * 为null时表示无配送类别
	 */
	private Integer deliveryCategory = 0;

	public String getGroupBuyId() {
		return groupBuyId;
	}

	/**
	 * groupBuyId has no default, so it stays null on orders where it is never set.
	 */
	public void setGroupBuyId(String groupBuyId) {
		this.groupBuyId = groupBuyId;
	}

	/**
	 * A new Order returns 0 here because the field starts at 0; null only appears if
	 * setDeliveryCategory(null) is called.
	 */
	public Integer getDeliveryCategory() {
		return deliveryCategory;
	}

	/**
	 * Accepts null with no check; per the field's note, null marks an order with no delivery
	 * category.
	 */
	public void setDeliveryCategory(Integer deliveryCategory) {
		this.deliveryCategory = deliveryCategory;
	}
	
	/**
	 * 订单类型 (0订单类型 1拼购)
	 */
	private Integer type;

	/**
	 * Returns null until set; the field has no default value.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
