/*
 * Contract for writing a URL's content into an OutputStream and returning whether it succeeded.
 */
package com.welnotra.pb.bitmap.download;

import java.io.OutputStream;

/**
 * picture downloading interface
 *
 */
public interface Downloader {	

	public boolean downloadToLocalStreamByUrl(String url, OutputStream outputStream);
	
}
