/*
 * Carries one used-book listing as a Serializable bean with a getter and a setter for each field.
 * Its fields match FleaMarket's under other names: state for status, telephone for phone and
 * details for descriptions.
 */
package com.welnotra.ui.shenghuo.model;

import java.io.Serializable;

/**
 * 二手书; the field names are the server's JSON keys.
 */
public class UsedBooks implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ids and the price stay null until filled; the int fields start at 0.
	 */
	private Long id;
	private Long userId; // 发布人
	private Long schoolId;
	/**
	 * 0, the default when the field is never filled, matches neither 出售 nor 求购.
	 */
	private int state; // 1 出售, 2 求购
	/**
	 * Goes with specificBook, which holds the name of this type; the two are filled separately.
	 */
	private Long booksId; // 图书类型
	private String bookTitle;
	/**
	 * A Double, so a missing price is null rather than 0.0.
	 */
	private Double price;
	/**
	 * author and press are free text and are not checked here.
	 */
	private String author;
	private String press;
	/**
	 * An index into R.array.bindings, in the same way conditions indexes R.array.conditions; 0
	 * picks the first entry.
	 */
	private int binding; // R.array.bindings 的位置
	private int conditions; // R.array.conditions 的位置
	private String contactor;
	private String telephone;
	private String qq;
	private String details;
	private String image; // 图片文件名, null 为无图
	/**
	 * Kept as the server's text; no parsing happens here.
	 */
	private String publishedTime;
	private String schoolName;
	private String specificBook; // 图书类型名称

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Long getBooksId() {
		return booksId;
	}

	public void setBooksId(Long booksId) {
		this.booksId = booksId;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public int getBinding() {
		return binding;
	}

	public void setBinding(int binding) {
		this.binding = binding;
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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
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

	public String getSpecificBook() {
		return specificBook;
	}

	public void setSpecificBook(String specificBook) {
		this.specificBook = specificBook;
	}
}
