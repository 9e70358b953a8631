/*
 * Holds one comment record as a serializable bean, with fields for the comment itself, the post it
 * belongs to, the accounts involved, images, counters and school data. All accessors are plain
 * getters and setters except getPinglunTime, which converts the stored time through BaseService
 * each time it is read. Because of that, a time set and then read back is not the same string,
 * while serialization keeps only the raw stored value.
 */
package com.welnotra.ui.dongtai.model;

import com.welnotra.service.BaseService;

import java.io.Serializable;

public class Pinglun implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable by this class while it keeps the
	 * value 1L.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;

	private String content;

	private Long dongtaiId;
	
	private String dongTaiContent;
	
	private String dTimageHeadAdress;
	
	private String imageAddress;
	
	private Long parentId;

	private String pinglunTime;

	private Long description;
	
	private String content2;
	
	private Long pUserAccountId;
	
	private Long hUserAccountId;
	
	private String pUserAccountName;
	
	private String hUserAccountName;
	
	private String imageHeadAdress;
	
	/**
	 * Primitive int, so a new or partly filled record reads 0 here rather than null, unlike the
	 * boxed Long fields.
	 */
	private int unread;
	
	private String dongTaiName;
	
	private Long userAccountId;
	
	private String updateTime;
	
	private String schoolId;
	
	private String inserTime;
	
	/**
	 * Also a primitive int that starts at 0; it is a separate field from the comment text held in
	 * content.
	 */
	private int pinglun;
	
	private String schoolName;

	public String getDongTaiContent() {
		return dongTaiContent;
	}

	public void setDongTaiContent(String dongTaiContent) {
		this.dongTaiContent = dongTaiContent;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getDongtaiId() {
		return dongtaiId;
	}

	public void setDongtaiId(Long dongtaiId) {
		this.dongtaiId = dongtaiId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Returns the stored value passed through BaseService.getDateTimeByMillisecond rather than the
	 * raw string that setPinglunTime stored. Code that copies the time from one record to another
	 * through this getter therefore feeds an already converted value into the next record.
	 */
	public String getPinglunTime() {
		return BaseService.getDateTimeByMillisecond(pinglunTime);
	}

	public void setPinglunTime(String pinglunTime) {
		this.pinglunTime = pinglunTime;
	}

	public Long getDescription() {
		return description;
	}

	public void setDescription(Long description) {
		this.description = description;
	}

	/**
	 * The lowercase letter after get and set keeps the accessor name matching the field name;
	 * changing it to getPUserAccountId would change the property name that bean-based mappers see.
	 */
	public Long getpUserAccountId() {
		return pUserAccountId;
	}

	public void setpUserAccountId(Long pUserAccountId) {
		this.pUserAccountId = pUserAccountId;
	}

	public String getpUserAccountName() {
		return pUserAccountName;
	}

	public void setpUserAccountName(String pUserAccountName) {
		this.pUserAccountName = pUserAccountName;
	}

	/**
	 * Uses the same lowercase naming as the p accessors, so the property name matches the field
	 * hUserAccountId.
	 */
	public Long gethUserAccountId() {
		return hUserAccountId;
	}

	public void sethUserAccountId(Long hUserAccountId) {
		this.hUserAccountId = hUserAccountId;
	}

	public String gethUserAccountName() {
		return hUserAccountName;
	}

	public void sethUserAccountName(String hUserAccountName) {
		this.hUserAccountName = hUserAccountName;
	}

	public String getImageHeadAdress() {
		return imageHeadAdress;
	}

	public void setImageHeadAdress(String imageHeadAdress) {
		this.imageHeadAdress = imageHeadAdress;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getDongTaiName() {
		return dongTaiName;
	}

	public void setDongTaiName(String dongTaiName) {
		this.dongTaiName = dongTaiName;
	}

	public Long getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(Long userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getInserTime() {
		return inserTime;
	}

	public void setInserTime(String inserTime) {
		this.inserTime = inserTime;
	}

	public int getPinglun() {
		return pinglun;
	}

	public void setPinglun(int pinglun) {
		this.pinglun = pinglun;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * Uses the lowercase style again, which matches the field dTimageHeadAdress kept apart from
	 * imageHeadAdress.
	 */
	public String getdTimageHeadAdress() {
		return dTimageHeadAdress;
	}

	public void setdTimageHeadAdress(String dTimageHeadAdress) {
		this.dTimageHeadAdress = dTimageHeadAdress;
	}
}
