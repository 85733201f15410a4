/*
 * Read-only venue category entry: id, category text, icon URL, a venue count, and beginTime and
 * endTime held as ints rather than strings.
 */
package com.sydanix.icommunity.data;

public class VenueListInfo {
	private String venueInfoId;
	private String categoryText;
	private String iconUrl;
	private int venueCount;
	private int beginTime;
	private int endTime;

	public String getVenueInfoId() {
		return venueInfoId;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getVenueCount() {
		return venueCount;
	}

	public int getBeginTime() {
		return beginTime;
	}

	public int getEndTime() {
		return endTime;
	}
}
