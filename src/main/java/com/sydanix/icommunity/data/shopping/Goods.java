/*
 * Serializable bean for one goods item in the shop: IDs, name, original, regular and special
 * prices, icon, monthly sales, inventory, cart quantity and cart ID, category, store mode, minimum
 * purchase amount, media, spec and info. Setters for the core identity, price, icon, sales and
 * cart fields return this for chaining. Those for special price, minimum amount, spec, info, store
 * mode, media and category name return nothing. Media is filled from a JSONArray through JsonUtil
 * rather than set as a list.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.icommunity.data.Media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Goods implements Serializable {
    private String goodsId = "";
    private String name = "";
    /**
     * originPrice, price, specialPrice, iconUrl, storeMode and minAmount have no initial value and
     * read as null until set, while the counts start at 0.
     */
    private Integer originPrice;
    private Integer price ;
    private Integer specialPrice ; // 特价
    private String icon = "";
    private String iconUrl;
    private Integer monthSales = 0;
    private Integer inventory = 0;
    /**
     * The cart quantity starts at 0 and the cart ID empty, so an item not yet set reads as
     * quantity 0 with no ID.
     */
    private Integer cartQuantity = 0;
    private String currentCartId = "";
    private String categoryName = "";
    private Integer storeMode;
    private Integer minAmount; // 起购量
    /**
     * Starts as an empty list, so getMedias never returns null when setMedias is not called or
     * fails.
     */
    private List<Media> medias = new ArrayList<>();
    private String spec = "";
    private String info = "";

    public Integer getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(Integer specialPrice) {
        this.specialPrice = specialPrice;
    }

    public Integer getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(Integer minAmount) {
        this.minAmount = minAmount;
    }
    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Integer getStoreMode() {
        return storeMode;
    }

    public void setStoreMode(Integer storeMode) {
        this.storeMode = storeMode;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this Goods.
     */
    public List<Media> getMedias() {
        return medias;
    }

    /**
     * Replaces the list with beans converted from the JSON array. On JSONException the stack trace
     * is printed and the earlier list, initially empty, is kept because the assignment never runs.
     */
    public void setMedias(JSONArray jsonarray) {
        try {
            this.medias = JsonUtil.toBeanList(jsonarray, Media.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getInventory() {
        return inventory;
    }

    public Goods setInventory(@NonNull Integer inventory) {
        this.inventory = inventory;
        return this;
    }

    public String getName() {
        return name;
    }

    public Goods setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public Goods setGoodsId(@NonNull String goodsId) {
        this.goodsId = goodsId;
        return this;
    }

    public Integer getOriginPrice() {
        return originPrice;
    }

    public Goods setOriginPrice(@NonNull Integer originPrice) {
        this.originPrice = originPrice;
        return this;
    }

    public Integer getPrice() {
        return price;
    }

    public Goods setPrice(@NonNull Integer price) {
        this.price = price;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public Goods setIcon(@NonNull String icon) {
        this.icon = icon;
        return this;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Goods setIconUrl(@NonNull String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public Integer getMonthSales() {
        return monthSales;
    }

    public Goods setMonthSales(@NonNull Integer monthSales) {
        this.monthSales = monthSales;
        return this;
    }

    public String getCurrentCartId() {
        return currentCartId;
    }

    public Goods setCurrentCartId(@NonNull String currentCartId) {
        this.currentCartId = currentCartId;
        return this;
    }

    public Integer getCartQuantity() {
        return cartQuantity;
    }

    public Goods setCartQuantity(@NonNull Integer cartQuantity) {
        this.cartQuantity = cartQuantity;
        return this;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(@NonNull String categoryName) {
        this.categoryName = categoryName;
    }
}
