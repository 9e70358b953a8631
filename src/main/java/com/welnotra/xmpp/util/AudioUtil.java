/*
 * Creates the audio folder in the app's cache and names a new file there after the current
 * millisecond.
 */
package com.welnotra.xmpp.util;

import android.content.Context;

import java.io.File;

public class AudioUtil {

	/** 下载语音的新文件, in the app's cache */
	public static File getAudioFile(Context context) {
		File dir = new File(context.getCacheDir(), "audio");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".mp3");
	}
}
