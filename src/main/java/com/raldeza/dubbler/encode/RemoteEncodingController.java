/*
 * Callback polled before each input chunk is encoded; returning false stops the encoding.
 */
package com.raldeza.dubbler.encode;

public interface RemoteEncodingController {
	public boolean goAhead();
}
