/*
 * Exposes a body part's identifier and display name.
 */
package com.hs.erad.model;

public interface BodyPartInterface {

	public String getBodypartName();
	public String getBodypartID();
}
