/*
 * Holds a home entry's title, overview, cover and creation time as strings, each returned as
 * stored.
 */
package com.sydanix.icommunity.data;

public class HomeFunc {
	private String title;
	private String overview;
	private String cover;
	private String createTime;

	public String getTitle() {
		return title;
	}

	public String getOverview() {
		return overview;
	}

	public String getCover() {
		return cover;
	}

	public String getCreateTime() {
		return createTime;
	}
}
