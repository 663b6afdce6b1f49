/*
 * Converts between Date objects and "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" strings in the
 * device's default locale. Each method builds its own SimpleDateFormat on every call, so no
 * formatter is shared between calls. A null argument is logged and gives null. A parse failure is
 * logged and also gives null, so callers must check the result.
 */
package com.elravo.conferencedriver.external;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatterUtils {
    /**
     * Tag for every error logged by the three methods.
     */
    private static final String LOG_TAG = DateFormatterUtils.class.getCanonicalName();

    /**
     * @param date Date 时间对象
     * @return String 转换的时间字符串
     * @description 格式化时间
     */
    public static String hourMinuteDate(Date date) {
        // Stays null when the date is null, so the caller gets null rather than an exception.
        String _dateFormatString = null;
        if (date != null) {
            // Minute precision only: any seconds and milliseconds in the date are dropped from the
            // text.
            DateFormat HoutMinute_DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            _dateFormatString = HoutMinute_DateFormat.format(date);
        } else {
            Log.e(LOG_TAG, "can't the format date, the date is null");
        }
        return _dateFormatString;
    }

    /**
     * @param dateFormatString String 时间日期字符串
     * @return Date 转换的时间
     * @description 从传入的格式化日期时间字符串中转换出 Date
     */
    public static Date parseHourMinuteDate(String dateFormatString) {
        Date _date = null;
        if (dateFormatString != null) {
            try {
                DateFormat HoutMinute_DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // DateFormat.parse(String) reads from the start of the text and ignores anything
                // left over, so a string with seconds also parses here, with the seconds lost. The
                // default lenient mode rolls out-of-range fields over, so month 13 becomes January
                // of the next year.
                _date = HoutMinute_DateFormat.parse(dateFormatString);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "parse the date format string error, the exception = " + e);
            }
        } else {
            Log.e(LOG_TAG, "can't parse the date format string, the date string is null");
        }
        return _date;
    }

    /**
     * @param dateFormatString String 时间日期字符串
     * @return Date 转换的时间
     * @description 从传入的格式化日期时间字符串中转换出 Date
     */
    public static Date parseHourMinuteSecondDate(String dateFormatString) {
        Date _date = null;
        if (dateFormatString != null) {
            try {
                DateFormat HourMinuteSecond_DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Needs the seconds field: a minute-only string throws ParseException here, which
                // is logged, and null is returned.
                _date = HourMinuteSecond_DateFormat.parse(dateFormatString);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "parse the date format string error, the exception = " + e);
            }
        } else {
            Log.e(LOG_TAG, "can't parse the date format string, the date string is null");
        }
        return _date;
    }
}
