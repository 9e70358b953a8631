package com.welnotra.xmpp.finals;

import android.os.Environment;

import java.io.File;

/** 图片和录音的存储目录 */
public class PictureStorage {

	/** 录音 (and photos taken in a chat), on the external storage */
	public static final String ARECORD_DIR = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "welnotra" + File.separator + "record" + File.separator;
}
