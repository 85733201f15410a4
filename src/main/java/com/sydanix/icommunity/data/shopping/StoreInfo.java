/*
 * Holds one store's profile: identity, text, location, opening hours, delivery terms, ratings and
 * its goods list. Most fields start with a non-null default, while the ones without an explicit
 * default are null, except the int fields which read 0. setGoodsList refills the existing goods
 * list from a JSONArray through JsonUtil.toBeanList instead of replacing it, so a list got earlier
 * from getGoodsList sees the new contents.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

import com.sydanix.corelib.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure, and adding or removing members changes it.
 */
public class StoreInfo implements Serializable{

	/**
     * 店铺Id
     */
    private String storeId = "";
    /**
     * 店铺名字
     */
    private String name = "";
    /**
     * 简介
     */
    private String info = "";
    /**
     * 店铺起送价
     */
    private Integer minDeliveryAmount = 999;
    /**
     * 店铺图标地址
     */
    private String icon = "";
    /**
     * 店铺图标Url
     */
    private String iconUrl = "";
    
    /**
     * deliveryText, isDelivery, curCommunityId and curCommunityName have no default and read null
     * until set.
     */
    private String deliveryText;
    
    private Integer isDelivery;
    
    private String curCommunityId;
    
    private String curCommunityName;
    
    /**
     * 是否公告板
     */
    private Integer isBoard;
    
    /**
     * 是否可预约
     */
    private Integer isAppointment;
    /**
     * 预约金额
     */
    private Integer feePerPerson;
    /**
     * 距离当前位置的距离
     */
    private Double distance = 0.0;
    /**
     * 店铺分类(0所有，1超市，2餐饮，3便利，4维修 5服饰)
     */
    private int category;
    /**
     * 配送费(固定)
     */
    private int deliveryFee = 999;
    /**
     * 营业时间（开始）
     */
    private String businessBegin = "";
    /**
     * 营业时间（结束）
     */
    private String businessEnd = "";
    /**
     * 电话
     */
    private String phone = "";
    /**
     * 省
     */
    private String province = "";
    /**
     * 市
     */
    private String city = "";
    /**
     * 区
     */
    private String area = "";
    /**
     * 具体位置
     */
    private String address = "";
    /**
     * 店家地址
     */
    private String resAddres = "";
    /**
     * 营业执照
     */
    private String license = "";
    /**
     * 营业执照Url
     */
    private String licenseUrl = "";
    /**
     * 店铺月销量
     */
    private int monthSales = 0;
    /**
     * 店铺是否休息(0开启 1休息)
     */
    private Integer isRest = 0;
    /**
     * 店铺的商品列表
     */
    private List<Goods> goodsList = new ArrayList<>();
    
    /**
     * 经度
     */
    private Double lon;
    /**
     * 纬度
     */
    private Double lan;
    
    /**
     * 店铺模式
     */
    private Integer mode = -1;
    
    /**
     * No default, so getEvaluateScore returns null until set.
     */
    private Integer evaluateScore;

	
	public String getDeliveryText() {
		return deliveryText;
	}

	public void setDeliveryText(String deliveryText) {
		this.deliveryText = deliveryText;
	}

	public Integer getIsDelivery() {
		return isDelivery;
	}

	public void setIsDelivery(Integer isDelivery) {
		this.isDelivery = isDelivery;
	}

	public String getCurCommunityId() {
		return curCommunityId;
	}

	public void setCurCommunityId(String curCommunityId) {
		this.curCommunityId = curCommunityId;
	}

	public String getCurCommunityName() {
		return curCommunityName;
	}

	public void setCurCommunityName(String curCommunityName) {
		this.curCommunityName = curCommunityName;
	}
	
	/**
	 * isBoard, isAppointment and feePerPerson have no defaults and read null; unboxing any of them
	 * before it is set throws NullPointerException.
	 */
	public Integer getIsBoard() {
		return isBoard;
	}

	public void setIsBoard(Integer isBoard) {
		this.isBoard = isBoard;
	}

	public Integer getIsAppointment() {
		return isAppointment;
	}

	public void setIsAppointment(Integer isAppointment) {
		this.isAppointment = isAppointment;
	}

	public Integer getFeePerPerson() {
		return feePerPerson;
	}

	public void setFeePerPerson(Integer feePerPerson) {
		this.feePerPerson = feePerPerson;
	}
	
	/**
	 * Returns -1 until set, since mode starts at -1 rather than null.
	 */
	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	/**
	 * lon and lan start null, unlike distance, which starts at 0.0.
	 */
	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLan() {
		return lan;
	}

	public void setLan(Double lan) {
		this.lan = lan;
	}

	/**
	 * Returns 0 for a new store, matching the field note's open state.
	 */
	public Integer getIsRest() {
		return isRest;
	}

	public void setIsRest(@NonNull Integer isRest) {
		this.isRest = isRest;
	}

	/**
	 * Returns the field itself, so callers holding it see every later setGoodsList refill.
	 */
	public List<Goods> getGoodsList() {
		return goodsList;
	}

	/**
	 * Clears first, then adds the parsed Goods, keeping the same list object; if parsing throws
	 * JSONException the list is left empty, not restored, e.g. a store with 3 goods ends with 0
	 * after a bad array.
	 */
	public void setGoodsList(JSONArray goodsList) {
		this.goodsList.clear();
		try {
			this.goodsList.addAll(JsonUtil.toBeanList(goodsList, Goods.class));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(@NonNull String info) {
		this.info = info;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(@NonNull String storeId) {
		this.storeId = storeId;
	}

	public String getName() {
		return name;
	}

	public void setName(@NonNull String name) {
		this.name = name;
	}

	/**
	 * Returns 999 until set, because the field starts at 999 instead of 0.
	 */
	public Integer getMinDeliveryAmount() {
		return minDeliveryAmount;
	}

	public void setMinDeliveryAmount(@NonNull Integer minDeliveryAmount) {
		this.minDeliveryAmount = minDeliveryAmount;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(@NonNull String icon) {
		this.icon = icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(@NonNull String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * distance starts at 0.0, so a store with no distance set reads as zero away.
	 */
	public Double getDistance() {
		return distance;
	}

	public void setDistance(@NonNull Double distance) {
		this.distance = distance;
	}

	/**
	 * A primitive int with no explicit default, so it returns 0 until set.
	 */
	public int getCategory() {
		return category;
	}

	public void setCategory(@NonNull int category) {
		this.category = category;
	}

	/**
	 * Returns int, never null; a new store reports 999 until setDeliveryFee is called.
	 */
	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(@NonNull int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	/**
	 * businessBegin and businessEnd are stored as plain strings, empty by default; no parsing or
	 * range check is done here.
	 */
	public String getBusinessBegin() {
		return businessBegin;
	}

	public void setBusinessBegin(@NonNull String businessBegin) {
		this.businessBegin = businessBegin;
	}

	public String getBusinessEnd() {
		return businessEnd;
	}

	public void setBusinessEnd(@NonNull String businessEnd) {
		this.businessEnd = businessEnd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(@NonNull String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(@NonNull String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(@NonNull String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(@NonNull String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(@NonNull String address) {
		this.address = address;
	}

	/**
	 * resAddres is kept apart from address and the province, city and area fields; each starts
	 * empty.
	 */
	public String getResAddres() {
		return resAddres;
	}

	public void setResAddres(@NonNull String resAddres) {
		this.resAddres = resAddres;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(@NonNull String license) {
		this.license = license;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public void setLicenseUrl(@NonNull String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	/**
	 * Starts at 0 and is never changed except through setMonthSales.
	 */
	public int getMonthSales() {
		return monthSales;
	}

	public void setMonthSales(@NonNull int monthSales) {
		this.monthSales = monthSales;
	}

	public Integer getEvaluateScore() {
		return evaluateScore;
	}

	public void setEvaluateScore(Integer evaluateScore) {
		this.evaluateScore = evaluateScore;
	}
}
