package com.hs.swingx.grid;

import com.hs.swingx.event.GridModelListener;

/**
 * The cells of a JGrid and the headers along its columns and rows, each at a level and a
 * position.
 */
public interface GridModel {
	public int getColumnCount();
	public int getRowCount();
	public int getColumnHeaderLevelCount();
	public int getRowHeaderLevelCount();
	public Header getColumnHeader(int level, int position);
	public Header getRowHeader(int level, int position);
	public void addGridModelListener(GridModelListener listener);
	public void removeGridModelListener(GridModelListener listener);
}
