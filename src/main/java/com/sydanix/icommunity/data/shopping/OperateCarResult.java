/*
 * Pairs a result string with a goods id; both start null and stay so until set, and each setter
 * returns this so the two can be filled in one chain.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

public class OperateCarResult {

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

	public OperateCarResult setResult(@NonNull String result) {
		Result = result;
		return this;
	}

	public String getGoodsId() {
		return goodsId;
	}
	
	public OperateCarResult setGoodsId(@NonNull String goodsId) {
		this.goodsId = goodsId;
		return this;
	}
}
