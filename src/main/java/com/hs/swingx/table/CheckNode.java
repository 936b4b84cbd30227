package com.hs.swingx.table;

import com.hs.util.ThreeStateBoolean;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a check state: TRUE, PARTLY (some children checked) or FALSE.
 */
public class CheckNode extends DefaultMutableTreeNode {

	private ThreeStateBoolean state;

	/**
	 * A node that may have children and starts unchecked.
	 */
	public CheckNode(Object userObject) {
		this(userObject, true, ThreeStateBoolean.FALSE);
	}

	public CheckNode(Object userObject, boolean allowsChildren, ThreeStateBoolean state) {
		super(userObject, allowsChildren);
		this.state = state;
	}

	public ThreeStateBoolean getState() {
		return state;
	}

	public void setState(ThreeStateBoolean state) {
		this.state = state;
	}
}
