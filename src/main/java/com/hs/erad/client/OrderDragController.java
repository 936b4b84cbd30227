/*
 * Declares the contract for a controller that drives dragging, moving or resizing an order's
 * shape, along with constants its implementations share. Direction pairs a compass name with the
 * matching java.awt.Cursor type, DragState values tell whether a drag may start at a point, and
 * DragShapeSet holds the shapes and color drawn while dragging. The MODE strings name the kinds of
 * interaction.
 */
package com.hs.erad.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

public interface OrderDragController {

    /**
     * Each direction stores the java.awt.Cursor type passed here, so the value from getDirection
     * can be given directly to Cursor.getPredefinedCursor.
     */
    public static final Direction SW_DIRECTION =
            new Direction("SW",Cursor.SW_RESIZE_CURSOR);

    public static final Direction SE_DIRECTION =
            new Direction("SE",Cursor.SE_RESIZE_CURSOR);

    public static final Direction NW_DIRECTION =
            new Direction("NW",Cursor.NW_RESIZE_CURSOR);

    public static final Direction NE_DIRECTION =
            new Direction("NE",Cursor.NE_RESIZE_CURSOR);

    public static final Direction N_DIRECTION =
            new Direction("N",Cursor.N_RESIZE_CURSOR);

    public static final Direction S_DIRECTION =
            new Direction("S",Cursor.S_RESIZE_CURSOR);

    public static final Direction W_DIRECTION =
            new Direction("W",Cursor.W_RESIZE_CURSOR);

    public static final Direction E_DIRECTION =
            new Direction("E",Cursor.E_RESIZE_CURSOR);

    public static final Direction DEFAULT_DIRECTION =
            new Direction("DEFAULT",Cursor.DEFAULT_CURSOR);

    public static final Direction MOVE_DIRECTION =
            new Direction("MOVE",Cursor.MOVE_CURSOR);


    /**
     * DragState has no fields and a private constructor, so these three objects are its only
     * instances and are told apart by identity.
     */
    public static final DragState DRAG_ALLOWED = new DragState();
    public static final DragState DRAG_NOTALLOWED = new DragState();
    public static final DragState DRAG_NOTIMPLEMENTED = new DragState();

    public static final String MODE_MOVE = "move";
    public static final String MODE_DRAG = "drag";
    public static final String MODE_RESIZE = "resize";
    public static final String MODE_NONE = "none";


    /**
     * Any non-null result can only be one of the three DragState constants above.
     */
    DragState retrieveDragState(Point mousePoint);

    void attachGlassPane(Component c);

    void drawComponents(Graphics2D g2D,Rectangle componentShapeBounds,Rectangle movedBounds);

    public Rectangle getShapeBounds();

    public Rectangle getMovedBounds();

    public Component getSourceComponent();

    public static final class Direction {

        private String direction;
        private int index;

        /**
         * Private, so the ten constants in this interface are the only Direction objects.
         */
        private Direction(String s,int i){
            direction = s;
            index = i;
        }

        /**
         * Returns the cursor type, not a position; toString gives the compass name.
         */
        public int getDirection(){
            return index;
        }

        public String toString(){
            return direction;
        }
    }

    public class DragState{
        private DragState(){
        }
    }

    //holder of dragshape -- cursorshape -- and suggestshape -- shape following the cursor
    public class DragShapeSet {
        /**
         * No constructor fills these fields, so each stays null until its setter is called.
         */
        Shape cursorShape;
        Shape suggestShape;
        Color color;

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public Shape getCursorShape() {
            return cursorShape;
        }

        public void setCursorShape(Shape cursorShape) {
            this.cursorShape = cursorShape;
        }

        public Shape getSuggestShape() {
            return suggestShape;
        }

        public void setSuggestShape(Shape suggestShape) {
            this.suggestShape = suggestShape;
        }
    }
}
