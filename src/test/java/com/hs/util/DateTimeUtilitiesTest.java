/*
 * Checks DateTimeUtilities against one local time, 31 January 2026 17:05:09. It covers the round
 * trips of the yyyyMMdd and yyyyMMdd_HHmmss wire formats, day arithmetic, HHmm period parsing and
 * the human-readable output of settable patterns.
 */
package com.hs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DateTimeUtilitiesTest {

	/**
	 * GregorianCalendar months are zero-based, so 0 is January, and the time is built in the JVM's
	 * default zone.
	 */
	private final long time = new GregorianCalendar(2026, 0, 31, 17, 5, 9).getTimeInMillis();

	/**
	 * The format setters change static state, so the patterns are put back after every test,
	 * keeping the tests independent of run order.
	 */
	@AfterEach
	void restoreFormats() {
		DateTimeUtilities.setERadHumanDateFormat("mmm dd, yyyy");
		DateTimeUtilities.setERadHumanTimeFormat("");
	}

	@Test
	void wireFormatsRoundTripInLocalTime() throws ParseException {
		assertEquals("20260131", DateTimeUtilities.formatDate(time));
		assertEquals("20260131", DateTimeUtilities.formatDate(2026, 0, 31));
		assertEquals("20260131_170509", DateTimeUtilities.formatDateTime(time));
		assertEquals(time, DateTimeUtilities.parseDateTime("20260131_170509").getTime());
		assertEquals(DateTimeUtilities.extractDate(time), DateTimeUtilities.parseDate("20260131").getTime());
		assertThrows(ParseException.class, () -> DateTimeUtilities.parseDateTime("_"));
		// Both "_" and the null marker must be refused with a ParseException rather than parsed.
		assertThrows(ParseException.class, () -> DateTimeUtilities.parseDate("___NULL___"));
	}

	@Test
	void dayArithmetic() {
		long day = DateTimeUtilities.extractDate(time);
		// minutes counts from local midnight, 17 × 60 + 5 = 1025, while minutesTotal counts whole
		// minutes since the epoch, time / 60000.
		assertEquals(17 * 60 + 5, DateTimeUtilities.minutes(time));
		assertEquals(0, DateTimeUtilities.minutes(day));
		// One day after 31 January falls in month 1, February.
		assertEquals(1, DateTimeUtilities.getMonth(DateTimeUtilities.addDays(time, 1)));
		assertEquals(3, DateTimeUtilities.differenceInDay(DateTimeUtilities.addDays(time, 3), day));
		assertEquals(time / 60000, DateTimeUtilities.minutesTotal(time));
	}

	@Test
	void periodsAreHoursAndMinutes() {
		assertEquals(30, DateTimeUtilities.parsePeriod("0030"));
		// "1730" is 17 × 60 + 30 = 1050 minutes; a colon, the null marker or more than 59 minutes
		// ("0075") give -1.
		assertEquals(1050, DateTimeUtilities.parsePeriod("1730"));
		assertEquals(-1, DateTimeUtilities.parsePeriod("___NULL___"));
		assertEquals(-1, DateTimeUtilities.parsePeriod("17:30"));
		assertEquals(-1, DateTimeUtilities.parsePeriod("0075"));
	}

	@Test
	void humanFormatsFollowTheServersStyle() {
		DateTimeUtilities.setLocale(Locale.US);
		// Uses the patterns that restoreFormats sets.
		assertEquals("Jan 31, 2026 17:05", DateTimeUtilities.formatHumanReadableDateTime(time));
		DateTimeUtilities.setERadHumanDateFormat("dd mmmm yyyy");
		DateTimeUtilities.setERadHumanTimeFormat("hh:mm am/pm");
		assertEquals("31 January 2026", DateTimeUtilities.formatHumanReadableDate(2026, 0, 31));
		// The am/pm pattern turns 17:05 into 05:05 PM.
		assertEquals("05:05 PM", DateTimeUtilities.formatHumanReadableTime(time));
		assertEquals("09:30 AM", DateTimeUtilities.formatHumanReadableTime((9 * 60 + 30) * 60 * 1000));
		DateTimeUtilities.setERadHumanTimeFormat("hh.mm.ss");
		assertEquals("17.05.09", DateTimeUtilities.formatHumanReadableTime(time));
	}
}
