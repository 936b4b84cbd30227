/*
 * List model helpers that append a collection's orders in iteration order, or clear the list first
 * so it holds exactly that collection.
 */
package com.hs.erad.client;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;

public class OrdersListModel extends DefaultListModel {
	void addOrders(Collection c) {
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			addElement(iter.next());
		}
	}
	
	void setOrders(Collection c) {
		clear();
		addOrders(c);
	}
}
