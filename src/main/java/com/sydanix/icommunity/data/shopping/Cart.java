/*
 * Mutable bean for one shopping-cart line: cart entry and goods IDs, quantity, goods display
 * fields, price and minimum purchase amount. String fields start empty, and quantity and minimum
 * amount start at zero, so those getters return no null on a fresh instance. goodsPrice has no
 * default.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

public class Cart {
    private String cartId = "";
    private String goodsId = "";
    private Integer quantity = 0;
    private String goodsName = "";
    /**
     * Has no initial value, so getGoodsPrice returns null until setGoodsPrice runs; code that
     * unboxes it needs it set first.
     */
    private Integer goodsPrice ;
    private String goodsIcon = "";
    private String goodsIconUrl = "";
    private String goodsInfo = "";
    private Integer minAmount = 0; // 起购量

    public Integer getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(Integer minAmount) {
        this.minAmount = minAmount;
    }
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(@NonNull Integer quantity) {
        this.quantity = quantity;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(@NonNull String cartId) {
        this.cartId = cartId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(@NonNull String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(@NonNull String goodsName) {
        this.goodsName = goodsName;
    }

    public Integer getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(@NonNull Integer goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(@NonNull String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public String getGoodsIconUrl() {
        return goodsIconUrl;
    }

    public void setGoodsIconUrl(@NonNull String goodsIconUrl) {
        this.goodsIconUrl = goodsIconUrl;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(@NonNull String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }
}
