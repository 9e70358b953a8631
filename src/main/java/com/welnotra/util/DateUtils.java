/*
 * Timestamp helper: the current instant in milliseconds since the epoch, as decimal text.
 */
package com.welnotra.util;

public class DateUtils {

	/** 当前时间, epoch milliseconds as text (BaseService.getDateTimeByMillisecond shows it). */
	public static String getDate() {
		return String.valueOf(System.currentTimeMillis());
	}
}
