package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.Point;

/**
 * A component that orders are dragged from and dropped into: the grid or the pending list.
 */
public interface OrderContainer {
	public Order getCurrentOrder();
	public void removeOrder(Order order, boolean inside);
	public boolean addOrder(Order order, boolean inside);
	public boolean canImport(Point overPoint, Order order);
	public boolean canImportIntoItsef(Point overPoint, Order order);
	public void updateImportArea(boolean canImport, Order order);
}
