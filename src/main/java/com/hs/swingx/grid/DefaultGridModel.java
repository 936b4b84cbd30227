/*
 * Holds the row and column header tables and derives the grid's size from them. Each input table
 * is expanded so that every cell a header spans holds its own copy of that header. The number of
 * level-0 headers becomes the major count, and the table width is split evenly into sub counts.
 * The row and column counts reported to views are major times sub.
 */
package com.hs.swingx.grid;

public class DefaultGridModel extends AbstractGridModel {
		
	protected int majorRowsCount;
	protected int subRowsCount;
	protected int majorColumnsCount;
	protected int subColumnsCount;
	
	protected Header[][] rowHeaders;
	protected Header[][] columnHeaders;

	
	public DefaultGridModel(Header[][] rowHeaders, Header[][] columnHeaders) {
		setRowHeaders(rowHeaders);
		setColumnHeaders(columnHeaders);
	}
	
	/**
	 * Each non-null header is placed by its own level and position, not by its array index, and is
	 * copied into every cell of its span; cells no header covers stay null. Row 0's length sets
	 * the width for all levels, and spans must stay inside the table. If level 0 is empty, the
	 * division below throws ArithmeticException.
	 */
	protected void setRowHeaders(Header[][] newRowHeaders) {
		int levels = newRowHeaders.length;
		int size = newRowHeaders[0].length;
		int major = 0;
		rowHeaders = new Header[levels][size];
		for (int i=0; i<levels; i++) {
			for (int j=0; j<size; j++) {
				Header h = newRowHeaders[i][j];
				if (h != null) {
					for (int r=0; r<h.getLevelSpan(); r++) {
						for (int c=0; c<h.getPositionSpan(); c++) {
							rowHeaders[h.getLevel() + r][h.getPosition() + c] = new GridHeader(h);
						}
					}
					if (i==0) major++;
				}
			}
		}
		setMajorRowsCount(major);
		// Integer division: a width of 6 with two level-0 headers gives sub 3 and 6 rows; a width
		// of 7 still gives sub 3, so getRowCount reports 6.
		setSubRowsCount(size / major);
	}
	
	protected void setColumnHeaders(Header[][] newColumnHeaders) {
		int levels = newColumnHeaders.length;
		int size = newColumnHeaders[0].length;
		int major = 0;
		columnHeaders = new Header[levels][size];
		for (int i=0; i<levels; i++) {
			for (int j=0; j<size; j++) {
				Header h = newColumnHeaders[i][j];
				if (h != null) {
					for (int r=0; r<h.getLevelSpan(); r++) {
						for (int c=0; c<h.getPositionSpan(); c++) {
							columnHeaders[h.getLevel() + r][h.getPosition() + c] = new GridHeader(h);
						}
					}
					if (i==0) major++;
				}
			}
		}
		setMajorColumnsCount(major);
		setSubColumnsCount(size / major);
	}

	public void setMajorColumnsCount(int majorColumnsCount) {
		this.majorColumnsCount = majorColumnsCount;
	}

	public void setMajorRowsCount(int majorRowsCount) {
		this.majorRowsCount = majorRowsCount;
	}

	public void setSubColumnsCount(int subColumnsCount) {
		this.subColumnsCount = subColumnsCount;
	}

	public void setSubRowsCount(int subRowsCount) {
		this.subRowsCount = subRowsCount;
	}

	public int getMajorColumnsCount() {
		return majorColumnsCount;
	}

	public int getMajorRowsCount() {
		return majorRowsCount;
	}

	public int getMinorColumnsCount() {
		return majorColumnsCount * subColumnsCount;
	}

	public int getMinorRowsCount() {
		return majorRowsCount * subRowsCount;
	}

	public int getSubColumnsCount() {
		return subColumnsCount;
	}

	public int getSubRowsCount() {
		return subRowsCount;
	}

	public int getColumnCount() {
		return getMinorColumnsCount();
	}
	
	public int getRowCount() {
		return getMinorRowsCount();
	}
	
	public Header getColumnHeader(int level, int position) {
		return columnHeaders[level][position];
	}
	
	public Header getRowHeader(int level, int position) {
		return rowHeaders[level][position];
	}
	
	public int getColumnHeaderLevelCount() {
		// As many levels as the header array passed in.
		return columnHeaders.length;
	}
	
	public int getRowHeaderLevelCount() {
		return rowHeaders.length;
	}
}
