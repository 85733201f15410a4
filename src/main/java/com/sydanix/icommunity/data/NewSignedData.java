/*
 * Plain bean for sign-in status: a flag for today, an info string and a count of consecutive days.
 * It has only getters and setters.
 */
package com.sydanix.icommunity.data;

public class NewSignedData {
	/**
	 * The int fields read 0 until set, so an unset response reads as a zero count.
	 */
	private int isTodaySigned;
	private String signedInfo;
	private int continuousSignedDay;

	public int getIsTodaySigned() {
		return isTodaySigned;
	}

	public void setIsTodaySigned(int isTodaySigned) {
		this.isTodaySigned = isTodaySigned;
	}

	public String getSignedInfo() {
		return signedInfo;
	}

	public void setSignedInfo(String signedInfo) {
		this.signedInfo = signedInfo;
	}

	public int getContinuousSignedDay() {
		return continuousSignedDay;
	}

	public void setContinuousSignedDay(int continuousSignedDay) {
		this.continuousSignedDay = continuousSignedDay;
	}

}
