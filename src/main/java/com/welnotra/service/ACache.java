/*
 * Each key maps to a file in the cache folder, named by the key's hash code and written with Java
 * serialization. get makes the folder when needed, and every call opens the file afresh, so
 * instances share only the folder. Write failures are only logged. Reads give null for a missing
 * file, a failed read, or a non-String value asked for as a String.
 */
package com.welnotra.service;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small cache of strings and Serializable objects, one file a key under the app's cache folder,
 * so that what is put stays across restarts of the process.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		// The file name is the key's hashCode in decimal; a key hashing to -5 is stored in "-5".
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		// The cast selects the Serializable overload; without it this call would resolve to this
		// same method.
		put(key, (Serializable) value);
	}

	public void put(String key, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The object put under key, or null when there is none. */
	public Object getAsObject(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getAsString(String key) {
		Object value = getAsObject(key);
		return value instanceof String ? (String) value : null;
	}

	public boolean remove(String key) {
		return file(key).delete();
	}
}
