package com.hs.swingx.grid;

import com.hs.swingx.event.GridModelEvent;
import com.hs.swingx.event.GridModelListener;

import javax.swing.event.EventListenerList;

public abstract class AbstractGridModel implements GridModel {
	
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Adds a GridModel listener.
	 * @param listener The listener to add
	 */
	public void addGridModelListener(GridModelListener listener) {
		listenerList.add(GridModelListener.class, listener);
	}
	
	/**
	 * Removes a GridModel listener.
	 * @param listener The listener to remove
	 */
	public void removeGridModelListener(GridModelListener listener) {
		listenerList.remove(GridModelListener.class, listener);
	}

	/**
	 * Notifies all listeners that have registered interest for notification on this type of event.
	 * @param e The GridModelEvent to notify listeners about 
	 */
	public void fireGridChanged(GridModelEvent e) {
		// The returned array is replaced, not edited, when a listener is added or removed, so
		// listeners changing registration during dispatch don't disturb this loop.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == GridModelListener.class) {
				((GridModelListener) listeners[i + 1]).gridModelChanged(e);
			}
		}
	}
}
