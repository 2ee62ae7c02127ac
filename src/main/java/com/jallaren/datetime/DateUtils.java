package com.jallaren.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Compact times are "yyyyMMddHHmm" strings, which compare in time order as plain strings.
 */
public class DateUtils {
	private static final String COMPACT = "yyyyMMddHHmm";

	public static String formatCompactTime(Calendar calendar) {
		// Locale.US keeps the digits ASCII on any device locale, and the zone follows the calendar
		// so the string shows the calendar's local time.
		SimpleDateFormat format = new SimpleDateFormat(COMPACT, Locale.US);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	public static String getCurrentCompactTime() {
		return formatCompactTime(Calendar.getInstance());
	}

	/**
	 * Milliseconds of a compact time, or 0 for an empty or malformed one.
	 */
	public static long parseCompactTime(String compactTime) {
		// Only strings of exactly 12 characters are parsed; a 10-character "yyyyMMddHH" string
		// returns 0.
		if (compactTime == null || compactTime.length() != COMPACT.length()) {
			return 0;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(COMPACT, Locale.US);
			// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
			// them into the next year.
			format.setLenient(false);
			return format.parse(compactTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
