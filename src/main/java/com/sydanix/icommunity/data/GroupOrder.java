/*
 * Serializable record of a group-buy order. It holds ids for the store, group buy, item and
 * record, four Integer amounts, and a list of GroupGoods. The id setters return this for chaining,
 * but the amount setters return void. The goods list is written from a raw JSONArray yet read back
 * as typed beans.
 */
package com.sydanix.icommunity.data;

import com.sydanix.corelib.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupOrder implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled.
     * Changing the number makes previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 89757L;
    private String storeId;
    private String groupBuyId;
    private String itemId;
    private String recordId;
    private Integer orderAmount;
    private Integer preferentialAmount;
    private Integer couponAmount;
    private Integer realAmount;
    /**
     * Set only through setGoodsList, so it stays null until a JSON array has been converted
     * successfully.
     */
    private List<GroupGoods> goodsList;

    public String getStoreId() {
        return storeId;
    }

    public GroupOrder setStoreId(String storeId) {
        this.storeId = storeId;
        return this;
    }

    public String getGroupBuyId() {
        return groupBuyId;
    }

    public GroupOrder setGroupBuyId(String groupBuyId) {
        this.groupBuyId = groupBuyId;
        return this;
    }

    public String getItemId() {
        return itemId;
    }

    public GroupOrder setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public String getRecordId() {
        return recordId;
    }

    public GroupOrder setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public Integer getOrderAmount() {
        return orderAmount;
    }

    /**
     * The four amounts are independent, and nothing here checks that realAmount follows from the
     * other three.
     */
    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Integer getPreferentialAmount() {
        return preferentialAmount;
    }

    public void setPreferentialAmount(Integer preferentialAmount) {
        this.preferentialAmount = preferentialAmount;
    }

    public Integer getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(Integer couponAmount) {
        this.couponAmount = couponAmount;
    }

    public Integer getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(Integer realAmount) {
        this.realAmount = realAmount;
    }

    public List<GroupGoods> getGoodsList() {
        return goodsList;
    }

    /**
     * Converts each element of the array into a GroupGoods through JsonUtil.toBeanList before
     * storing the list.
     */
    public void setGoodsList(JSONArray goodsList) {
        try {
            this.goodsList = JsonUtil.toBeanList(goodsList, GroupGoods.class);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the exception is swallowed, so the
            // field keeps its previous value, possibly null.
            e.printStackTrace();
        }
    }
}
