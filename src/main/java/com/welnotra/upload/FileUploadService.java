/*
 * Keeps one private SharedPreferences entry per file, keyed by absolute path and holding the
 * upload source id, so two File objects for the same path share one entry.
 */
package com.welnotra.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/** The server's source id of each file whose upload has begun, so that an interrupted one resumes. */
public class FileUploadService {

	private SharedPreferences mRecords;

	public FileUploadService(Context context) {
		mRecords = context.getSharedPreferences("fileupload", Context.MODE_PRIVATE);
	}

	/** The saved source id of file, or null. */
	public String find(File file) {
		return mRecords.getString(file.getAbsolutePath(), null);
	}

	public void save(File file, String sourceId) {
		// commit writes synchronously, so the id is stored before the upload goes on.
		mRecords.edit().putString(file.getAbsolutePath(), sourceId).commit();
	}

	public void delete(File file) {
		mRecords.edit().remove(file.getAbsolutePath()).commit();
	}
}
