/*
 * Turns epoch timestamps and date strings into relative Chinese time labels. handleDate parses a
 * string with parseFormatDate, passes the Date to getFormatDateStr, and that hands its
 * milliseconds to getFormatTimestamp. getFormatTimestamp picks the label from elapsed seconds
 * first, then from local calendar days. The three formatters are static fields shared by every
 * caller.
 */
package com.dalmelia.zmgm.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static SimpleDateFormat inFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat outFormat = new SimpleDateFormat(
			"M月d日 HH:mm");
	public static SimpleDateFormat outSimpleFormat = new SimpleDateFormat(
			"HH:mm");

	public static String getFormatDateStr(Date date) {
		// A null date, including a failed parse from handleDate, gives "未知时间".
		return date == null ? "未知时间" : getFormatTimestamp(date.getTime());
	}

	/**
	 * 时间戳转化（刚刚，X分钟前，X小时前，昨天几点，前天几点，否则几月几日几点）
	 */
	public static String getFormatTimestamp(long startTimestamp) {
		// Elapsed whole seconds, e.g. 150000 ms gives 150, then 2 minutes; a future timestamp
		// makes this negative, which is under 60 and so "刚刚".
		long duration = (System.currentTimeMillis() - startTimestamp) / 1000;
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(startTimestamp);
		Calendar nowDate = Calendar.getInstance();
		// Days since 1970 on the local calendar, so month and year count as well.
		long startDay = (startTimestamp + startDate.getTimeZone().getOffset(startTimestamp)) / 86400000L;
		long nowDay = (nowDate.getTimeInMillis() + nowDate.getTimeZone().getOffset(nowDate.getTimeInMillis())) / 86400000L;
		// Under 360 elapsed minutes the result is whole hours, e.g. 150 minutes gives "2小时前".
		// After that the calendar day is compared with today's, month and year included.
		return duration < 60 ? "刚刚" : duration / 60 < 60 ? String.format(
				"%s分钟前", (duration / 60)) : duration / 60 < 360 ? String
				.format("%s小时前", (duration / 3600))
				: startDay == nowDay ? String.format("%s小时前",
						(duration / 3600))
						: startDay == nowDay - 1 ? String
								.format("昨天%s",
										outSimpleFormat
												.format(startTimestamp))
								: startDay == nowDay - 2 ?

								String.format("前天%s", outSimpleFormat
										.format(startTimestamp))
										: outFormat.format(startTimestamp);
	}

	/**
	 * 解析格式化时间（yyyy-MM-dd HH:mm:ss）
	 */
	public static String handleDate(String date) {
		return getFormatDateStr(parseFormatDate(date, null));
	}

	/**
	 * A null parseFormat falls back to the static inFormat; on ParseException the stack trace is
	 * printed and null is returned.
	 */
	public static Date parseFormatDate(String date, DateFormat parseFormat) {
		Date dateobj = null;
		DateFormat inFormat = parseFormat == null ? DateUtils.inFormat
				: parseFormat;

		try {
			dateobj = inFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateobj;
	}
}
