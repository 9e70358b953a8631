/*
 * Formats millisecond timestamps into display strings for chat, message lists, news and resumes.
 * Some methods compare the timestamp against the current clock, either by elapsed-time buckets or
 * by calendar year, month and day. Others format fixed patterns. Several shared static
 * SimpleDateFormat instances back the fixed formats. Some patterns and all localized words come
 * from string resources through the application context. Timestamps are usually passed as decimal
 * strings; parse failures inside the try blocks yield an empty string.
 */
package com.welnotra.xmpp.util;

import android.content.Context;
import android.text.TextUtils;

import com.welnotra.WelnoTraApplication;
import com.welnotra.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * The constants are in milliseconds and mark the bucket edges used by paserMessageTime and
	 * showTime.
	 */
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long FIFTEEN_MINUTE = 15 * ONE_MINUTE;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	public static final long TWENTY_FOUR_HOUR = 24 * ONE_HOUR;
	// 指定字符串中的转换日期格式
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 指定日期中的字符串格式
	static SimpleDateFormat dateFormat01 = new SimpleDateFormat("yyyy年M月d日 HH:mm");
	static SimpleDateFormat dateFormat02 = new SimpleDateFormat("MM月dd日 HH:mm");
	static SimpleDateFormat dateFormat03 = new SimpleDateFormat("HH:mm");

	private static SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");
	/**
	 * This pattern and the news pattern below are read from string resources once, when the class
	 * initializes, so a later locale change does not alter them.
	 */
	private static SimpleDateFormat dateFormatDate = new SimpleDateFormat(
			WelnoTraApplication.getAppContext().getString(R.string.date));
	private static SimpleDateFormat newsDetailTimeFormat = new SimpleDateFormat(
			WelnoTraApplication.getAppContext().getString(R.string.news_time_format));

	/**
	 * 当前时间毫秒数的字符串
	 */
	public static String nowTime() {
		long now = System.currentTimeMillis();
		return now + "";

	}

	/**
	 * 时间戳转化为日期
	 * 
	 * @param messtime
	 *            消息发送日期
	 * @param returndate
	 *            是否返回日期
	 * @return 返回显示时间格式
	 */

	public static String TimeStampDate(String messtime, Boolean returndate) {
		// The result depends only on calendar parts: the same day shows just HH:mm, the same year
		// prefixes month and day without padding, and any other year prefixes the year too. For
		// example, a timestamp earlier this year on the 5th of March at 14:20 gives "3月5日14:20".
		Context context = WelnoTraApplication.getAppContext();
		String today = context.getString(R.string.today);
		String yestoday = context.getString(R.string.yestoday);
		// An empty timestamp becomes 0, the epoch, which is then formatted like any other value
		// instead of failing.
		if (TextUtils.isEmpty(messtime)) {
			messtime = "0";
		}
		Date date = new Date();
		long timenow = date.getTime();// 获取现在时间long
		String showdate = "";
		try {
			String yearnow = new SimpleDateFormat("yyyy").format(new Date(timenow));
			String monthnow = new SimpleDateFormat("MM").format(new Date(timenow));
			String daynow = new SimpleDateFormat("dd").format(new Date(timenow));
			// A non-numeric messtime throws NumberFormatException here; it is caught below, and
			// showdate stays "".
			Long timemess = Long.parseLong(messtime);
			String yearmess = new SimpleDateFormat("yyyy").format(new Date(timemess));
			String monthmess = new SimpleDateFormat("MM").format(new Date(timemess));
			String daymess = new SimpleDateFormat("dd").format(new Date(timemess));
			String time = new SimpleDateFormat("HH:mm").format(new Date(timemess));
			int nowyear = Integer.parseInt(yearnow);
			Integer nowmonth = Integer.parseInt(monthnow);
			int nowday = Integer.parseInt(daynow);
			int messyear = Integer.parseInt(yearmess);
			int messmonth = Integer.parseInt(monthmess);
			int messday = Integer.parseInt(daymess);
			if (nowyear == messyear) {
				// nowmonth is an Integer, but messmonth is an int, so == unboxes and compares the
				// values.
				if (nowmonth == messmonth && nowday == messday) {
					showdate = time;
				} else {
					showdate = messmonth + "月" + messday + "日" + time;
				}
			} else {
				showdate = messyear + "年" + messmonth + "月" + messday + "日" + time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showdate;

	}

	/**
	 * 时间戳转化为日期
	 * 
	 * @param messtime
	 *            消息发送日期
	 * @param returndate
	 *            是否返回日期
	 * @return 返回显示时间格式
	 */

	public static String timeWithYearMothDate(String messtime, Boolean returndate) {
		Context context = WelnoTraApplication.getAppContext();
		String today = context.getString(R.string.today);
		String yestoday = context.getString(R.string.yestoday);
		if (TextUtils.isEmpty(messtime)) {
			messtime = "0";
		}
		Date date = new Date();
		long timenow = date.getTime();// 获取现在时间long
		String showdate = "";
		try {
			Long timemess = Long.parseLong(messtime);
			String year = new SimpleDateFormat("yyyy").format(new Date(timemess));
			String time = new SimpleDateFormat("HH:mm").format(new Date(timemess));
			String yearnow = new SimpleDateFormat("yyyy").format(new Date(timenow));
			String yearmess = new SimpleDateFormat("yyyy").format(new Date(timemess));
			String monthnow = new SimpleDateFormat("MM").format(new Date(timenow));
			String monthmess = new SimpleDateFormat("MM").format(new Date(timemess));
			String daynow = new SimpleDateFormat("dd").format(new Date(timenow));
			String daymess = new SimpleDateFormat("dd").format(new Date(timemess));
			String week = new SimpleDateFormat("E").format(new Date(timemess));

			int nowyear = Integer.parseInt(yearnow);
			int messyear = Integer.parseInt(yearmess);
			int nowmonth = Integer.parseInt(monthnow);
			int messmonth = Integer.parseInt(monthmess);
			int nowday = Integer.parseInt(daynow);
			int messday = Integer.parseInt(daymess);

			// When returndate is true, the full "yyyy-M-d HH:mm" form is always used, skipping the
			// relative labels.
			if (returndate) {
				showdate = year + "-" + messmonth + "-" + messday + " " + time;
			} else {
				if (nowyear != messyear) {
					showdate = year + "-" + messmonth + "-" + messday + " " + time;
				} else {
					// Day differences are compared only within the same month. With today being
					// the 10th, a message on the 9th gives the yesterday label and one on the 7th
					// gives the weekday name, while the last day of the previous month falls
					// through to the full date.
					if (nowmonth == messmonth && nowday == messday) {
						showdate = today + " " + time;
					} else if (nowmonth == messmonth && (nowday - messday == 1)) {
						showdate = yestoday + " " + time;
					} else if (nowmonth == messmonth && (nowday - messday >= 2 && nowday - messday <= 5)) {
						// The "E" pattern gives the short weekday name in the default locale.
						showdate = week + " " + time;
					} else {
						showdate = year + "-" + messmonth + "-" + messday + " " + time;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showdate;
	}

	/**
	 * 时间戳转化为日期
	 * 
	 * @param messtime
	 * @return 日期，格式 yyyy-M-d
	 */

	public static String TimeGetDay(String messtime) {
		Context context = WelnoTraApplication.getAppContext();
		if (TextUtils.isEmpty(messtime)) {
			messtime = "0";
		}
		Date date = new Date();
		long timenow = date.getTime();// 获取现在时间
		String showdate = "";
		try {
			Long timemess = Long.parseLong(messtime);
			String year = new SimpleDateFormat("yyyy").format(new Date(timemess));
			String time = new SimpleDateFormat("HH:mm").format(new Date(timemess));
			String hour = new SimpleDateFormat("HH").format(new Date(timemess));
			String yearnow = new SimpleDateFormat("yyyy").format(new Date(timenow));
			String yearmess = new SimpleDateFormat("yyyy").format(new Date(timemess));
			String monthnow = new SimpleDateFormat("MM").format(new Date(timenow));
			String monthmess = new SimpleDateFormat("MM").format(new Date(timemess));
			String daynow = new SimpleDateFormat("dd").format(new Date(timenow));
			String daymess = new SimpleDateFormat("dd").format(new Date(timemess));
			String week = new SimpleDateFormat("E").format(new Date(timemess));

			int nowyear = Integer.parseInt(yearnow);
			int messyear = Integer.parseInt(yearmess);
			int nowmonth = Integer.parseInt(monthnow);
			int messmonth = Integer.parseInt(monthmess);
			int nowday = Integer.parseInt(daynow);
			int messday = Integer.parseInt(daymess);
			// Month and day are unpadded ints, so a message on the 5th of March gives year plus
			// "-3-5".
			showdate = year + "-" + messmonth + "-" + messday;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return showdate;
	}

	public static String getResumeTime(Context context, String startTime, String endTime) {

		// Either end may be missing. A missing end with a start gives the "till now" resource
		// text, a missing start gives " - end", and both missing give "".
		if (!TextUtils.isEmpty(startTime)) {
			if (!TextUtils.isEmpty(endTime)) {
				return startTime + " - " + endTime;
			}
			return startTime + " - " + context.getResources().getString(R.string.till_now);
		}

		if (!TextUtils.isEmpty(endTime)) {
			return " - " + endTime;
		}
		return "";
	}

	/**
	 * 消息时间显示
	 * 
	 * @param context
	 * @param messageTime
	 */
	public static String paserMessageTime(Context context, long messageTime) {
		long timeDiff = System.currentTimeMillis() - messageTime;
		String showTime = null;
		// A timestamp in the future, meaning the device clock is behind the sender, is shown as
		// plain HH:mm.
		if (timeDiff < 0) {
			showTime = parseTime(dateFormatTime, messageTime);
		} else if (timeDiff < ONE_MINUTE) {
			// Rounds up to the next second. For example, 30,500 ms gives 30 + 1 = 31.
			int second = (int) (timeDiff / 1000) + 1;
			showTime = context.getString(R.string.in_second, second);
		} else if (timeDiff < FIFTEEN_MINUTE) {
			// Also rounds up, so exactly 5 minutes (300,000 ms) displays as 6 minutes.
			int minute = (int) (timeDiff / ONE_MINUTE) + 1;
			showTime = context.getString(R.string.in_minute, minute);
		} else if (timeDiff < ONE_HOUR) {
			// Here minute is at least 15 because timeDiff is at least FIFTEEN_MINUTE. The chain
			// lifts it to the next multiple of 5, so 22 shows 25, and 56 to 59 show one hour.
			int minute = (int) (timeDiff / ONE_MINUTE);
			if (minute <= 15) {
				showTime = context.getString(R.string.in_minute, 15);
			} else if (minute <= 20) {
				showTime = context.getString(R.string.in_minute, 20);
			} else if (minute <= 25) {
				showTime = context.getString(R.string.in_minute, 25);
			} else if (minute <= 30) {
				showTime = context.getString(R.string.in_minute, 30);
			} else if (minute <= 35) {
				showTime = context.getString(R.string.in_minute, 35);
			} else if (minute <= 40) {
				showTime = context.getString(R.string.in_minute, 40);
			} else if (minute <= 45) {
				showTime = context.getString(R.string.in_minute, 45);
			} else if (minute <= 50) {
				showTime = context.getString(R.string.in_minute, 50);
			} else if (minute <= 55) {
				showTime = context.getString(R.string.in_minute, 55);
			} else {
				showTime = context.getString(R.string.in_hour, 1);
			}
		} else if (timeDiff < TWENTY_FOUR_HOUR) {
			// Rounds up the hour count, so 1 hour 30 minutes displays as 2 hours.
			int hour = (int) (timeDiff / ONE_HOUR) + 1;
			showTime = context.getString(R.string.in_hour, hour);
		} else {
			showTime = parseTime(dateFormatDate, messageTime);
			// Only one leading zero is stripped from the resource-defined date pattern.
			if (showTime.startsWith("0")) {
				showTime = showTime.substring(1);
			}
		}
		return showTime;
	}

	private static String parseTime(SimpleDateFormat timeFormat, long timeMillis) {
		Date data = new Date(timeMillis);
		return timeFormat.format(data);
	}

	/**
	 * @Description: 返回时间 例如："2011年09月"
	 * @param time
	 * @return 时间格式字符串
	 */
	public static String returnTimeString(String time) {
		String showtest = "";
		if (!TextUtils.isEmpty(time)) {
			Date date = new Date(Long.parseLong(time));// 将String转化为Long

			String year = new SimpleDateFormat("yyyy").format(date);
			String month = new SimpleDateFormat("MM").format(date);
			showtest = year + WelnoTraApplication.getAppContext().getString(R.string.year) + month
					+ WelnoTraApplication.getAppContext().getString(R.string.month);
		}
		return showtest;
	}

	/**
	 * 最新群列表UI时间显示
	 * 
	 * @param time
	 *            time
	 * @return showTime
	 */
	public static String showTime(Context context, long time) {
		long currentTime = System.currentTimeMillis();
		long d = currentTime - time;
		String showTime = "";
		// Unlike paserMessageTime, these buckets round down. Future timestamps and anything under
		// one second show as 1 second.
		if (d < 0) {
			showTime = 1 + context.getString(R.string.in_seconds);
		} else if (d < ONE_MINUTE) {
			// The cast is applied to d before dividing, which is safe here because d is under one
			// minute.
			int second = (int) d / 1000;
			if (second == 0) {
				second = 1;
			}
			showTime = String.valueOf(second) + context.getString(R.string.in_seconds);
		} else if (d < FIFTEEN_MINUTE) {
			int mintue = (int) d / (int) ONE_MINUTE;
			showTime = String.valueOf(mintue) + context.getString(R.string.minite);
		} else if (d < ONE_HOUR) {
			// Floors to a multiple of 5 minutes. For example, 37 minutes gives 37 / 5 = 7,
			// displayed as 35.
			int mintue = (int) d / (5 * (int) ONE_MINUTE);
			showTime = String.valueOf(mintue * 5) + context.getString(R.string.minite);
		} else if (d < TWENTY_FOUR_HOUR) {
			int hour = (int) (d / ONE_HOUR);
			showTime = String.valueOf(hour) + context.getString(R.string.hour);
		} else {
			showTime = dateFormatDate.format(new Date(time));
			// The result of the resource pattern has a '0' at index 3 removed, then a leading '0'
			// removed. The pattern is assumed to give at least four characters; otherwise charAt
			// throws.
			if ('0' == showTime.charAt(3)) {
				showTime = showTime.substring(0, 3) + showTime.substring(4);
			}
			if (showTime.startsWith("0")) {
				showTime = showTime.substring(1);
			}
		}
		return showTime;
	}

	public static int getCurrentHour() {
		Date data = new Date(System.currentTimeMillis());
		// Date.getHours uses the default time zone and returns 0 to 23.
		return data.getHours();
	}

	public static String formatHour(int h) {
		// Hours under 10 get a "0" prefix, so 7 gives "07:00" and 12 gives "12:00".
		return String.format("%s%s:00", h > 9 ? "" : 0, h);
	}

	public static String formatNewsTime(long time) {
		return newsDetailTimeFormat.format(new Date(time));
	}

	/**
	 * 毫秒数格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTime(String timeMillis) {
		// A non-numeric or null string makes Long.parseLong throw; nothing is caught here.
		Date date = new Date(Long.parseLong(timeMillis));
		return dateFormat.format(date);
	}

	/**
	 * 聊天时间显示：当天只显示时分，非当天加月日，非今年再加年
	 */
	public static String formatChatTime(String timeMillis) {
		StringBuffer formatDate = new StringBuffer();
		Calendar chatCal = Calendar.getInstance();
		chatCal.setTimeInMillis(Long.valueOf(timeMillis));

		Calendar nowCal = Calendar.getInstance();
		nowCal.setTimeInMillis(System.currentTimeMillis());

		final int chatYear = chatCal.get(Calendar.YEAR);
		final int nowYear = nowCal.get(Calendar.YEAR);

		final int chatMonth = chatCal.get(Calendar.MONTH);
		final int nowMonth = nowCal.get(Calendar.MONTH);

		final int chatDay = chatCal.get(Calendar.DAY_OF_MONTH);
		final int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

		// HH:mm is built first, and the date parts are inserted at the front afterwards. The year
		// is inserted last, so it ends up before the month and day.
		formatDate.append(formartTime(chatCal.get(Calendar.HOUR_OF_DAY)) + ":" + formartTime(chatCal.get(Calendar.MINUTE)));

		if (nowDay != chatDay || nowMonth != chatMonth || nowYear != chatYear) {
			// Calendar.MONTH is zero-based, hence the +1. Any calendar day other than today gets
			// month and day; a different year always triggers this too, so the year never appears
			// without them.
			formatDate.insert(0, (chatMonth + 1) + "月" + chatDay + "日");
		}

		if (nowYear != chatYear) {
			formatDate.insert(0, chatYear + "年");
		}
		return formatDate.toString();
	}

	/**
	 * Zero-pads to two digits, so 5 gives "05" and 42 gives "42".
	 */
	private static String formartTime(int value) {
		return value < 10 ? "0" + value : value + "";
	}
}
