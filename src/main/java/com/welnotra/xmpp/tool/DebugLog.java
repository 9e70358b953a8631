/*
 * Thin wrappers over android.util.Log: the one-argument forms log under the fixed tag "welnotra",
 * and the others log under the caller's tag.
 */
package com.welnotra.xmpp.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {

	private static final String TAG = "welnotra";

	public static void logd(String msg) {
		// String.valueOf turns a null message into the text "null", so every overload passes Log a
		// non-null string.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logd(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void loge(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logi(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logv(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
