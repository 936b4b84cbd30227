package com.hs.swingx.event;

import java.awt.event.ActionEvent;

/**
 * An ActionEvent that also carries a free-text reason and a flag telling listeners whether
 * anything was actually changed.
 */
public class RescheduleEvent extends ActionEvent {
	private String reason;
	private boolean changed;
	
	
	/**
	 * Constructs a RescheduleEvent
	 * @param source The Object that fired the event
	 * @param id An id for the type of event
	 * @param command A place for case specific info
	 * @param reason A place for entering the reason
	 * @param changed Indicates if any changes were made
	 */
	public RescheduleEvent(Object source, int id, String command, String reason, boolean changed) {
		super(source, id, command);
		this.changed = changed;
		this.reason = reason;
	}

	public boolean isChanged() {
		return changed;
	}
	
	public String getReason() {
		return reason;
	}
}
