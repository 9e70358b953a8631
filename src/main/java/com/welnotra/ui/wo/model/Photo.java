/*
 * Serializable holder of one album photo as the server sends it; the image address and the date
 * have getters only, so this code never changes them.
 */
package com.welnotra.ui.wo.model;

import java.io.Serializable;

/**
 * 照片 (one photo of a user's album); the field names are the server's JSON keys.
 */
public class Photo implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private Long userAccountId;
	private String imageAddress; // 图片文件名
	private String content; // 说明
	private String inserTime; // 日期, 如 "09月27日"

	public Long getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(Long userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInserTime() {
		return inserTime;
	}
}
