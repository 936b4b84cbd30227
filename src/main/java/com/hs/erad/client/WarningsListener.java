/*
 * Receives lists of warnings or errors, or a single error text.
 */
package com.hs.erad.client;

import java.util.List;

public interface WarningsListener {
	public void warn(List warnings);
	public void error(List errors);
	public void error(String exception);
}
