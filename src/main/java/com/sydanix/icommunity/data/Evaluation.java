/*
 * Holds one comment with its author, the user it replies to, its text, time and flags, and its
 * nested replies. The replies are a list of the same type, so a comment and its replies form a
 * tree.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape, and adding or
 * removing a field breaks reading copies serialized before.
 */
public class Evaluation implements Serializable {
	private String evaluationId;
	private String refId;
	private String userId;
	private String userNickname;
	private String userIconUrl;
	private String replyUserId;
	private String replyUserNickname;
	private String content;
	private String createTime;
	private Integer isStop;
	/**
	 * subEvaluationCount is stored on its own, and nothing here keeps it equal to
	 * subEvaluations.size().
	 */
	private Integer subEvaluationCount;
	/**
	 * Starts as an empty list, and getSubEvaluations hands out this same list, so callers that add
	 * to it change this object.
	 */
	private List<Evaluation> subEvaluations = new ArrayList<>();

	public String getEvaluationId() {
		return evaluationId;
	}

	public String getRefId() {
		return refId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public String getReplyUserNickname() {
		return replyUserNickname;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getIsStop() {
		return isStop;
	}

	public Integer getSubEvaluationCount() {
		return subEvaluationCount;
	}

	public List<Evaluation> getSubEvaluations() {
		return subEvaluations;
	}
}
