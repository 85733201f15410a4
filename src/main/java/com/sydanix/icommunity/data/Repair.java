/*
 * Holds one repair request as read-only values. It has an id, submit type, category code and
 * texts, item name, content, creation time and status. It also has handler, repairer, handling
 * result and status, score and evaluate text. Codes such as status and handleStatus come with
 * display texts, and the class keeps no link between a code and its text.
 */
package com.sydanix.icommunity.data;

public class Repair {
	private String repairId;
	private int submitType;
	private Integer category;
	private String categoryText;
	private String subCategoryText;
	private String itemName;
	private String content;
	private String createTime;
	/**
	 * status, handleStatus, submitType and score are primitive ints that read 0 when unset, while
	 * category is an Integer that can be null.
	 */
	private int status;
	private String statusText;
	private String handler;
	private String repairer;
	private String handleResult;
	private int handleStatus;
	private String handleStatusText;
	private int score;
	private String evaluate;

	public String getRepairId() {
		return repairId;
	}

	public int getSubmitType() {
		return submitType;
	}

	public Integer getCategory() {
		return category;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public String getSubCategoryText() {
		return subCategoryText;
	}

	public String getItemName() {
		return itemName;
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

	public String getRepairer() {
		return repairer;
	}

	public String getHandleResult() {
		return handleResult;
	}

	public int getHandleStatus() {
		return handleStatus;
	}

	public String getHandleStatusText() {
		return handleStatusText;
	}

	public int getScore() {
		return score;
	}

	public String getEvaluate() {
		return evaluate;
	}
}
