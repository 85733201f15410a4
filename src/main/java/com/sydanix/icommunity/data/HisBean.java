/*
 * Serializable holder for one keyword string; setKeyword returns this for chaining.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

public class HisBean implements Serializable {
	private static final long serialVersionUID = 7247714688880613254L;

	// 关键字
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public HisBean setKeyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

}
