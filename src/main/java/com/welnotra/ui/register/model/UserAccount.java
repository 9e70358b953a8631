/*
 * Holds the logged-in user's profile. JiangZuoAddActivity and JiangZuoInfActivity read it from
 * ACache under "userAccount" and use its id and schoolId.
 */
package com.welnotra.ui.register.model;

import java.io.Serializable;

/** The logged-in user's account, as the server's login answer gives it. */
public class UserAccount implements Serializable {

	/**
	 * Kept fixed so that a cached copy can still be read back after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id, accountNum, sex, age and constellation have getters only, so no method here changes
	 * them; the profile fields further down have setters for editing.
	 */
	private Long id;
	private Long accountNum;
	private String name;
	private String imageHeadAdress;
	/**
	 * Uses the same coding as registration: 1 for female, 0 otherwise. An int that is never filled
	 * stays 0.
	 */
	private int sex;
	private String age;
	private String constellation;
	private String personalitySignature;
	/**
	 * Wrapped Long ids stay null until they are filled, unlike the int in sex.
	 */
	private Long schoolId;
	private String schoolName;
	private Long collegeId;
	private String collegeName;
	private String grade;
	private String xuezhi;

	public Long getId() {
		return id;
	}

	public Long getAccountNum() {
		return accountNum;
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

	public int getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getPersonalitySignature() {
		return personalitySignature;
	}

	public void setPersonalitySignature(String personalitySignature) {
		this.personalitySignature = personalitySignature;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public Long getCollegeId() {
		return collegeId;
	}

	public void setCollegeId(Long collegeId) {
		this.collegeId = collegeId;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getXuezhi() {
		return xuezhi;
	}

	public void setXuezhi(String xuezhi) {
		this.xuezhi = xuezhi;
	}
}
