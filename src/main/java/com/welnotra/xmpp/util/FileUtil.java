/*
 * Utility for copying an input stream into a file, returning whether the copy finished without an
 * exception. The caller's stream is read to its end and closed along with the file.
 */
package com.welnotra.xmpp.util;

import com.welnotra.xmpp.tool.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static final boolean saveToFile(InputStream is, File f) {
		BufferedInputStream bufin = null;
		BufferedOutputStream bufout = null;
		try {
			// A stream that is already buffered is used as is rather than wrapped a second time.
			if (is instanceof BufferedInputStream) {
				bufin = (BufferedInputStream) is;
			} else {
				bufin = new BufferedInputStream(is);
			}
			bufout = new BufferedOutputStream(new FileOutputStream(f));
			int len;
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns -1, writing only the len bytes each read
			// actually filled.
			while ((len = bufin.read(buf)) != -1) {
				bufout.write(buf, 0, len);
			}
			bufout.flush();
			return true;
		} catch (Exception e1) {
			// Any failure, including a file that cannot be opened, is logged with the target path
			// and turns into a false result.
			DebugLog.logd("SaveToLocal", "save error:" + f.getAbsolutePath(), e1);
		} finally {
			// Closing bufin also closes the caller's stream, because it either is that stream or
			// wraps it.
			if (bufin != null) {
				try {
					bufin.close();
				} catch (IOException e) {
				}
			}
			if (bufout != null) {
				try {
					bufout.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

}
