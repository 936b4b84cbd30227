package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

//listener for drag events from the list
public class ListDragSource
    implements DragSourceListener, DragGestureListener {

    DragSource source;
    DragGestureRecognizer recognizer;
    ScheduleGrid sourceGrid;
    JOrderList sourceList;
    OrderTransferable transferable;

    public ListDragSource(JOrderList list, ScheduleGrid grid, int actions) {
        sourceList = list; //list
        sourceGrid = grid; //grid the drag happens over
        source = new DragSource();
        // Drag gestures are recognized on the list, limited to the given actions.
        recognizer = source.createDefaultDragGestureRecognizer(
        sourceList,actions,this);
    }

    // DragGestureListener interface method
    public void dragGestureRecognized(DragGestureEvent dge) {

        //get the Current order using method in list
        Order current = sourceList.getCurrentOrder();
        // Without a selected order no drag starts.
        if (current == null){
            return;
        }

        // The transferable is kept in a field so dragDropEnd reads back the same order.
        transferable = new OrderTransferable(current);
        source.startDrag(dge, DragSource.DefaultMoveDrop, transferable,this);
    }

    //method called when the drag ends
    public void dragDropEnd(DragSourceDropEvent dsde){

        try {
            // The grid's drop target has already handed the order to the controller, so a move
            // that a target completed only takes the order off the list.
            Order order = (Order)transferable.getTransferData(OrderDataFlavor.getDataFlavor());

            if (dsde.getDropSuccess()) {
                sourceList.removeOrder(order, false);
            }
        } catch (UnsupportedFlavorException  e){
            // On failure the message is printed and the order stays in the list.
            System.out.println("importData: unsupported data flavor");
        }
    }

    // DragSourceListener interface methods
    public void dragEnter(DragSourceDragEvent dge) {
    }

    public void dragExit(DragSourceEvent dge) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

}
