package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

/**
 * Creating this registers a DropTarget on the grid. The controller decides whether a drop is
 * accepted when the drag enters and when the drop action changes.
 */
public class GridDropTarget implements DropTargetListener {
    DropTarget target;
    ScheduleGrid targetGrid;
    /** 
     * @param grid
     */
    public GridDropTarget(ScheduleGrid grid) {
        targetGrid=grid;
        target = new DropTarget(targetGrid, this);
    }

    /**
     * @param dtde
     * @return whether the grid's controller accepts the dragged order at the drag location
     */
    private boolean isDropAcceptable(DropTargetDragEvent dtde) { 
        Point p=dtde.getLocation();
        DropTargetContext dtc=dtde.getDropTargetContext();
        ScheduleGrid grid=(ScheduleGrid)dtc.getComponent();
 
        try {
            Order order=(Order)dtde.getTransferable().getTransferData(OrderDataFlavor.getDataFlavor());
            if(order==null) return false;
            return grid.getController().isDropAcceptable(order, p);
        } catch (UnsupportedFlavorException e) {
            Registry.registerException(e);
            return false;
        } catch (IOException e) {
            Registry.registerException(e);
            return false;
        } 
    }

    public void dragEnter(DropTargetDragEvent dtde)
	{
       	// Acceptance is decided here and on action changes only. dragOver does nothing, so it is
       	// not rechecked while the pointer moves inside the grid.
       	if ( isDropAcceptable(dtde) ) {
       		dtde.acceptDrag(dtde.getDropAction());
		} else {
			dtde.rejectDrag();
		}
	}
   
    public void dragExit(DropTargetEvent dte) {        
    }
    public void dragOver(DropTargetDragEvent dtde) {
    }
    public void drop(DropTargetDropEvent dtde) {
        try {
            // The drop is accepted before its data is read and completed once the controller has
            // it, so the drag source learns whether it succeeded.
            dtde.acceptDrop(dtde.getDropAction());
            Order order=(Order)dtde.getTransferable().getTransferData(OrderDataFlavor.getDataFlavor());
            // The drop point is relative to the grid component. If reading the transfer fails, the
            // exception is registered, the drop fails and nothing reaches the controller.
            Point pt=dtde.getLocation();
            DropTargetContext dtc=dtde.getDropTargetContext();
            ScheduleGrid grid=(ScheduleGrid)dtc.getComponent();
            grid.getController().doDrop(order, pt);
            dtde.dropComplete(true);
        } catch (UnsupportedFlavorException e) {
            Registry.registerException(e);
            dtde.dropComplete(false);
        } catch (IOException e) {
            Registry.registerException(e);
            dtde.dropComplete(false);
        } 
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        // Changing the drop action, for example with modifier keys, repeats the same acceptance
        // check as entering.
        if ( isDropAcceptable(dtde) ) {
            dtde.acceptDrag(dtde.getDropAction());
	    } else {
            dtde.rejectDrag();
	    }
    }

}
