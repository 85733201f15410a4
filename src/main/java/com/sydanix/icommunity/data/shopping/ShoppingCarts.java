/*
 * Groups one store's id and name with its list of Cart entries; all three start non-null, as empty
 * strings and an empty list.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器试图对象
 */
public class ShoppingCarts {
	
	private String storeId="";
	
	private String storeName="";
	
	private List<Cart> cartList=new ArrayList<Cart>();

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(@NonNull String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(@NonNull String storeName) {
		this.storeName = storeName;
	}

	public List<Cart> getCartList() {
		return cartList;
	}

	/**
	 * Stores the given reference as is, with no null check, so a caller can replace the empty
	 * default with null.
	 */
	public void setCartList(List<Cart> cartList) {
		this.cartList = cartList;
	}

}
