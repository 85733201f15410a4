/*
 * Bean for two wallet balances, a point count and an amount, held as primitive ints that read 0
 * until set.
 */
package com.sydanix.icommunity.data;

public class PropertyWallet {

	private int propertyPoint;
	private int propertyAmount;

	public int getPropertyPoint() {
		return propertyPoint;
	}

	public void setPropertyPoint(int propertyPoint) {
		this.propertyPoint = propertyPoint;
	}

	public int getPropertyAmount() {
		return propertyAmount;
	}

	public void setPropertyAmount(int propertyAmount) {
		this.propertyAmount = propertyAmount;
	}

}
