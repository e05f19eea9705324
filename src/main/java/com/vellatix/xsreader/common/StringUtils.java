/*
 * Static string helpers used by the screens. The main one turns a saved timestamp into a short
 * relative label, choosing by calendar days crossed first and by elapsed time within the same day.
 */
package com.vellatix.xsreader.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * String helpers of the screens.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Does the name end with one of the endings?
	 */
	public static boolean checkEndsWithInStringArray(String name, String[] endings) {
		for (String ending : endings) {
			// endsWith is case-sensitive, and the first matching ending returns true.
			if (name.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 以友好的方式显示时间：saved "yyyy-MM-dd HH:mm:ss" as just now, minutes, hours, yesterday,
	 * days ago, else the date.
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (ParseException | NullPointerException e) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		// diff is the elapsed time in milliseconds, while days counts midnights crossed. Dividing
		// by 86,400,000 ms and rounding still gives one for a daylight-saving day of 23 or 25
		// hours.
		long diff = now.getTimeInMillis() - then.getTimeInMillis();
		int days = Math.round((startOfDay(now) - startOfDay(then)) / 86400000f);
		// On the same day the label is whole hours, else whole minutes, else just now. For
		// example, 2 h 59 min ago gives 2 hours.
		if (days == 0) {
			long hours = diff / 3600000L;
			if (hours > 0) {
				return hours + "小时前";
			}
			long minutes = diff / 60000L;
			return minutes > 0 ? minutes + "分钟前" : "刚刚";
		}
		if (days == 1) {
			return "昨天";
		}
		// Days 2 to 10 show a count. A future time gives negative days and falls through to the
		// plain date.
		if (days > 1 && days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	private static long startOfDay(Calendar cal) {
		Calendar day = (Calendar) cal.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}
}
