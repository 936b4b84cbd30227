/*
 * Drag-and-drop handler that moves Orders between OrderContainer components. createTransferable
 * records the dragged container and its current order in fields. canImport asks the container
 * under the pointer whether that order fits at the mouse position, using a separate check for
 * drops back into the source. importData adds the order and records the target. exportDone then
 * removes the order from the source and clears the fields. The whole exchange runs on the recorded
 * order rather than on data read back from the Transferable.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class OrderTransferHandler extends TransferHandler {
	DataFlavor orderFlavor = OrderDataFlavor.getDataFlavor();
	OrderContainer source;
	// the container that imported the order, set by importData
	OrderContainer target;
	boolean shouldRemove;
	Order transferringOrder;
	
	protected Transferable createTransferable(JComponent c) {
		source = (OrderContainer)c;
		shouldRemove = true;
		transferringOrder = source.getCurrentOrder();
		return new OrderTransferable(transferringOrder);
	}

	public int getSourceActions(JComponent c) {
		// Only moves are offered, so the move branch of exportDone is the one that removes orders.
		return TransferHandler.MOVE;
	}

	protected void exportDone(JComponent c, Transferable data, int action) {
		// c is always the source, so the container that imported the order tells an internal move.
		if ((shouldRemove == true) && (action == TransferHandler.MOVE)) {
			source.removeOrder(transferringOrder, source == target);
		}
		// Clearing both fields means the next drag starts with no leftover source or target.
		source = null;
		target = null;
	}
	
	public boolean canImport(JComponent c, DataFlavor[] flavors) { 
		OrderContainer cont = (OrderContainer)c;
		for (int i = 0; i < flavors.length; i++) {
			if (orderFlavor.equals(flavors[i])) {
				// The container updates its import area on every drag check, told whether the
				// order comes from another container.
				cont.updateImportArea(source != cont, transferringOrder);
				if (source != cont) {
					return cont.canImport(c.getMousePosition(), transferringOrder);
				} else {
					return cont.canImportIntoItsef(c.getMousePosition(), transferringOrder);
				}
			}
		}
		return false;
	}

	public boolean importData(JComponent c, Transferable t) {
		if (canImport(c, t.getTransferDataFlavors())) {
			OrderContainer container = (OrderContainer)c;
			target = container;
			if (source == container) {
				// The true flag tells the container the order is being moved within itself.
				return container.addOrder(transferringOrder, true);
			} else {
				return container.addOrder(transferringOrder, false);
			}
		}
		return false;
	}
}
