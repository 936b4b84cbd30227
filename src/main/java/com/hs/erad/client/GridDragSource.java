package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Starts a move drag of the grid's current order. The grid's drop target hands the dropped order to
 * the grid's controller.
 */
public class GridDragSource implements DragSourceListener, DragGestureListener{
    DragSource source;
    DragGestureRecognizer recognizer;
    ScheduleGrid sourceGrid; 
    OrderTransferable transferable;
    
    /** 
     * @param grid
     * @param actions
     */
    public GridDragSource(ScheduleGrid grid,int actions) {
        //We save the grid for ulterior usage
        sourceGrid=grid;
        source = new DragSource();
        recognizer = source.createDefaultDragGestureRecognizer(sourceGrid, actions, this);
    }
    public void dragGestureRecognized(DragGestureEvent dge) {
        //get the selected order from the grid and create a transferable placing the selected order on it
        Order order=sourceGrid.getCurrentOrder();
        // With no current order, no drag starts and transferable keeps its previous value.
        if(order==null) return;
        transferable=new OrderTransferable(order);
        source.startDrag(dge,DragSource.DefaultMoveDrop, transferable, this);
    }
    /**
     * Runs for every finished drag. The grid's drop target has already handed the order to the
     * controller in grid coordinates, so nothing is left to do here.
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }
    public void dragEnter(DragSourceDragEvent dge) {

    }
    public void dragExit(DragSourceEvent dge) {

    }
    public void dragOver(DragSourceDragEvent dge) {

    }
    public void dropActionChanged(DragSourceDragEvent dge) {

    }
}
