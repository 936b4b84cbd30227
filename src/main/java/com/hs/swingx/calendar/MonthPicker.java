package com.hs.swingx.calendar;

/**
 * Shows one month and moves to others; months are 0-based, as in Calendar.
 */
public interface MonthPicker {
	public int getYear();
	public int getMonth();
	public String getMonthName(int month);
	public void roll(int months);
	public void setDisplayMonth(int year, int month);
}
