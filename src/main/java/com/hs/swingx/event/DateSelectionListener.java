package com.hs.swingx.event;

import java.util.EventListener;

/**
 * Told when a day is picked in a calendar.
 */
public interface DateSelectionListener extends EventListener {
	public void dateSelected(DateSelectionEvent e);
}
