/*
 * Defines what ResizablePanel delegates to its owner: the bounds while moving or resizing, the
 * time text for bounds, popup menu items, action handling, unscheduling, and whether an item may
 * be dragged at all. Direction is a closed set of named constants, each pairing a label with an
 * AWT cursor type, so the panel can pass one straight to Cursor.getPredefinedCursor. A panel holds
 * a reference to the object it shows and passes that object back to every item-specific call.
 */
package com.hs.swingx;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public interface SnapProvider{
	final static class Direction{
		/**
		 * The private constructor means only the constants declared below exist, so directions can
		 * be compared by identity.
		 */
		private Direction(java.lang.String dir, int index){
			direction = dir;
			this.index = index;

		}
		/**
		 * Returns the AWT cursor type associated with this direction.
		 */
		public int getDirection(){
			return index;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString(){
			return direction;
		}
		private String direction;
		private int index;
	}
	final static Direction SW_DIRECTION = new Direction("SW",Cursor.SW_RESIZE_CURSOR);
	final static Direction SE_DIRECTION = new Direction("SE",Cursor.SE_RESIZE_CURSOR);
	final static Direction NW_DIRECTION = new Direction("NW",Cursor.NW_RESIZE_CURSOR);
	final static Direction NE_DIRECTION = new Direction("NE",Cursor.NE_RESIZE_CURSOR);
	final static Direction N_DIRECTION = new Direction("N",Cursor.N_RESIZE_CURSOR);
	final static Direction S_DIRECTION = new Direction("S",Cursor.S_RESIZE_CURSOR);
	final static Direction W_DIRECTION = new Direction("W",Cursor.W_RESIZE_CURSOR);
	final static Direction E_DIRECTION = new Direction("E",Cursor.E_RESIZE_CURSOR);
	
	final static Direction DEFAULT_DIRECTION = new Direction("DEFAULT",Cursor.DEFAULT_CURSOR);
	final static Direction MOVE_DIRECTION = new Direction("MOVE",Cursor.MOVE_CURSOR);
	public int getMinimumHeight();
	
	/**
	 * p is the current pointer and dragStartedAt the press point, both in panel coordinates; b
	 * holds the panel's current bounds in its parent.
	 */
	public Rectangle getBoundsOnMove(Object object, Rectangle b,Point p, Point dragStartedAt,int minHeight);
	
	/**
	 * resizeDirection is one of W, E, N or S as chosen by the panel's edge zones; the returned
	 * rectangle becomes the panel's new bounds.
	 */
	public Rectangle getBoundsOnResize(Object object, Direction resizeDirection, Rectangle b,Point p, int minHeight);
	public String getTimeFor(Rectangle b);
	public int getDurationFor(Rectangle bounds, Object object);
	public void unschedule(Object object, String reason);
	
	public JMenuItem [] providePopupMenu();
	/**
	 * A null entry in the returned array becomes a separator in the panel's menu.
	 */
	public JMenuItem [] providePopupMenu(Object object);
	public void actionPerformed(ActionEvent ae, Object object);
	public boolean canBeDragged(Object object);
}
