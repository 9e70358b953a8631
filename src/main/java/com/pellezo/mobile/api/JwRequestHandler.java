package com.pellezo.mobile.api;

import com.loopj.android.http.RequestHandle;

/**
 * Wraps a RequestHandle that may be null. Without a handle, cancel returns false, isFinished true
 * and isCancelled false.
 */
public class JwRequestHandler {
	
	RequestHandle mRequestHandle;
	
	public JwRequestHandler(RequestHandle requestHandler) {
		mRequestHandle = requestHandler;
	}
	
	public boolean cancel(boolean mayInterruptIfRunning) {
        return mRequestHandle == null ? false : mRequestHandle.cancel(mayInterruptIfRunning); 
    }
	
	 /**
     * Returns whether the request has finished
     *
     * @return boolean whether request has finished; true if there is no request
     */
    public boolean isFinished() {
        return mRequestHandle == null ? true : mRequestHandle.isFinished();
    }

    /**
     * Returns whether the request has been cancelled
     *
     * @return boolean whether request has been cancelled
     */
    public boolean isCancelled() {
        return mRequestHandle == null ? false : mRequestHandle.isCancelled();
    }
}
