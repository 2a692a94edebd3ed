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
		return date == null ? "未知时间" : getFormatTimestamp(date.getTime());
	}

	/**
	 * 时间戳转化（刚刚，X分钟前，X小时前，昨天几点，前天几点，否则几月几日几点）
	 */
	public static String getFormatTimestamp(long startTimestamp) {
		// Elapsed time is truncated to whole seconds; a future timestamp gives a negative value
		// and reads as "刚刚".
		long duration = (System.currentTimeMillis() - startTimestamp) / 1000;
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(startTimestamp);
		Calendar nowDate = Calendar.getInstance();
		// Under 360 elapsed minutes the result is whole hours, e.g. 150 minutes gives "2小时前".
		// After that only the day of the month is compared with today's, so month and year are
		// ignored.
		return duration < 60 ? "刚刚" : duration / 60 < 60 ? String.format(
				"%s分钟前", (duration / 60)) : duration / 60 < 360 ? String
				.format("%s小时前", (duration / 3600))
				: startDate.get(Calendar.DAY_OF_MONTH) == nowDate
						.get(Calendar.DAY_OF_MONTH) ? String.format("%s小时前",
						(duration / 3600))
						: startDate.get(Calendar.DAY_OF_MONTH) == nowDate
								.get(Calendar.DAY_OF_MONTH) - 1 ? String
								.format("昨天%s",
										outSimpleFormat
												.format(startTimestamp))
								: startDate.get(Calendar.DAY_OF_MONTH) == nowDate
										.get(Calendar.DAY_OF_MONTH) - 2 ?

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

	public static Date parseFormatDate(String date, DateFormat parseFormat) {
		Date dateobj = null;
		DateFormat inFormat = parseFormat == null ? DateUtils.inFormat
				: parseFormat;

		try {
			// On a parse failure the trace is printed and null is returned, which handleDate shows
			// as "未知时间".
			dateobj = inFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateobj;
	}
}
