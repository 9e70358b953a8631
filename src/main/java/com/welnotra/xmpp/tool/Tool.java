/*
 * Gathers small helpers, most of which forward to NetUtil, StringUtils and TimeUtil, plus helpers
 * for hiding the soft keyboard and formatting a date.
 */
package com.welnotra.xmpp.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welnotra.xmpp.util.NetUtil;
import com.welnotra.xmpp.util.StringUtils;
import com.welnotra.xmpp.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具
 */
public class Tool {

	public static String combineStrings(String... strings) {
		return StringUtils.combineStrings(strings);
	}

	/** 当前时间毫秒数的字符串 */
	public static String nowTime() {
		return TimeUtil.nowTime();
	}

	public static String showTime(Context context, long time) {
		return TimeUtil.showTime(context, time);
	}

	/** 网络可用，且已登录 */
	public static boolean isNetworkServiceAvailable(Context context) {
		return NetUtil.isNetworkServiceAvailable(context);
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 时间分隔条的内容 */
	public static String parseDateTime(long time) {
		// A new formatter is made on each call and uses the default locale and time zone; it keeps
		// minute precision and drops seconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
