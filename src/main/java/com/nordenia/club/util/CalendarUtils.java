package com.nordenia.club.util;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Locale;

/**
 * Solar (Gregorian) to lunar (农历) dates and back, computed by the platform's ICU Chinese calendar.
 */
public class CalendarUtils {

	/** ICU's Chinese extended year 1 is 2637 BC, so this gives the lunar year in common numbering. */
	private static final int EXTENDED_YEAR_OFFSET = 2637;

	private CalendarUtils() {
	}

	/**
	 * 公历转农历。month is 1-12. Returns the lunar date as "yyyy-MM-dd" (month 1-12, day 1-30), so
	 * callers can split it on "-". A leap month gives the number of the month it repeats.
	 */
	public static String sCalendarSolarToLundar(int year, int month, int day) {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		android.icu.util.GregorianCalendar solar = new android.icu.util.GregorianCalendar(utc);
		solar.clear();
		solar.set(year, month - 1, day, 12, 0, 0);
		ChineseCalendar lunar = new ChineseCalendar(utc);
		lunar.setTimeInMillis(solar.getTimeInMillis());
		int lunarYear = lunar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
		int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
		int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		return String.format(Locale.US, "%04d-%02d-%02d", lunarYear, lunarMonth, lunarDay);
	}

	/**
	 * 农历转公历。month is 1-12 and not a leap month; a day past the month's end rolls over into
	 * the next month. Returns the solar date as "yyyy-MM-dd".
	 */
	public static String sCalendarLundarToSolar(int year, int month, int day) {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		ChineseCalendar lunar = new ChineseCalendar(utc);
		lunar.clear();
		lunar.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
		lunar.set(ChineseCalendar.MONTH, month - 1);
		lunar.set(ChineseCalendar.DAY_OF_MONTH, day);
		lunar.set(ChineseCalendar.HOUR_OF_DAY, 12);
		android.icu.util.GregorianCalendar solar = new android.icu.util.GregorianCalendar(utc);
		solar.setTimeInMillis(lunar.getTimeInMillis());
		return String.format(Locale.US, "%04d-%02d-%02d", solar.get(android.icu.util.Calendar.YEAR),
				solar.get(android.icu.util.Calendar.MONTH) + 1, solar.get(android.icu.util.Calendar.DAY_OF_MONTH));
	}
}
