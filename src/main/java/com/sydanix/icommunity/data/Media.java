/*
 * Holds one media item's httpPath and timeLength; timeLength is a Long and may be null.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

public class Media implements Serializable {
	private String httpPath;
	private Long timeLength;

	public String getHttpPath() {
		return httpPath;
	}

	public Long getTimeLength() {
		return timeLength;
	}
}
