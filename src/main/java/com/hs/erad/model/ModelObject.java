package com.hs.erad.model;

/**
 * An object built from a server table row; Builder registers it in the Registry under its ID.
 */
public interface ModelObject {
	public String getID();
}
