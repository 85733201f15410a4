/*
 * Mutable holder for one date kept as three plain strings (day, week and date), each with a getter
 * and a setter; nothing is parsed or validated.
 */
package com.sydanix.icommunity.data;

public class ReserveDate {
	private String day;
	private String week;
	private String date;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
