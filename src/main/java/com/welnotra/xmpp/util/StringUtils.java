/*
 * Small string helpers for trimming, joining, concatenating, a byte-count test for multi-byte
 * characters, and GZIP compression round-tripped through UTF-8. compress and unCompress are
 * inverses: unCompress expects exactly the GZIP bytes that compress produces.
 */
package com.welnotra.xmpp.util;

import android.text.TextUtils;

import com.welnotra.xmpp.tool.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

	public static String trimNull(String str) {
		return (str == null) ? "" : str.trim();
	}

	public static String concatWith(String seperator, String... strs) {
		if (strs == null || strs.length == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (String str : strs) {
			// Null and empty entries are dropped, so the separator appears only between kept
			// values. For example, ",", "a", "", "b" gives "a,b".
			if (TextUtils.isEmpty(str))
				continue;

			if (sb.length() > 0) {
				sb.append(seperator);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * check string include Chinese
	 */
	public static boolean containChinese(String strName) {
		boolean result = false;
		if (!TextUtils.isEmpty(strName)) {
			// The result compares the byte count in the platform default charset with the char
			// count. "ab" gives 2 and 2, so false; a character that encodes to more than one byte
			// makes the counts differ, so true.
			int byteNum = strName.getBytes().length;
			int strLength = strName.length();
			if (byteNum != strLength) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	public static byte[] compress(String str) throws IOException {
		byte[] outputBt = null;
		// Null or empty input returns null, not an empty array. unCompress maps null back to "".
		if (str == null || str.length() <= 0) {
			return outputBt;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		// Closing the GZIP stream finishes the deflate data and writes the GZIP trailer, so out
		// must only be read after this call.
		gzip.close();
		DebugLog.logd("byte length: " + out.toByteArray().length);
		return out.toByteArray();

	}

	public static String unCompress(byte[] bt) throws IOException {
		if (bt == null || bt.length <= 0) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(bt);
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		// Reads until the GZIP stream reports end of data, then decodes the collected bytes as
		// UTF-8.
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static boolean isNull(String targetString) {
		return targetString == null || "".equals(targetString);
	}

	public static synchronized String combineStrings(String... wordStings) {
		if (wordStings == null || wordStings.length == 0)
			return "";
		// The initial capacity is the number of arguments, not their total length, so the buffer
		// simply grows as needed. A null element is appended as the text "null".
		StringBuffer sbResult = new StringBuffer(wordStings.length);
		for (String wordString : wordStings) {
			sbResult.append(wordString);
		}
		return sbResult.toString();
	}

}
