/*
 * Converts epoch milliseconds to a day of month or formatted text in the fixed Asia/Shanghai zone.
 * Each call builds a fresh Calendar or formatter, and any failure becomes -1 or an empty string.
 */
package net.alnetro.linkus.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
	private static TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

	/**
	 * For example, time 0 is 1970-01-01 08:00 in this zone, so it returns 1.
	 */
	public static int getDayOfMonth(long time) {
		int day;
		try {
			Calendar calendar = Calendar.getInstance(timeZone);
			calendar.setTime(new Date(time));
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			day = -1;
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * For example, time 0 gives 1970-01-01 08:00:00 because the zone is eight hours ahead of UTC.
	 */
	public static String formatDateTime(long time) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		dateFormat.setTimeZone(timeZone);
		String strDate = "";
		try {
			strDate = dateFormat.format(new Date(time));
		} catch (Exception e) {
			strDate = "";
			e.printStackTrace();
		}
		return strDate;
	}
	
	public static String formatTime(long time){
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		dateFormat.setTimeZone(timeZone);
		String strTime = "";
		try {
			strTime = dateFormat.format(new Date(time));
		} catch (Exception e) {
			strTime = "";
			e.printStackTrace();
		}
		return strTime;
	}

	/**
	 * Unlike the other methods, this one sets no time zone, so the date follows the device's
	 * default zone.
	 */
	public static String formatDate(long time){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String strTime = "";
		try {
			strTime = dateFormat.format(new Date(time));
		} catch (Exception e) {
			strTime = "";
			e.printStackTrace();
		}
		return strTime;
	}
}
