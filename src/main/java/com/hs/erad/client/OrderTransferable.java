/*
 * Wraps a single Order for drag-and-drop under one flavor from OrderDataFlavor and hands back that
 * same Order object when asked.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class OrderTransferable implements Transferable {
	private Order order;
	/**
	 * This shared static array is returned as is from getTransferDataFlavors.
	 */
	private static DataFlavor[] flavors = {OrderDataFlavor.getDataFlavor()};
	private static DataFlavor supportedFlavor = OrderDataFlavor.getDataFlavor();
	
	OrderTransferable(Order order) {
		this.order = order;
	}

	/**
	 * A null flavor is unsupported, so it also ends in UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return order;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor == null){
			return false;
		}
		return flavor.equals(supportedFlavor);
	}
	
}
