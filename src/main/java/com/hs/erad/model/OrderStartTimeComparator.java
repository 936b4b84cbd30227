/*
 * Sorts orders by scheduled start time, earliest first, comparing instead of subtracting so long
 * times are never narrowed to int; unset starts of -1 sort first.
 */
package com.hs.erad.model;

import java.util.Comparator;

public class OrderStartTimeComparator implements Comparator {

    public int compare(Object oA, Object oB) {
        Order orderA = (Order) oA;
        Order orderB = (Order) oB;

        if (orderA.getScheduledStartTime() > orderB.getScheduledStartTime())
            return 1;
        else if (orderA.getScheduledStartTime() < orderB.getScheduledStartTime())
            return -1;
        else
        	return 0;

    } // compare
} // OrderStartTimeComparator
