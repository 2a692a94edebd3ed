package com.dalmelia.zmgm.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The time labels that the feed lists show under each post. */
public class DateUtilsTest {

	@Test
	public void labelsRecentTimesByElapsedMinutesAndHours() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtils.getFormatTimestamp(now - 30 * 1000L));
		assertEquals("5分钟前", DateUtils.getFormatTimestamp(now - 5 * 60 * 1000L));
		assertEquals("2小时前", DateUtils.getFormatTimestamp(now - 150 * 60 * 1000L));
	}

	@Test
	public void anOlderDayWithTheSameOrANearbyDayOfTheMonthReadsAsTheDate() {
		Calendar then = Calendar.getInstance();
		then.add(Calendar.YEAR, -1);
		assertEquals(DateUtils.outFormat.format(then.getTime()), DateUtils.getFormatTimestamp(then.getTimeInMillis()));
		then.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(DateUtils.outFormat.format(then.getTime()), DateUtils.getFormatTimestamp(then.getTimeInMillis()));
	}

	@Test
	public void unparseableDateReadsAsUnknown() {
		assertEquals("未知时间", DateUtils.handleDate("not a date"));
	}
}
