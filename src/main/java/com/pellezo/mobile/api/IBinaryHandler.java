package com.pellezo.mobile.api;

/**
 * 二进制数据
 * 
 *
 */
public abstract class IBinaryHandler implements IHandler {
	
	/**
	 * @param statusCode
	 *            the status code of the response
	 * @param response
	 *            the body of the HTTP response from the server
	 */
	public abstract void onSuccess(int statusCode, byte[] response);

	/**
	 * @param error
	 *            the underlying cause of the failure
	 * @param content
	 *            the response body, if any
	 */
	public abstract void onFailure(Throwable error, byte[] content);

	
	/**
	 * The String callbacks from IHandler do nothing here. Binary responses arrive only through the
	 * byte[] overloads.
	 */
	public void onSuccess(int statusCode, String response) {
		
	}

	public void onFailure(Throwable error, String content) {
		
	}

	/**
	 * Progress is ignored unless a subclass overrides this.
	 */
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		
	}

}
