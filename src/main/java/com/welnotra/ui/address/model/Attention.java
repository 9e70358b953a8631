/*
 * A read-only bean filled by BaseService.fromJsonToJava, which sets the private fields by
 * reflection from the JSON keys of the same name. With no setters, that is the only way its values
 * change. It is Serializable, so it can be written by ObjectOutputStream as ACache does.
 */
package com.welnotra.ui.address.model;

import java.io.Serializable;

/**
 * 关注的同学 (one user in a list of classmates); the field names are the server's JSON keys.
 */
public class Attention implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userAccountId; // 被关注的用户
	private String name;
	private String imageHeadAdress;
	private String loginTime; // 最近登录时间
	private String grade;
	/**
	 * A missing or null key leaves 0, which reads as 男.
	 */
	private int sex; // 0 男, 1 女
	private String schoolName;

	public Long getUserAccountId() {
		return userAccountId;
	}

	public String getName() {
		return name;
	}

	public String getImageHeadAdress() {
		return imageHeadAdress;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getGrade() {
		return grade;
	}

	public int getSex() {
		return sex;
	}

	public String getSchoolName() {
		return schoolName;
	}
}
