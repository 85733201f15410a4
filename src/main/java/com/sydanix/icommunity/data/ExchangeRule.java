/*
 * Wraps one exchange rate kept as a string, not a number, which getExchangeRate returns as stored.
 */
package com.sydanix.icommunity.data;

public class ExchangeRule {
	private String exchangeRate;

	public String getExchangeRate() {
		return exchangeRate;
	}
}
