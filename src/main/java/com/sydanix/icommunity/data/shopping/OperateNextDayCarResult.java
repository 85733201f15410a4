/*
 * Same shape as OperateCarResult: a result string plus a goods id, both null until set, with
 * chaining setters that return this.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

public class OperateNextDayCarResult {

	/**
	 * 操作是否成功
	 */
	private String Result;
	
	/**
	 * 商品Id
	 */
	private String goodsId;
	
	public String getResult() {
		return Result;
	}

	public OperateNextDayCarResult setResult(@NonNull String result) {
		Result = result;
		return this;
	}

	public String getGoodsId() {
		return goodsId;
	}
	
	public OperateNextDayCarResult setGoodsId(@NonNull String goodsId) {
		this.goodsId = goodsId;
		return this;
	}
}
