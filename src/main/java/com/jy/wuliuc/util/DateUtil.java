/*
 * Formats dates with SimpleDateFormat in the China locale, using either a DateStyle pattern or a
 * fixed date pattern.
 */
package com.jy.wuliuc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转字符串
 */
public class DateUtil {

	public static String DateToString(Date date, DateStyle style) {
		return format(date, style.value);
	}

	/**
	 * 日志时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(Date date) {
		return DateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS);
	}

	/**
	 * 日期 yyyy-MM-dd
	 */
	public static String getDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	private static String format(Date date, String pattern) {
		// A new formatter per call means no formatter instance is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
