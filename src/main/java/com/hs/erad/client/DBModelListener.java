package com.hs.erad.client;

/**
 * Told when DBModel's orders or reference data change, and when the selected list changes.
 */
public interface DBModelListener {
	public void modelChanged();
	public void selectedListChanged();
}
