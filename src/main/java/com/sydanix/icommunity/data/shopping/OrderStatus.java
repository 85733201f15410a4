/*
 * Holds one status entry with its id, numeric status, title, content, owning order id and creation
 * time; each setter returns the entry so calls chain.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

/**
 * 订单状态
 */
public class OrderStatus {

	/**
	 * 订单状态 id
	 */
	private String statusId = "";
	
	/**
	 * 状态
	 */
	private Integer status;
	
	/**
	 * 状态标题
	 */
	private String title = "";
	
	/**
	 * 状态内容
	 */
	private String content;
	
	/**
	 * 订单 Id
	 */
	private String orderId;
	
	/**
	 * 发布时间
	 */
	private String createTime;
	
	/**
	 * statusId and title start as empty strings, while status, content, orderId and createTime
	 * start null and stay so until set.
	 */
	public String getStatusId() {
		return statusId;
	}

	public OrderStatus setStatusId(@NonNull String statusId) {
		this.statusId = statusId;
		return this;
	}

	public Integer getStatus() {
		return status;
	}

	public OrderStatus setStatus(@NonNull Integer status) {
		this.status = status;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public OrderStatus setTitle(@NonNull String title) {
		this.title = title;
		return this;
	}

	public String getContent() {
		return content;
	}

	public OrderStatus setContent(@NonNull String content) {
		this.content = content;
		return this;
	}

	public String getOrderId() {
		return orderId;
	}

	public OrderStatus setOrderId(@NonNull String orderId) {
		this.orderId = orderId;
		return this;
	}

	public String getCreateTime() {
		return createTime;
	}

	public OrderStatus setCreateTime(@NonNull String createTime) {
		this.createTime = createTime;
		return this;
	}

}
