/*
 * Pairs an Order with its on-screen rectangle, held in the inherited x, y, width and height. It
 * also keeps a separate logical-bounds rectangle and flags for selection, dragging, mouse-over,
 * modification and unavailability. Bounds are computed by the BoundsManager through
 * calculateBounds(this). The valid flag caches that result: invalidate clears it, and the next
 * revalidate recomputes once. Equality and hashing depend only on the order.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.Rectangle;

/*
 * Provides logical bounds information to the widget.
 */
public class OrderShape extends Rectangle {
	private BoundsManager boundsManager;
	private Order order;
  private boolean modified;
  private boolean unavaiable;
  /**
   * Stored and returned without copying, so a caller that changes the rectangle from
   * getLogicalBounds changes this shape's logical bounds.
   */
  private Rectangle modelBounds;
  private boolean valid;
  private boolean selected;
  private boolean dragged;
  private boolean over;
  
	public OrderShape(Order order, BoundsManager boundsManager) {
		this(order, boundsManager, false);
	}
	
	public OrderShape(Order order, BoundsManager boundsManager, boolean modified) {
		this.order = order;
		this.boundsManager = boundsManager;
    this.modelBounds = new Rectangle();
    this.selected = false;
    this.dragged = false;
    this.modified = modified;
    // A new shape starts invalid, so its first revalidate always computes bounds.
    this.valid = false;
    this.unavaiable = false;
	}

	/**
	 * @return the boundsManager
	 */
	public BoundsManager getBoundsManager() {
		return boundsManager;
	}

  /**
   * Calls made while the shape is valid do nothing, so bounds are recomputed at most once per
   * invalidation.
   */
  public void revalidate() {
    if (!this.valid) {
      this.boundsManager.calculateBounds(this);
      this.valid = true;
    }
  }

	/**
	 * @param boundsManager the boundsManager to set
	 */
	public void setBoundsManager(BoundsManager boundsManager) {
		// Invalidating first is required, because revalidate skips an already valid shape and the
		// old manager's bounds would remain.
		this.boundsManager = boundsManager;
    invalidate();
    revalidate();
	}

	/**
	 * @return the order
	 */
	public Order getOrder() {
		return this.order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(Order order) {
		// Only marks the bounds stale; they are not recomputed until a later revalidate.
		this.order = order;
    invalidate();
	}

  public Rectangle getLogicalBounds() {
    return this.modelBounds;
  }
  
  public void setLogicalBounds(Rectangle r) {
    this.modelBounds = r;
  }
  
  /**
   * @return the modified
   */
  boolean isModified() {
    return this.modified;
  }

  /**
   * @param modified the modified to set
   */
  void setModified(boolean modified) {
    this.modified = modified;
  }

  public boolean isValid() {
    return this.valid;
  }

  public void invalidate() {
   this.valid = false;
  }

  public boolean isDragged() {
    return this.dragged;
  }

  public void setDragged(boolean b) {
    this.dragged = b;
  }
  
  public boolean isSelected() {
    return this.selected;
  }
  
  public boolean isMouseOver() {
    return this.over;
  }

  public void setSelected(boolean b) {
    this.selected = b;
  }
  
  public void setOver(boolean b) {
    this.over = b;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    // Only the order counts, as in equals; the bounds change while the shape is stored.
    int result = 1;
    result = prime * result + ((this.order == null) ? 0 : this.order.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    final OrderShape other = (OrderShape) obj;
    if (this.order == null) {
      if (other.order != null)
        return false;
    } else if (!this.order.equals(other.order))
      return false;
    return true;
  }

  public boolean isUnavaiable() {
    return this.unavaiable;
  }

  public void setUnavaiable(boolean b) {
    this.unavaiable = b;
  }
  
  
}
