/*
 * Checked exception that keeps the time it was raised, or a given time, with its message or cause;
 * the given date is copied.
 */
package com.hs.erad.model;

import java.util.Date;

public class ERadException extends Exception {
	private Date date;

	public ERadException(Date date, String message) {
		super(message);
		this.date = new Date(date.getTime());
	}

	public ERadException(Date date, Throwable error) {
		super(error);
		this.date = new Date(date.getTime());
	}

	public ERadException(String message) {
		this(new Date(), message);
	}

	public ERadException(Throwable error) {
		this(new Date(), error);
	}

	public Date getDate() {
		return date;
	}
}
