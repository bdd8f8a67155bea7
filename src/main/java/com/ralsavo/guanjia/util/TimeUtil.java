/*
 * Counts local calendar-day boundaries between two dates, not 24-hour spans: 23:30 and 00:30 the
 * next day differ by 1.
 */
package com.ralsavo.guanjia.util;

import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	// 两个日期相隔的天数（按本地日历日计算）
	public static int getIntervalDays(Date later, Date earlier) {
		return (int) (localDay(later) - localDay(earlier));
	}

	private static long localDay(Date date) {
		long t = date.getTime();
		return (t + TimeZone.getDefault().getOffset(t)) / (24 * 60 * 60 * 1000L);
	}
}
