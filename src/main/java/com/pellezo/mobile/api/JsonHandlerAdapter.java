/*
 * Forwards loopj JsonHttpResponseHandler callbacks to a wrapped IJsonHandler. Progress, success,
 * failure and start callbacks are passed on only while the wrapped handler's isCancled() returns
 * false. onFinish is always forwarded, so a canceled handler still receives its completion call.
 */
package com.pellezo.mobile.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class JsonHandlerAdapter extends JsonHttpResponseHandler {
	
	/**
	 * Must not be null, because every callback dereferences it.
	 */
	private IJsonHandler mHandler;
	
	public JsonHandlerAdapter(IJsonHandler jsonHandler) {
		mHandler = jsonHandler;
	}
	
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		if (!mHandler.isCancled()) {
			mHandler.onProgress(bytesWritten, totalSize);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		if (!mHandler.isCancled()) {
			mHandler.onSuccess(statusCode, response);
		}
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		if (!mHandler.isCancled()) {
			mHandler.onFailure(e, errorResponse);
		}
	}

	@Override
	public void onFailure(Throwable error, String errorResponse) {
		if (!mHandler.isCancled()) {
			mHandler.onFailure(error, errorResponse);
		}
	}
	
	@Override
	public void onStart() {
		if (!mHandler.isCancled()) {
			mHandler.onStart();
		}
	}
	
	@Override
	public void onFinish() {
		mHandler.onFinish();
	}
	
}
