/*
 * Pairs an Integer value, which may be null, with a text string.
 */
package com.sydanix.icommunity.data;

public class ComboBox {
	private Integer value;
	private String text;

	public Integer getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
