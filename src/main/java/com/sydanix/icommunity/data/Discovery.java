/*
 * Holds one discovery article as strings: topic and article ids, title, overview, cover, creation
 * time and content.
 */
package com.sydanix.icommunity.data;

public class Discovery {
	private String topicId;
	private String articleId;
	private String title;
	private String overview;
	private String cover;
	/**
	 * createTime is kept as raw text, and no parsing or time-zone handling happens here.
	 */
	private String createTime;
	private String content;

	public String getTopicId() {
		return topicId;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getOverview() {
		return overview;
	}

	public String getCover() {
		return cover;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}
}
