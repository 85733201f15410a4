/*
 * Ad slot kinds, each with a display label that toString returns; value() is the ordinal, so
 * reordering constants changes the stored numbers.
 */
package com.sydanix.icommunity.data.enumes;

/**
 * 广告类型
 */
@SuppressWarnings("unused")
public enum AdsCategory {
    HOMEPAGE("首页广告位图片"),
    SHOPPAGE("商城首页图片");
    private String text;
    AdsCategory(String _text){
        text = _text;
    }
    public int value(){
        return ordinal();
    }
    public String text(){
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

}
