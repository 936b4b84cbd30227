package com.hs.swingx.calendar;

/**
 * Number of days covered by one selection.
 */
class SelectionMode {
	/**
	 * Stored exactly as given, with no range check.
	 */
	private int days;
	
	SelectionMode(int days){
		this.days = days;
	}
	
	public int getDays(){
		return this.days;
	}
}
