/*
 * Converts between date strings, Date objects and epoch milliseconds with fixed SimpleDateFormat
 * patterns, and builds the relative time labels for chat and call lists. The display methods share
 * daysBefore, which reduces both dates to yyyy-MM-dd strings and hands them to getTwoDay, so the
 * count is in calendar days rather than 24-hour spans. getTimeInWeek also calls isSameWeekDates
 * for the weekday case. A new formatter is made on each call, and every one uses the default time
 * zone.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;

import com.ixbenex.cloudphone.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class VeDate {

	/**
	 * 将长时间格式字符串 yyyy-MM-dd HH:mm:ss 转换为时间，解析失败返回null
	 */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// Parsing with a ParsePosition returns null instead of throwing when the text doesn't
		// match, and stops at the end of the pattern, so trailing text is ignored.
		return formatter.parse(strDate, pos);
	}

	/**
	 * 将会议时间字符串 yyyy-MM-dd HH:mm 转换为时间，解析失败返回null。
	 * 带秒的字符串也能解析，秒被忽略。
	 */
	public static Date strToDateMeeting(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转换为秒数字符串
	 */
	public static String getDate(String strDate) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Unlike the methods above, this parse throws ParseException on bad input, which the
		// caller must handle.
		Date date = formatter.parse(strDate);
		// Integer division drops the milliseconds: 1500 ms gives "1".
		return String.valueOf(date.getTime() / 1000);
	}

	/**
	 * 聊天时间显示：今天 HH:mm，昨天 HH:mm，本周 星期X HH:mm，其余 yyyy-MM-dd HH:mm。
	 * 无法解析时返回""
	 */
	public static String getTimeInWeek(Context context, String strDate) {
		Date date = strToDateMeeting(strDate);
		if (date == null) {
			return "";
		}
		int days = daysBefore(date);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else if (days == 1) {
			return context.getString(R.string.yesterday) + " "
					+ new SimpleDateFormat("HH:mm").format(date);
		} else if (days > 1 && isSameWeekDates(date, new Date())) {
			// Locale.CHINA makes EEEE print the Chinese weekday name whatever the device locale
			// is.
			return new SimpleDateFormat("EEEE HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 通话记录时间显示：今天 HH:mm，昨天，其余 yyyy-MM-dd
	 */
	public static String getDateTime(Context context, long millis) {
		Date date = new Date(millis);
		int days = daysBefore(date);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else if (days == 1) {
			return context.getString(R.string.yesterday);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 两个日期(yyyy-MM-dd开头的字符串)相差的天数，sj2晚于sj1时为正
	 */
	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = formatter.parse(sj1, new ParsePosition(0));
		Date date2 = formatter.parse(sj2, new ParsePosition(0));
		// 四舍五入，夏令时的23或25小时一天仍算一天
		return Math.round((date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000.0));
	}

	/**
	 * 会议结束时间显示 HH:mm
	 */
	public static String getMeetEndTime(long millis) {
		return new SimpleDateFormat("HH:mm").format(new Date(millis));
	}

	/**
	 * 毫秒数转换为 yyyy-MM-dd HH:mm
	 */
	public static String getDateByNumber(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/**
	 * 毫秒数转换为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTimeByNumber(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * yyyy-MM-dd HH:mm 取出 HH:mm
	 */
	public static String getHMDate(String strDate) {
		return new SimpleDateFormat("HH:mm").format(strToDateMeeting(strDate));
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm
	 */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentStringDate() {
		return getDateTimeByNumber(System.currentTimeMillis());
	}

	/**
	 * 判断两个日期是否在同一周(周日开始)，跨年的一周也算
	 */
	public static boolean isSameWeekDates(Date date1, Date date2) {
		// Calendar.getInstance uses the default locale, so which day starts a week and how week 1
		// is counted follow that locale.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		if (subYear == 0) {
			return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
		} else if (subYear == 1 && cal2.get(Calendar.MONTH) == Calendar.DECEMBER) {
			// 12月底的日期可能已属于下一年的第一周
			return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
		} else if (subYear == -1 && cal1.get(Calendar.MONTH) == Calendar.DECEMBER) {
			// Mirror of the case above with the two dates swapped.
			return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
		}
		// Dates two or more years apart, or a year apart without the earlier one in December, are
		// never counted as the same week.
		return false;
	}

	/**
	 * date 在今天之前几天(按日历日)，今天为0，昨天为1，将来为负
	 */
	private static int daysBefore(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting both dates to yyyy-MM-dd drops the time of day, so 23:59 yesterday and 00:01
		// today count as 1 day apart though only two minutes separate them.
		return (int) getTwoDay(formatter.format(date), formatter.format(new Date()));
	}
}
