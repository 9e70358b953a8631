/*
 * Serializable holder for one cached response: its status code, body, request URL and a time
 * value. The constructor sets the time, status and body. The URL stays null until setRequestUrl is
 * called.
 */
package com.pellezo.mobile.api.cache;

import java.io.Serializable;

/**
 * 定义缓存的数据对象
 * 
 *
 */
public class ResponseCacheData implements Serializable {

	/**
	 * A fixed ID keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = 3136631176377220967L;
	private int mStatusCode;
	private String mResposneBody;
	private String mRequestUrl;
	/**
	 * The -1 default is always overwritten, because the only constructor assigns the time.
	 */
	private long mTime = -1l;
	
	public ResponseCacheData(long time, int statusCode, String responseBody) {
		mTime = time;
		mStatusCode = statusCode;
		mResposneBody = responseBody;
	}


	public String getRequestUrl() {
		return mRequestUrl;
	}


	public void setRequestUrl(String mRequestUrl) {
		this.mRequestUrl = mRequestUrl;
	}


	public long getTime() {
		return mTime;
	}


	public void setTime(long mTime) {
		this.mTime = mTime;
	}


	public int getmStatusCode() {
		return mStatusCode;
	}


	public void setStatusCode(int mStatusCode) {
		this.mStatusCode = mStatusCode;
	}


	public String getResposneBody() {
		return mResposneBody;
	}


	public void setResposneBody(String mResposneBody) {
		this.mResposneBody = mResposneBody;
	}
	
}
