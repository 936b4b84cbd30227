/*
 * A builder whose buildFromHash returns null and whose buildFromString only delegates to the base
 * class.
 */
package com.hs.erad.model;

import java.util.List;

public class FormatBuilder extends Builder {

	public ModelObject buildFromHash(List columns, List data) {
		return null;
	}

	public ModelObject buildFromString(List columns, String string) {
		return super.buildFromString(columns, string);
	}
}
