/*
 * Serializable holder for one product's name, shop price, brief description, thumbnail and image
 * URLs, brand name and category name, with getters and setters that store and return each value
 * unchanged. shop_price is a boxed Double, so it stays null until it is set.
 */
package com.welnotra.ui.shenghuo.model;

import java.io.Serializable;

/**
 * 商品model
 */
public class Goods implements Serializable{
	/**
	 * Keep this value fixed: Java serialization compares it on reading, and changing it makes
	 * Goods objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 商品名称
	private String goods_name;
	// 本店价格
	private Double shop_price;
	// 商品简单描述
	private String goods_brief;
	// 商品缩略图
	private String goods_thumb;
	// 品牌名称
	private String brand_name;
	// 分类名称
	private String cat_name;
	// 商品图
	private String img_url;
	
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public Double getShop_price() {
		return shop_price;
	}
	public void setShop_price(Double shop_price) {
		this.shop_price = shop_price;
	}
	public String getGoods_brief() {
		return goods_brief;
	}
	public void setGoods_brief(String goods_brief) {
		this.goods_brief = goods_brief;
	}
	public String getGoods_thumb() {
		return goods_thumb;
	}
	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
