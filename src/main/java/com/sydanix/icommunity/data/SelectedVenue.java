/*
 * Mutable description of one chosen venue slot: goods and venue ids, the venue name, number,
 * times, a time and day string, and an int prive. Unlike VenueInfo, where only select can change,
 * every field here has a setter, so callers fill it field by field.
 */
package com.sydanix.icommunity.data;

public class SelectedVenue {
	private String goodsId;
	private String venueId;
	private String venue;
	private int number;
	private int times;
	private String time;
	private String day;
	private int prive;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getPrive() {
		return prive;
	}

	public void setPrive(int prive) {
		this.prive = prive;
	}
}
