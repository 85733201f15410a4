/*
 * One venue slot with goods and venueAppointmentInfoId ids, day, times, number, venuePrice and
 * status, all read-only. Only select can be changed by callers, and it starts false.
 */
package com.sydanix.icommunity.data;

public class VenueInfo {
	private String goodsId;
	private String venueAppointmentInfoId;
	private String day;
	private int times;
	private int number;
	private int venuePrice;
	private int status;
	private boolean select;

	public String getGoodsId() {
		return goodsId;
	}

	public String getVenueAppointmentInfoId() {
		return venueAppointmentInfoId;
	}

	public String getDay() {
		return day;
	}

	public int getTimes() {
		return times;
	}

	public int getNumber() {
		return number;
	}

	public int getVenuePrice() {
		return venuePrice;
	}

	public int getStatus() {
		return status;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
