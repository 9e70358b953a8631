/*
 * Carries one post, or one user's page, as a plain Serializable bean. Ids are wrapped Longs and
 * may be null, while the int and long fields fall back to 0 when they are never filled. Only the
 * fields above sex have setters.
 */
package com.welnotra.ui.release.model;

import java.io.Serializable;

/**
 * 动态 (one trend); the field names are the server's JSON keys. A user's page
 * (getUserInfoAndTrends) fills the same class with the user's data, their latest trend, activity
 * and photo, and whether the viewer follows them.
 */
public class Trends implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userAccountId; // 发布人
	private Long schoolId;
	private String name; // 发布人姓名
	private String imageHeadAdress; // 发布人头像文件名
	private String content;
	private String imageAddress; // 图片文件名, null 为无图
	/**
	 * Kept as the server's text; no parsing happens here.
	 */
	private String inserTime;
	private String schoolName;
	/**
	 * An int, so a value that is never filled reads as 0, which means 男.
	 */
	private int sex; // 0 男, 1 女
	private String age;
	private String constellation;
	/**
	 * The fields from sex down have getters only; nothing in this class sets them.
	 */
	private String title; // 最新活动的标题, null 为无
	private String pmImageAddress; // 最新照片的文件名, null 为无
	private String pmContent; // 最新照片的说明
	/**
	 * A primitive long, so it is 0 rather than null when the key is missing.
	 */
	private long accountNum; // 微校号
	private String personalitySignature;
	private String collegeName;
	private String grade;
	/**
	 * Any other value, including the default 0 when it is never filled, means the viewer does not
	 * follow.
	 */
	private int isAttention; // 1 为已关注

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(Long userAccountId) {
		this.userAccountId = userAccountId;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageHeadAdress() {
		return imageHeadAdress;
	}

	public void setImageHeadAdress(String imageHeadAdress) {
		this.imageHeadAdress = imageHeadAdress;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	public String getInserTime() {
		return inserTime;
	}

	public void setInserTime(String inserTime) {
		this.inserTime = inserTime;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getTitle() {
		return title;
	}

	public String getPmImageAddress() {
		return pmImageAddress;
	}

	public String getPmContent() {
		return pmContent;
	}

	public long getAccountNum() {
		return accountNum;
	}

	public String getPersonalitySignature() {
		return personalitySignature;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public String getGrade() {
		return grade;
	}

	public int getIsAttention() {
		return isAttention;
	}
}
