/*
 * Serializable record of one image path, carried in result intents.
 */
package com.sydanix.corelib.widget.imagepicker.bean;

import java.io.Serializable;

/**
 * 一张图片: 本地文件路径或网络地址.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String path;
}
