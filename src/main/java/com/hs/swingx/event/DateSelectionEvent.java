package com.hs.swingx.event;

import java.util.EventObject;

/**
 * The day picked in a calendar; the month is 0-based, as in Calendar.
 */
public class DateSelectionEvent extends EventObject {

	private int year;
	private int month;
	private int day;

	public DateSelectionEvent(Object source, int year, int month, int day) {
		super(source);
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
