/*
 * Read-only record of an advice entry: ids, texts and times as String, codes and score as Integer.
 * There are no setters or constructor, so nothing in the class assigns these fields.
 */
package com.sydanix.icommunity.data;

public class Advice {
	private String adviceId;
	/**
	 * Each Integer field may be null; unboxing a null one into an int throws NullPointerException.
	 */
	private Integer category;
	private String categoryText;
	private String content;
	private String createTime;
	private Integer submitType;
	private Integer status;
	private String statusText;
	private String handler;
	private String result;
	private Integer score;
	private String evaluate;

	public String getAdviceId() {
		return adviceId;
	}

	public Integer getCategory() {
		return category;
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

	public Integer getSubmitType() {
		return submitType;
	}

	public Integer getStatus() {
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

	public Integer getScore() {
		return score;
	}

	public String getEvaluate() {
		return evaluate;
	}
}
