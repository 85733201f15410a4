/*
 * Read-only record of a submitted report and its handling. It holds the submit type and status as
 * int codes beside display texts, the handler and result, and a score with its evaluation text. No
 * setters exist, so fields keep their defaults (null or 0) unless filled reflectively.
 */
package com.sydanix.icommunity.data;

public class Report {
	private String reportId;
	private int submitType;
	private String categoryText;
	private String content;
	private String createTime;
	private int status;
	private String statusText;
	private String handler;
	private String result;
	private int score;
	private String evaluate;

	public String getReportId() {
		return reportId;
	}

	public int getSubmitType() {
		return submitType;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getHandler() {
		return handler;
	}

	public String getResult() {
		return result;
	}

	public int getScore() {
		return score;
	}

	public String getEvaluate() {
		return evaluate;
	}
}
