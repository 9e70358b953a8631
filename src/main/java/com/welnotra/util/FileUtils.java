/*
 * External storage check: true only when the state is mounted with read and write access.
 */
package com.welnotra.util;

import android.os.Environment;

public class FileUtils {

	/** SD卡是否可用 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
