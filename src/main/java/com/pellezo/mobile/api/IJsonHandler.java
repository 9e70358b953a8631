package com.pellezo.mobile.api;

import org.json.JSONObject;

/**
 * The JSON variant of IHandler. Subclasses must implement the JSONObject overloads, onStart and
 * onFinish.
 */
public abstract class IJsonHandler implements IHandler {

	/**
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param jsonData
	 *            the parsed json object found in the server response (if any)
	 */
	public abstract void onSuccess(int statusCode, JSONObject jsonData);

	/**
	 * 
	 * @param e
	 *            the underlying cause of the failure
	 * @param jsonData
	 *            the parsed json object found in the server response (if any)
	 */
	public abstract void onFailure(Throwable e, JSONObject jsonData);

	/**
	 * String callbacks are no-ops. JSON results arrive through the JSONObject overloads.
	 */
	@Override
	public void onSuccess(int statusCode, String response) {

	}

	@Override
	public void onFailure(Throwable error, String errorResponse) {

	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		
	}
	
	/**
	 * Never cancelled by default. Override this to make JsonHandlerAdapter drop callbacks.
	 */
	@Override
	public boolean isCancled() {
		return false;
	}

}
