/*
 * Carries one date entry with its date, day and week text and an available count, each with a
 * plain getter and setter.
 */
package com.sydanix.icommunity.data;

public class CountDateInfo {
	private String date;
	private String day;
	private String week;
	/**
	 * availableCount is an Integer, so it can be null, and unboxing a null value to int throws
	 * NullPointerException.
	 */
	private Integer availableCount;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public Integer getAvailableCount() {
		return availableCount;
	}

	public void setAvailableCount(Integer availableCount) {
		this.availableCount = availableCount;
	}
}
