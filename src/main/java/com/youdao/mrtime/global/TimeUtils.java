package com.youdao.mrtime.global;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time formats and the starts of the recent windows. A window of n days starts at midnight n-1
 * days ago, so it holds today.
 */
public class TimeUtils {

	public static long recentWeek() {
		return daysAgo(6);
	}

	public static long recentMonth() {
		return daysAgo(29);
	}

	public static long recentYear() {
		return daysAgo(365);
	}

	private static long daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, -days);
		return cal.getTimeInMillis();
	}

	public static String ymrhm(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String hm(long time) {
		return format("HH:mm", time);
	}

	public static String mdy(long time) {
		return format("MM/dd/yyyy", time);
	}

	/**
	 * Same form as Event.durationText: 3,723,000 ms gives "01:02:03".
	 */
	public static String formatDuration(long duration) {
		long s = duration / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
