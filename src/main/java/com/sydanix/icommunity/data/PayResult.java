/*
 * Parses a payment result text in its constructor, and the two getters return the status and
 * result it found.
 */
package com.sydanix.icommunity.data;

import android.text.TextUtils;

/**
 * The text PayTask.pay returns, "resultStatus={9000};memo={...};result={...}", split into its
 * parts. resultStatus is "9000" when paid, "8000" while unknown, "6001" when cancelled.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Null or empty input leaves both fields null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// Splits on the first '=' only, so "result={a=b}" yields "a=b", and parts with no '='
			// are skipped.
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			// Other keys such as memo are dropped, and a repeated key keeps its last value.
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
