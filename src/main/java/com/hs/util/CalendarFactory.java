package com.hs.util;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Makes the Gregorian calendars of the application, all in one locale that changeLocale sets.
 */
public class CalendarFactory {

	private static Locale locale = Locale.getDefault();

	public static GregorianCalendar getGregorianCalendarInstance() {
		return getGregorianCalendarInstance(locale);
	}

	public static GregorianCalendar getGregorianCalendarInstance(Locale locale) {
		return new GregorianCalendar(locale);
	}

	public static void changeLocale(Locale newLocale) {
		locale = newLocale;
	}
}
