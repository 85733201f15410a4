/*
 * Event telling whether welfare payment is offered, true by default. The setter returns this and
 * accepts null, which getSupportWelfare then returns.
 */
package com.sydanix.icommunity.data;

public class ShowPayTypeEvent {
	private String msg = "showPayTypeWindow";
	private Boolean isSupportWelfare = true;

	public Boolean getSupportWelfare() {
		return isSupportWelfare;
	}

	public ShowPayTypeEvent setSupportWelfare(Boolean isSupportWelfare) {
		this.isSupportWelfare = isSupportWelfare;
		return this;
	}

}
