/*
 * Plain Serializable holder of one activity as the server describes it: every field is a nullable
 * wrapper or String with a matching getter and setter, and nothing is checked or converted.
 */
package com.welnotra.ui.welnotra.model;

import java.io.Serializable;

/**
 * 活动 (a lecture or other campus activity); the field names are the server's JSON keys.
 */
public class Lecture implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable after compatible field changes; changing it
	 * makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Long rather than long, so a missing id stays null instead of becoming 0.
	 */
	private Long id;
	private Long userId; // 发布人
	private Long schoolId;
	private String title;
	private String type; // 活动类型名称
	/**
	 * Begin and end times stay as the server's text; nothing here parses or orders them.
	 */
	private String beginsTime;
	private String endsTime;
	private String location;
	private String presenter; // 主讲人
	private String content;
	private String image; // 图片文件名, null 为无图
	private String schoolName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBeginsTime() {
		return beginsTime;
	}

	public void setBeginsTime(String beginsTime) {
		this.beginsTime = beginsTime;
	}

	public String getEndsTime() {
		return endsTime;
	}

	public void setEndsTime(String endsTime) {
		this.endsTime = endsTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPresenter() {
		return presenter;
	}

	public void setPresenter(String presenter) {
		this.presenter = presenter;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
