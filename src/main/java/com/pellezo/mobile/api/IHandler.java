package com.pellezo.mobile.api;

/**
 * Callbacks for one HTTP request. Adapters check isCancled before delivering most of them.
 */
public interface IHandler {

	/**
	 * 请求成功时调用
	 * @param statusCode HTTP status code
	 * @param response raw response body
	 */
	void onSuccess(int statusCode, String response);
	
	/**
	 * Reports bytesWritten out of totalSize.
	 */
	void onProgress(int bytesWritten, int totalSize);
	
	/**
	 * 请求失败时调用
	 * @param error the underlying cause of the failure
	 * @param errorResponse the response body, if any
	 */
	void onFailure(Throwable error, String errorResponse);
	
	/**
	 * 是否取消请求
	 * @return true:already cancled; false: isn't cancled
	 */
	boolean isCancled();
	
	/**
	 * 请求正常调用开始时调用
	 */
	void onStart();
	
	/**
	 * 请求完成时调用
	 */
	void onFinish();
}
