package com.weltefen.utils.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date texts for posts, comments and messages.
 */
public class CalendarUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * A "time ago" text for a time in milliseconds: "刚刚" under a minute, "N分钟前" under an
	 * hour, "N小时前" under a day, "昨天 HH:mm" for yesterday, "N天前" under a week, then
	 * "MM-dd HH:mm" in this year and "yyyy-MM-dd" before it. A future time counts as now.
	 */
	public static String getStandardDate(long millis) {
		long now = System.currentTimeMillis();
		// A future time gives a negative diff and so falls under "刚刚".
		long diff = now - millis;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			// Integer division rounds down: 119 seconds gives "1分钟前".
			return diff / MINUTE + "分钟前";
		}
		// Under 24 hours the hours text wins even across midnight, so "昨天" appears only from 24
		// hours on.
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		// Calendar carries across month and year ends, so on 1 January this finds 31 December of
		// the previous year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + format("HH:mm", millis);
		}
		// Whole 24-hour blocks: 2.9 days gives "2天前".
		if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		// Compared with the current year, so any older item from this year shows month and day.
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", millis);
		}
		return format("yyyy-MM-dd", millis);
	}

	/**
	 * The parts of a date as texts: "year" ("2015"), "month" ("3月"), "day", "hour" and
	 * "minute" (two digits each).
	 */
	public Map<String, Object> date2Calendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("year", String.valueOf(c.get(Calendar.YEAR)));
		// Calendar months start at 0, so March (2) becomes "3月".
		map.put("month", (c.get(Calendar.MONTH) + 1) + "月");
		map.put("day", twoDigits(c.get(Calendar.DAY_OF_MONTH)));
		map.put("hour", twoDigits(c.get(Calendar.HOUR_OF_DAY)));
		map.put("minute", twoDigits(c.get(Calendar.MINUTE)));
		return map;
	}

	private static String twoDigits(int n) {
		// Only pads single digits; meant for day, hour and minute values.
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	private static String format(String pattern, long millis) {
		// A new SimpleDateFormat on every call; the class is not thread-safe, so a shared one
		// would need locking.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
