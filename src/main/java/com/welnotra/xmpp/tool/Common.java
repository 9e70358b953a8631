/*
 * Hands out a new recording file in PictureStorage.ARECORD_DIR, named by the current millisecond,
 * and creates that folder first.
 */
package com.welnotra.xmpp.tool;

import android.content.Context;

import com.welnotra.xmpp.finals.PictureStorage;

import java.io.File;

public class Common {

	/** 新录音的 mp3 文件 */
	public static File getMP3File(Context context) {
		File dir = new File(PictureStorage.ARECORD_DIR);
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".mp3");
	}
}
