/*
 * Shows orders as OrderShape objects on a JGrid and tracks which shape is selected, which is under
 * the pointer and which is being dragged. The shapes live in one list, guarded by synchronizing on
 * the list itself, and it is re-sorted with the shape comparator on every revalidate. Hit tests
 * check each shape's bounds plus a small resize handle centred on its top and bottom edges.
 * Adding, removing and import checks are forwarded to the ScheduleController, which must be set
 * before those methods run. A Swing timer ticks every 70 ms to advance an offset and revalidate
 * and repaint; the constructor and addNotify start it, and removeNotify stops it.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.erad.model.ShapeOrderStartTimeComparator;
import com.hs.swingx.JGrid;
import com.hs.swingx.grid.GridModel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.Timer;
import javax.swing.ToolTipManager;

public class ScheduleGrid extends JGrid implements OrderContainer {

	
	private ScheduleController controller;
	Point dragLocation;
	
	/**
	 * Holds OrderShape objects only; every access here synchronizes on this list, and callers of
	 * getShapes must do the same.
	 */
	private ArrayList components = new ArrayList();	
	
	ShapeOrderStartTimeComparator comparator = new ShapeOrderStartTimeComparator();
	private OrderShape selectedShape = null;
	private OrderShape overShape = null;
	private OrderShape draggedShape = null;
	
	
	
	
	/**
	 * The resize handle is twice this wide and twice this tall, and straddles the shape's edge
	 * with half above it and half below it.
	 */
	public final int SENSIBLE_AREA_SIZE = 8;	

	// Side of the resize indicator square, drawn centred in the 16 x 16 indicator bounds.
	int indicatorSize = 8;
	
	private int oldWidth;
	private int oldHeight;
	
	protected ToolTipManager toolTipManager;
	
	
	public ScheduleGrid(GridModel gridModel) {
		super(gridModel);
		// The ToolTipManager is shared by the whole application, so the delays set below apply to
		// every component's tooltips, not only this grid's.
		toolTipManager = ToolTipManager.sharedInstance();	 	
	    toolTipManager.setEnabled(true);
	    toolTipManager.setInitialDelay(100);
	    toolTipManager.setReshowDelay(100);
        // 60000 ms keeps a tip visible for up to one minute.
        toolTipManager.setDismissDelay(60000);
        toolTipManager.setLightWeightPopupEnabled(true);        
	    toolTipManager.registerComponent(this);
	    // An empty string, unlike null, keeps the component registered with the ToolTipManager
	    // while no order is hovered.
	    setToolTipText("");  	
		
		// Field initializers run right after super(), so the timer already exists here.
		timer.start();
	}
	
	
	public Point getToolTipLocation(MouseEvent me) {
	    // Puts the tip 5 pixels right of and below the pointer so that it does not sit under the
	    // cursor.
	    return new Point(me.getX() + 5, me.getY() + 5);
	 }

	
	protected ScheduleController getController() {
		return controller;
	}

	protected void setController(ScheduleController controller) {
		this.controller = controller;
	}

	public boolean addOrder(Order order, boolean doIncMonitor) {
		// Returns true whatever the controller does with the order.
		controller.addOrder(order, doIncMonitor);
		
		return true;
		
	}
	
	/**
	 * Reads the grid's own selection, while getSelectedOrder asks the controller.
	 */
	public Order getCurrentOrder() {
		if(selectedShape != null) {
			return selectedShape.getOrder();
		}
		return null;
	}

	public void removeOrder(Order order, boolean putToQueue) {
		controller.removeOrder(order, putToQueue);
	}
	
	public Order getSelectedOrder() {
		return controller.getCurrentOrder();
	}
	
	
	public void addOrderShape( OrderShape shape, boolean select ) {		
		synchronized (components) {
			components.add(shape);
		}
		
		// The new shape becomes both selected and hovered, and the hover also sets the tooltip to
		// its order's text.
		setSelectedShape( shape);
		setOverShape(  shape);
		
		if (select) {
			selectShape(shape);			
		}
		// revalidate re-sorts the list, so the new shape moves to its place in comparator order.
		shape.invalidate();
		revalidate();
		repaint();
	}
	
	
	public void addOrderShapes( Collection shapes) {
		synchronized (components) {
			components.addAll(shapes);
		}			
		revalidate();
		repaint();
	}
	
	public void setOrderShapes(Collection shapes) {
		OrderShape tmpShape = selectedShape;
		
		synchronized (components) {
			components.clear();
			components.addAll(shapes);	
			
			Iterator iter  = shapes.iterator();		
			while(iter.hasNext()) {
				OrderShape element = (OrderShape) iter.next();
				// Matching uses equals, so a new instance equal to the old selection takes over
				// the selected flag; if none matches, selectedShape keeps the previous reference
				// even though it is no longer in the list.
				if(element.equals(tmpShape)) {
					element.setSelected(true);
					selectedShape = element;
				}
			}
		}
		
		revalidate();
		repaint();
	}
	
	public void removeOrderShape(OrderShape shape) {
		synchronized (components) {
			components.remove(shape);
		}	
		revalidate();
		repaint();
	}
	
	
	
	public void removeOrderShapes(Collection shapes) {
		synchronized (components) {
			components.removeAll(shapes);
		}	
		revalidate();
		repaint();
	}
	
	
	private void revalidateShapes() {
		if(components != null) {
			synchronized (components) {
				Iterator iter = components.iterator();
				while( iter.hasNext() ) {
					OrderShape shape = (OrderShape) iter.next();
					shape.invalidate();
					shape.revalidate();
				}
			}		
		}
	}
	
	public void revalidate() {
		super.revalidate();
		synchronized (components) {
			// Sorting after super.revalidate means that finders and getIntersection see the list
			// in comparator order.
			Collections.sort(components, comparator);
		}
			
		revalidateShapes();
	}
	
	
	public Rectangle getRectangleForColumn( Point index ) {
		int width = getVisibleRect().width;
		
		// Example: index (2, 3), column width 100 and visible width 500 give 600 - (500 - 300) / 2
		// = 500 as the x of a rectangle as wide as the visible area and as tall as the grid.
		int posx = index.x * index.y * getColumnWidth();		

		posx -= (width - index.y*getColumnWidth() )/2;
		
		return new Rectangle( posx, 0, 
				  width, getHeight() );
		
      }
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList getShapes() {
		return components;
	}
	
	
	protected boolean isInside( int pointX, int pointY,
		      int x, int y, int w, int h ) {
		 // Both edges are inclusive, so the tested area is w + 1 by h + 1 pixels.
		 if( (pointX >= x) && (pointX <= x + w) &&
		     (pointY >= y) && (pointY <= y + h) ) {
		    return true;
		  }
		  else {
		    return false;
		  }
	}
	
	
	protected boolean isInResizeSensibleArea(OrderShape shape, Point p) {
		return isInResizeSensibleArea(shape, p.x, p.y);
	}
	
	
	private boolean isInResizeSensibleArea(OrderShape shape, int x, int y) { 
		int w = SENSIBLE_AREA_SIZE * 2;
		int h = SENSIBLE_AREA_SIZE;
		int sw = shape.width;
		int sh = shape.height;
		
		// Example: a shape at (100, 50) sized 60 x 40 gives middle 22, a top handle spanning x
		// 122..138 and y 42..58, and a bottom handle spanning y 82..98.
		int middle = (sw-w) / 2;
		
		boolean result = false;
		result = result || isInside(x, y, shape.x+middle, shape.y-h, w, 2*h);
		result = result || isInside(x, y, shape.x+middle, shape.y+sh-h, w, 2*h);
		
		return result;
	}	
	
	
	
	protected boolean isInTopResizeSensibleArea(OrderShape shape, int x, int y) { 
		int w = SENSIBLE_AREA_SIZE * 2;
		int h = SENSIBLE_AREA_SIZE;
		int sw = shape.width;
		
		int middle = (sw-w) / 2;
		
		boolean result = false;
		result = result || isInside(x, y, shape.x+middle, shape.y-h, w, 2*h);

		return result;
	}		
	
	
	protected boolean isInBottomResizeSensibleArea(OrderShape shape, int x, int y) { 
		int w = SENSIBLE_AREA_SIZE * 2;
		int h = SENSIBLE_AREA_SIZE;
		int sw = shape.width;
		int sh = shape.height;
		
		int middle = (sw-w) / 2;
		
		boolean result = false;

		result = result || isInside(x, y, shape.x+middle, shape.y+sh-h, w, 2*h);
		
		return result;
	}		
	
	
	/**
	 * Returns the same rectangle that the top hit test checks, so a drawn handle and its clickable
	 * area match.
	 */
	protected Rectangle getTopIndicatorBounds(OrderShape shape) {
		int w = SENSIBLE_AREA_SIZE * 2;
		int h = SENSIBLE_AREA_SIZE;
		int sw = shape.width;
		
		int middle = (sw-w) / 2;
		
		return new Rectangle(shape.x+middle, shape.y-h, w, 2*h);
	}
	
	
	protected Rectangle getBottomIndicatorBounds(OrderShape shape) {
		int w = SENSIBLE_AREA_SIZE * 2;
		int h = SENSIBLE_AREA_SIZE;
		int sw = shape.width;
		int sh = shape.height;
		
		int middle = (sw-w) / 2;
		
		return new Rectangle(shape.x+middle, shape.y+sh-h, w, 2*h);
	}
	
	private Dimension _indicatorDimension;
	
	protected Dimension getIndicatorDimension() {
		if(_indicatorDimension == null) {
			// 16 x 16 equals twice SENSIBLE_AREA_SIZE in each direction, the size of the handle
			// bounds.
			_indicatorDimension = new Dimension(16,16);
		}
		return _indicatorDimension;
	}
	
	
	/**
	 * Returns every shape whose body or resize handle holds the point, in list order; the result
	 * is empty, not null, when nothing matches.
	 */
	public ArrayList findShapesAt( int x, int y ) {	
		ArrayList shapesFound = new ArrayList();
		OrderShape shape;
		synchronized (components) {
			Iterator iter = components.iterator();
			while( iter.hasNext() ) {
				shape = (OrderShape)iter.next();
				if(shape.contains( x,y )||
						isInResizeSensibleArea(shape,x,y)	) {
					shapesFound.add(shape);
				}
			}						
		}
		return shapesFound;
	}
	
	
	
	public ArrayList findShapesAt( Point p ) {
		return findShapesAt( p.x, p.y );
	}
	
	
	public OrderShape findShapeAt( int x, int y ) {	
		OrderShape found = null;
		OrderShape shape;
		synchronized (components) {
			Iterator iter = components.iterator();
			while( iter.hasNext() ) {
				shape = (OrderShape)iter.next();
				// Later matches overwrite earlier ones, so this returns the last match in list
				// order, or null.
				if(shape.contains( x,y )||
						isInResizeSensibleArea(shape,x,y)	) {
					found = shape;
				}
			}						
		}
		return found;
	}
	
	
	public OrderShape findShapeAt( Point p ) {
		return findShapeAt( p.x, p.y );
	}
	
	
	
	
	/**
	 * Clears the flag on the old shape first; passing null leaves no shape selected.
	 */
	private void selectShape(OrderShape shape) {
		if(selectedShape != null) {
			selectedShape.setSelected(false);
		}
		selectedShape = shape;
		if(shape != null)
			selectedShape.setSelected(true);		
	}
	
	
	public void setSelectedShape(OrderShape shape) {
		selectShape(shape);
		repaint();
	}
	
	
	public void setOverShape(OrderShape shape) {
		
		// Repeated calls with the hovered shape return here, skipping the tooltip update and
		// repaint.
		if( (overShape != null) && overShape.equals(shape) ) { return; }	
		
		if( shape == null ) {			
			if(overShape != null) {
				overShape.setOver(false);
			}
			overShape = null;
			this.setToolTipText("");
		}
		else { 			
			if( (overShape != null) && !overShape.equals(shape) ) {				
				overShape.setOver(false);
			}
			overShape = shape;
			overShape.setOver(true);
			this.setToolTipText(overShape.getOrder().toFormattedString());
		}
		
		repaint();
	}
	
	
	public void setDraggedShape(OrderShape shape) {
		if(draggedShape != null) {			
			 draggedShape.setDragged(false);
		}
		draggedShape = shape;			
		if(shape != null) {
			draggedShape.setDragged(true);	
		}
		repaint();
	}
	
	
	public OrderShape getDraggedShape() {
		return draggedShape;
	}
			
	public OrderShape getSelectedShape() {
		return selectedShape;
	}
	
	
	public OrderShape getOverShape() {
		return overShape;
	}
	
	
	
	
	public boolean canImportIntoItsef(Point overPoint, Order order) {
		return controller.canImport(overPoint, order);	
	}
	
	public void updateImportArea(boolean canImport, Order order) {		
	}
	
	public boolean canImport(Point overPoint, Order order) {		
		return controller.canImport(overPoint, order);			
	}
	

	
	/**
	 * Value object comparing by count, index and previousIndex; hashCode mixes the same three
	 * fields with the usual multiplier of 31.
	 */
	public class Intersection {
		private int count;
		private int index;
		private int previousIndex;
		public int hashCode() {
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result + count;
			result = PRIME * result + index;
			result = PRIME * result + previousIndex;
			return result;
		}
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final Intersection other = (Intersection) obj;
			if (count != other.count)
				return false;
			if (index != other.index)
				return false;
			if (previousIndex != other.previousIndex)
				return false;
			return true;
		}
		public Intersection(int count, int index, int previous) {
			super();			
			this.count = count;
			this.index = index;
			this.previousIndex = previous;
		}
		
		public String toString() {
			return "Intersection[Count: "
			+count+"; "
			+"Index: "+index+"; "
			+"Previous: "+previousIndex+"]";
	    }
		
		public int getCount() {
			return count;
		}
		public int getIndex() {
			return index;
		}
		public int getPreviousIndex() {
			return previousIndex;
		}
	}
	
	/**
	 * Counts the other shapes that overlap the given one; index is how many of them come before it
	 * in the list. Example: list [A, S, B] with A and B overlapping S gives count 2, index 1,
	 * previous 0.
	 */
	public Intersection getIntersection(OrderShape shape) {
		int count = 0;
		int index = 0;
		int prev = shape.x;
		boolean passed = false;
		
		Iterator iter = components.iterator();		
		while(iter.hasNext()) {
			OrderShape element = (OrderShape) iter.next();
			
			//for not comparing with itself
			if(!shape.equals(element)) {
				if(shape.intersects(element)) {
					count ++;
					if(!passed) {
						// Before the shape is reached prev is only ever shape.x, so the
						// subtraction below gives 0; if the shape is not in the list,
						// previousIndex stays shape.x and index stays 0.
						prev = shape.x;
					}
				}
			}
			else {
				index = count;
				passed = true;
				prev = shape.x - prev;
			}
		}
		return new Intersection(count, index, prev);
	}
	
	

	
	protected void setHandCursor() {
		setCursor(Cursor.HAND_CURSOR);
	}
	
	protected void setResizeCursor() {
		setCursor(Cursor.N_RESIZE_CURSOR);
	}
	
	protected void setMoveCursor() {
		setCursor(Cursor.MOVE_CURSOR);
	}
	
	protected void setDefaultCursor() {
		setCursor(Cursor.DEFAULT_CURSOR);
	}
	
	
	/**
	 * Turns a Cursor constant into its predefined cursor.
	 */
	private void setCursor(int cursortype) {
		setCursor(Cursor.getPredefinedCursor(cursortype));		
	}
	
	
	
	
	

	float offset;	
	int delay = 70; //milliseconds
	
	ActionListener borderUpdater = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// Cycles 0 through 8: the tick that takes it to 9 resets it to 0, so one cycle is nine
			// ticks, 630 ms.
			offset += 1;			
			if(offset > 8) {
				offset = 0;
			}
			// Each tick goes through the overridden revalidate, so the whole shape list is
			// re-sorted and revalidated every 70 ms.
			revalidate();
			repaint();
		}
	};
	
	/**
	 * A javax.swing.Timer fires its listener on the event dispatch thread.
	 */
	Timer timer = new Timer(delay, borderUpdater);
	
	/**
	 * The timer runs while the grid is in a window: removing the grid stops it and adding it again
	 * restarts it.
	 */
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}
	
	
}
