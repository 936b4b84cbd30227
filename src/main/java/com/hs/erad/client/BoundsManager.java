package com.hs.erad.client;

/**
 * Works out where an order shape lies in the grid.
 */
public interface BoundsManager {
	public void calculateBounds(OrderShape shape);
}
