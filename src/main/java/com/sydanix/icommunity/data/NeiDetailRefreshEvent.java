/*
 * Event holding one message string, "refresh_detail" unless replaced. The two constants are
 * alternative values, and the setter returns this so the event can be built in one expression.
 */
package com.sydanix.icommunity.data;

public class NeiDetailRefreshEvent {
	
	public static final String NEIGHBOR_REFRESH = "refresh_neighbor";
	public static final String BULLETIN_REFRESH = "refresh_bulletin";
	
	private String msg = "refresh_detail";

	public String getMsg() {
		return msg;
	}

	public NeiDetailRefreshEvent setMsg(String msg) {
		this.msg = msg;
		return this;
	}

}
