/*
 * Carries one flea-market item as a Serializable bean with a getter and a setter for each field,
 * so it can be stored or passed as a Serializable extra.
 */
package com.welnotra.ui.shenghuo.model;

import java.io.Serializable;

/**
 * 闲置物品 (one flea-market item); the field names are the server's JSON keys.
 */
public class FleaMarket implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ids and the price are wrapped types that stay null until filled; the int fields start at
	 * 0.
	 */
	private Long id;
	private Long userId; // 发布人
	private Long schoolId;
	/**
	 * 0, the default when the field is never filled, matches neither 出售 nor 求购.
	 */
	private int status; // 1 出售, 2 求购
	/**
	 * Goes with goods: salesId is the type's id and goods is its name. The two are set separately,
	 * so both have to be filled together.
	 */
	private Long salesId; // 物品类型
	private String title;
	/**
	 * A Double, so a missing price is null rather than 0.0.
	 */
	private Double price;
	/**
	 * 0 picks the first entry of R.array.conditions.
	 */
	private int conditions; // R.array.conditions 的位置
	private String contactor;
	private String phone;
	private String qq;
	private String descriptions;
	private String image; // 图片文件名, null 为无图
	/**
	 * Kept as the server's text; no parsing happens here.
	 */
	private String publishedTime;
	private String schoolName;
	private String goods; // 物品类型名称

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getSalesId() {
		return salesId;
	}

	public void setSalesId(Long salesId) {
		this.salesId = salesId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getConditions() {
		return conditions;
	}

	public void setConditions(int conditions) {
		this.conditions = conditions;
	}

	public String getContactor() {
		return contactor;
	}

	public void setContactor(String contactor) {
		this.contactor = contactor;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPublishedTime() {
		return publishedTime;
	}

	public void setPublishedTime(String publishedTime) {
		this.publishedTime = publishedTime;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}
}
