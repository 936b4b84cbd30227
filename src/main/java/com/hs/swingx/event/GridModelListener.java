package com.hs.swingx.event;

import java.util.EventListener;

/**
 * Told when a GridModel changes.
 */
public interface GridModelListener extends EventListener {
	public void gridModelChanged(GridModelEvent e);
}
