/*
 * Marker event whose private msg string has no accessor, so it carries no readable data.
 */
package com.sydanix.icommunity.data;

public class PbulletinRefreshEvent {
	private String msg = "pbulletin_refresh";
}
