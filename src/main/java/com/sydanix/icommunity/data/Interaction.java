/*
 * Holds one posted message: its id, author id, nickname and icon, content, creation time, praise
 * flag and attached media.
 */
package com.sydanix.icommunity.data;

import java.util.ArrayList;
import java.util.List;

public class Interaction {
	private String infoId;
	private String userId;
	private String userNickname;
	private String userIconUrl;
	private String content;
	private String createTime;
	/**
	 * isPraised is an Integer flag and may be null.
	 */
	private Integer isPraised;
	/**
	 * getMedias returns this live list, which starts empty, so callers' changes land in this
	 * object.
	 */
	private List<Media> medias = new ArrayList<>();

	public String getInfoId() {
		return infoId;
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

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getIsPraised() {
		return isPraised;
	}

	public List<Media> getMedias() {
		return medias;
	}
}
