/*
 * Read-only year, month and day ints of one date; each defaults to 0.
 */
package com.sydanix.icommunity.data;

public class SignedList {
	private int signYear;
	private int signMonth;
	private int signDay;

	public int getSignYear() {
		return signYear;
	}

	public int getSignMonth() {
		return signMonth;
	}

	public int getSignDay() {
		return signDay;
	}
}
