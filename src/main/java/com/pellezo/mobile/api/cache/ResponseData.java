package com.pellezo.mobile.api.cache;

/**
 * cache data object while call http service
 * 
 *
 */
public class ResponseData {
	/**
	 * data object 
	 */
	private String data;
	/**
	 * expire time, mills
	 */
	private int exp;
	
}
