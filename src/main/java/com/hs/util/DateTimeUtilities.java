package com.hs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the scheduler, all in local time. The wire formats are yyyyMMdd for a date,
 * yyyyMMdd_HHmmss for a date-time and HHmm for a period in minutes. The human formats come from
 * the server in its own style (see setERadHumanDateFormat). Months are 0-based wherever a date is
 * given as year, month and day, as in Calendar.
 */
public class DateTimeUtilities {

	private static final String DATE_FORMAT = "yyyyMMdd";
	private static final String DATETIME_FORMAT = "yyyyMMdd_HHmmss";
	private static final long MINUTE = 60 * 1000;
	private static final long DAY = 24 * 60 * MINUTE;

	private static Locale locale = Locale.getDefault();
	private static String humanDateFormat = "MMM dd, yyyy";
	private static String humanTimeFormat = "HH:mm";

	/**
	 * A new formatter on each call, because the scheduler formats from several threads.
	 */
	private static SimpleDateFormat formatter(String pattern, Locale l) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, l);
		format.setLenient(false);
		return format;
	}

	private static Calendar calendar(long time) {
		Calendar c = CalendarFactory.getGregorianCalendarInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/**
	 * The start of the day of the given time.
	 */
	public static long extractDate(long time) {
		Calendar c = calendar(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static long addDays(long time, int days) {
		Calendar c = calendar(time);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTimeInMillis();
	}

	/**
	 * Whole days from the day of second to the day of first; rounding keeps a daylight saving
	 * day from counting short.
	 */
	public static int differenceInDay(long first, long second) {
		return (int) Math.round((double) (extractDate(first) - extractDate(second)) / DAY);
	}

	/**
	 * Minutes since the start of the time's day.
	 */
	public static long minutes(long time) {
		Calendar c = calendar(time);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/**
	 * Whole minutes since the epoch.
	 */
	public static long minutesTotal(long time) {
		return time / MINUTE;
	}

	/**
	 * Today at the given minute of the day.
	 */
	public static long setTimeInMinutes(int minutes) {
		return extractDate(System.currentTimeMillis()) + minutes * MINUTE;
	}

	public static int getDay(long time) {
		return calendar(time).get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonth(long time) {
		return calendar(time).get(Calendar.MONTH);
	}

	public static int getYear(long time) {
		return calendar(time).get(Calendar.YEAR);
	}

	private static long toTime(int year, int month, int day) {
		Calendar c = CalendarFactory.getGregorianCalendarInstance();
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	public static String formatDate(long time) {
		return formatter(DATE_FORMAT, Locale.US).format(new Date(time));
	}

	public static String formatDate(int year, int month, int day) {
		return formatDate(toTime(year, month, day));
	}

	public static String formatDateTime(long time) {
		return formatter(DATETIME_FORMAT, Locale.US).format(new Date(time));
	}

	/**
	 * A date in the yyyyMMdd form; anything else throws ParseException.
	 */
	public static Date parseDate(String date) throws ParseException {
		return formatter(DATE_FORMAT, Locale.US).parse(date);
	}

	/**
	 * A date-time in the yyyyMMdd_HHmmss form; anything else throws ParseException.
	 */
	public static Date parseDateTime(String dateTime) throws ParseException {
		return formatter(DATETIME_FORMAT, Locale.US).parse(dateTime);
	}

	/**
	 * A period as HHmm, so "0030" is 30 minutes and "1730" is 1050; anything else gives -1.
	 */
	public static int parsePeriod(String period) {
		if (period == null || !period.matches("\\d{4}"))
			return -1;
		int hours = Integer.parseInt(period.substring(0, 2));
		int minutes = Integer.parseInt(period.substring(2));
		if (hours > 24 || minutes > 59)
			return -1;
		return hours * 60 + minutes;
	}

	public static String formatHumanReadableDate(int year, int month, int day) {
		return formatHumanReadableDate(toTime(year, month, day));
	}

	public static String formatHumanReadableDate(long time) {
		return formatter(humanDateFormat, locale).format(new Date(time));
	}

	public static String formatHumanReadableDateTime(long time) {
		return formatHumanReadableDate(time) + " " + formatHumanReadableTime(time);
	}

	public static String formatHumanReadableTime(long time) {
		return formatter(humanTimeFormat, locale).format(new Date(time));
	}

	/**
	 * The time given as milliseconds since the start of a day.
	 */
	public static String formatHumanReadableTime(int timeOfDay) {
		return formatHumanReadableTime(setTimeInMinutes((int) (timeOfDay / MINUTE)));
	}

	/**
	 * The server's date format, such as "mmm dd, yyyy": yyyy is the year, mmmm the month's name,
	 * mmm its short name, mm its number and dd the day.
	 */
	public static void setERadHumanDateFormat(String format) {
		humanDateFormat = format.replaceAll("m", "M");
	}

	/**
	 * The server's time format, such as "hh:mm am/pm": hh is the hour, on a 12-hour clock when
	 * am/pm is given and on a 24-hour clock otherwise, mm the minutes and ss the seconds. An empty
	 * format gives HH:mm.
	 */
	public static void setERadHumanTimeFormat(String format) {
		if (format == null || format.trim().length() == 0) {
			humanTimeFormat = "HH:mm";
		} else if (format.toLowerCase().indexOf("am/pm") != -1) {
			humanTimeFormat = format.replaceAll("(?i)am/pm", "a");
		} else {
			humanTimeFormat = format.replaceAll("hh", "HH");
		}
	}

	public static void setLocale(Locale newLocale) {
		locale = newLocale;
	}
}
