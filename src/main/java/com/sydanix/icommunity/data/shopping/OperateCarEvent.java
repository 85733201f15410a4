/*
 * Holds two running totals, a quantity and a money amount, both starting at zero rather than null;
 * each setter returns the same instance so both can be set in one chained call.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

public class OperateCarEvent {

	/**
	 * 商品数量总数量
	 */
	private Integer quantityAmount = 0;
	
	/**
	 * 商品 总金额
	 */
	private Integer moneyAmount = 0;
	
	public Integer getQuantityAmount() {
		return quantityAmount;
	}

	public OperateCarEvent setQuantityAmount(@NonNull Integer quantityAmount) {
		this.quantityAmount = quantityAmount;
		return this;
	}

	public Integer getMoneyAmount() {
		return moneyAmount;
	}

	public OperateCarEvent setMoneyAmount(@NonNull Integer moneyAmount) {
		this.moneyAmount = moneyAmount;
		return this;
	}
	
	
}
