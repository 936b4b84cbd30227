package com.hs.swingx.event;

import com.hs.swingx.grid.GridModel;

import java.util.EventObject;

/**
 * Fired by a GridModel to its listeners. The action names the kind of change and the subject is
 * the affected object; both are optional.
 */
public class GridModelEvent extends EventObject {

	private static final long serialVersionUID = 5758645583056666477L;

	public static final String	DEFAULT_ACTION = "default";
	public static final String	ACTION_ADDED_ORDER = "orderadded";
	public static final String	ACTION_ADDED_ORDERS = "ordersadded";
	public static final String	ACTION_REMOVED_ORDER = "orderremoved";
	
	
	private String action;
	private Object subject;
	/**
	 * Constructs a GridModelEvent object, when the subject is not specified and the action is the default one.  
	 * @param sourceModel The GridModel that was modified (cannot be null)
	 */
	public GridModelEvent(GridModel sourceModel) {
		this(sourceModel, DEFAULT_ACTION, null);
	}
	
	/**
	 * Constructs an GridModelEvent object.
	 * @param sourceModel The GridModel that was modified (cannot be null)
	 * @param action The type of modification (it can be null).  
	 * @param subject The object the modification concerns
	 */
	public GridModelEvent(GridModel sourceModel, String action, Object subject) {
		// EventObject rejects a null source with an IllegalArgumentException, so sourceModel must
		// not be null.
		super(sourceModel);
		this.action = action;
		this.subject = subject;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * @return the subject
	 */
	public Object getSubject() {
		return subject;
	}
}
