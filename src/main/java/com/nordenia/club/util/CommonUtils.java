package com.nordenia.club.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Static helpers for dates, strings and error text. Dates are formatted and parsed in the default
 * time zone with ASCII digits, since the text is stored and compared as strings.
 */
public class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * The whole stack trace as text, for the log and the error report. null gives "".
	 */
	public static String formatExceptionInfo(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Formats the date with the pattern, e.g. "yyyy-MM-dd". A null date gives "".
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Same as formatDate(Date, String), for the calendar's time. The calendar is not changed.
	 */
	public static String formatDate(Calendar calendar, String pattern) {
		if (calendar == null) {
			return "";
		}
		return formatDate(calendar.getTime(), pattern);
	}

	/**
	 * Parses leniently, so "2024-8-5" is read with "yyyy-MM-dd". null or unparsable text throws.
	 */
	public static Date parseDate(String source, String pattern) throws ParseException {
		if (source == null) {
			throw new ParseException("null date", 0);
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(source);
	}

	/**
	 * A new calendar at the parsed date, for callers that go on to change it.
	 */
	public static GregorianCalendar parseGregorianCalendar(String source, String pattern)
			throws ParseException {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(parseDate(source, pattern));
		return calendar;
	}

	/**
	 * true for null, "" or blanks only.
	 */
	public static boolean isEmptyStr(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Signed count of calendar days from c2 to c1 (c1 - c2), whatever the time of day: tomorrow
	 * 00:00 against today 15:00 gives 1. Neither calendar is changed.
	 */
	public static int getdiffer(Calendar c1, Calendar c2) {
		Calendar d1 = startOfDay(c1);
		Calendar d2 = startOfDay(c2);
		// Rounding absorbs the hour that a daylight-saving change adds or takes away.
		return (int) Math.round((d1.getTimeInMillis() - d2.getTimeInMillis()) / 86400000.0);
	}

	/**
	 * Monday of the date's week, at 00:00. Weeks run Monday to Sunday, as the app's grids do.
	 */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = startOfDay(date);
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 ... Sunday 6
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTime();
	}

	/**
	 * Sunday of the date's week, at 23:59:59.999.
	 */
	public static Date getLastDayOfWeek(Date date) {
		Calendar c = startOfDay(getFirstDayOfWeek(date));
		c.add(Calendar.DAY_OF_MONTH, 6);
		return endOfDay(c);
	}

	public static Date getFirstDayOfMonth(Date date) {
		Calendar c = startOfDay(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	public static Date getLastDayOfMonth(Date date) {
		Calendar c = startOfDay(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return endOfDay(c);
	}

	public static Date getFirstDayOfYear(Date date) {
		Calendar c = startOfDay(date);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	public static Date getLastDayOfYear(Date date) {
		Calendar c = startOfDay(date);
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DAY_OF_MONTH, 31);
		return endOfDay(c);
	}

	/**
	 * Reads the password that old versions kept in the preferences. No scheme of theirs is
	 * known, so the text is returned as it is; null gives "".
	 */
	public static String simpleDecrypt(String str) {
		return str == null ? "" : str;
	}

	private static Calendar startOfDay(Calendar source) {
		return startOfDay(source.getTime());
	}

	private static Calendar startOfDay(Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Date endOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}
}
