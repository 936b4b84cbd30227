package com.hs.swingx.event;

import javax.swing.event.ChangeEvent;

/**
 * Sent when a month picker shows another month; the month is 0-based, as in Calendar.
 */
public class MonthChangeEvent extends ChangeEvent {

	private int year;
	private int month;

	public MonthChangeEvent(Object source, int year, int month) {
		super(source);
		this.year = year;
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}
}
