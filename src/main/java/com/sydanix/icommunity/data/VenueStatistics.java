/*
 * Read-only per-day count: a day key, day and week display texts, and an int availableCount.
 */
package com.sydanix.icommunity.data;

public class VenueStatistics {
	private String day;
	private String dayText;
	private String weekText;
	private int availableCount;

	public String getDay() {
		return day;
	}

	public String getDayText() {
		return dayText;
	}

	public String getWeekText() {
		return weekText;
	}

	public int getAvailableCount() {
		return availableCount;
	}
}
