package com.sydanix.icommunity.data;

/**
 * 购物车商品实体类
 */
public class ShoppingCarGoods {

}
