/*
 * A change event that also carries the new locale, which listeners read through getLocale.
 */
package com.hs.swingx.event;

import java.util.Locale;

import javax.swing.event.ChangeEvent;

/**
 * Sent when a calendar's locale changes.
 */
public class LocaleChangeEvent extends ChangeEvent {

	private Locale locale;

	public LocaleChangeEvent(Object source, Locale locale) {
		super(source);
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
