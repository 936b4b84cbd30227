/*
 * Orders facilities by ascending position, which FacilityBuilder assigns in build order.
 */
package com.hs.erad.model;

import java.util.Comparator;

public class FacilityComparator implements Comparator {

	public int compare(Object oA, Object oB) {
		Facility mA = (Facility) oA;
		Facility mB = (Facility) oB;
		return mA.getPosition() - mB.getPosition();
	}
}
