/*
 * Orders OrderShape objects by their order's scheduled start time, ascending. On equal starts the
 * one ending later comes first, so the longer span sorts before the shorter.
 */
package com.hs.erad.model;

import com.hs.erad.client.OrderShape;

import java.util.Comparator;

public class ShapeOrderStartTimeComparator
    implements Comparator
{
    public int compare(Object objectA, Object objectB)
    {
    	// earliest start time first, later end time first on equal start
    	
    	OrderShape orderA = (OrderShape) objectA;
    	OrderShape orderB = (OrderShape) objectB;
    	
        if(orderA.getOrder().getScheduledStartTime()> orderB.getOrder().getScheduledStartTime())
            return 1;
        if(orderA.getOrder().getScheduledStartTime() < orderB.getOrder().getScheduledStartTime())
            return -1;
        // The end-time test is reversed: with both starting at 100 and ending at 150 and 200, A
        // ending at 150 returns 1, so the one ending at 200 comes first.
        if(orderA.getOrder().getScheduledEndTime() < orderB.getOrder().getScheduledEndTime())
            return 1;
        if(orderA.getOrder().getScheduledEndTime() > orderB.getOrder().getScheduledEndTime())
            return -1;


        return 0;
    }
}
