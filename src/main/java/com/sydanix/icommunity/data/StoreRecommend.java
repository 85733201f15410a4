package com.sydanix.icommunity.data;

/**
 * Holds one store and exactly three goods slots. Each slot is stored as four separate fields, and
 * nothing ties them together.
 */
public class StoreRecommend {
    /**
     * Only icon starts as an empty string. Every other field, iconUrl included, is null until set.
     */
    private String icon = "";

    /**
     * The coordinates are nullable Doubles, so callers must check for null before unboxing them.
     */
    private Double lon;
    private Double lan;
    private String storeId;

    private String storeName;
    private String iconUrl;

    /**
     * A slot may be partly filled: a name can be set without its id, icon or price.
     */
    private String goodsOneId;
    private String goodsOneName;
    private String goodsOneIcon;
    /**
     * Prices are nullable Integers, so unboxing an unset price throws NullPointerException.
     */
    private Integer goodsOnePrice;

    /**
     * The second and third slots repeat the first slot's four-field layout. A fourth slot would
     * need new fields and accessors.
     */
    private String goodsTwoId;
    private String goodsTwoName;
    private String goodsTwoIcon;
    private Integer goodsTwoPrice;
    private String goodsThreeId;
    private String goodsThreeName;
    private String goodsThreeIcon;
    private Integer goodsThreePrice;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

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

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGoodsOneId() {
        return goodsOneId;
    }

    public void setGoodsOneId(String goodsOneId) {
        this.goodsOneId = goodsOneId;
    }

    public String getGoodsOneName() {
        return goodsOneName;
    }

    public void setGoodsOneName(String goodsOneName) {
        this.goodsOneName = goodsOneName;
    }

    public String getGoodsOneIcon() {
        return goodsOneIcon;
    }

    public void setGoodsOneIcon(String goodsOneIcon) {
        this.goodsOneIcon = goodsOneIcon;
    }

    public Integer getGoodsOnePrice() {
        return goodsOnePrice;
    }

    public void setGoodsOnePrice(Integer goodsOnePrice) {
        this.goodsOnePrice = goodsOnePrice;
    }

    public String getGoodsTwoId() {
        return goodsTwoId;
    }

    public void setGoodsTwoId(String goodsTwoId) {
        this.goodsTwoId = goodsTwoId;
    }

    public String getGoodsTwoName() {
        return goodsTwoName;
    }

    public void setGoodsTwoName(String goodsTwoName) {
        this.goodsTwoName = goodsTwoName;
    }

    public String getGoodsTwoIcon() {
        return goodsTwoIcon;
    }

    public void setGoodsTwoIcon(String goodsTwoIcon) {
        this.goodsTwoIcon = goodsTwoIcon;
    }

    public Integer getGoodsTwoPrice() {
        return goodsTwoPrice;
    }

    public void setGoodsTwoPrice(Integer goodsTwoPrice) {
        this.goodsTwoPrice = goodsTwoPrice;
    }

    public String getGoodsThreeId() {
        return goodsThreeId;
    }

    public void setGoodsThreeId(String goodsThreeId) {
        this.goodsThreeId = goodsThreeId;
    }

    public String getGoodsThreeName() {
        return goodsThreeName;
    }

    public void setGoodsThreeName(String goodsThreeName) {
        this.goodsThreeName = goodsThreeName;
    }

    public String getGoodsThreeIcon() {
        return goodsThreeIcon;
    }

    public void setGoodsThreeIcon(String goodsThreeIcon) {
        this.goodsThreeIcon = goodsThreeIcon;
    }

    public Integer getGoodsThreePrice() {
        return goodsThreePrice;
    }

    public void setGoodsThreePrice(Integer goodsThreePrice) {
        this.goodsThreePrice = goodsThreePrice;
    }
}
