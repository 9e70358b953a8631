/*
 * Reads and writes the "welnotra" shared preferences, looking them up from the application context
 * on every call. Each put applies its own editor. The user forms prefix the key with the user id
 * and an underscore, so user "42" and key "sound" use "42_sound".
 */
package com.welnotra.xmpp.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnotra.WelnoTraApplication;

/**
 * Static access to the app's preferences. A put is seen by the next get at once; commit() writes
 * what was put to disk. The forms with a user id keep one setting per user.
 */
public class PreferenceWrapper {

	private static SharedPreferences sp() {
		return WelnoTraApplication.getAppContext().getSharedPreferences("welnotra", Context.MODE_PRIVATE);
	}

	private static String key(String userId, String key) {
		// A null userId gives the prefix "null_" through string concatenation.
		return userId + "_" + key;
	}

	public static String get(String key, String def) {
		return sp().getString(key, def);
	}

	public static int get(String key, int def) {
		return sp().getInt(key, def);
	}

	public static long get(String key, long def) {
		return sp().getLong(key, def);
	}

	public static boolean get(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	public static boolean get(String userId, String key, boolean def) {
		return get(key(userId, key), def);
	}

	public static int get(String userId, String key, int def) {
		return get(key(userId, key), def);
	}

	public static void put(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, which
		// is why the next get already sees the value.
		sp().edit().putString(key, value).apply();
	}

	public static void put(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}

	public static void put(String key, long value) {
		sp().edit().putLong(key, value).apply();
	}

	public static void put(String userId, String key, boolean value) {
		sp().edit().putBoolean(key(userId, key), value).apply();
	}

	public static void put(String userId, String key, int value) {
		put(key(userId, key), value);
	}

	public static void commit() {
		sp().edit().commit();
	}
}
