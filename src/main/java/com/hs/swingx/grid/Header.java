package com.hs.swingx.grid;

/**
 * A header cell: its level and position, how many levels and positions it spans, and its value.
 */
public interface Header {
	public int getLevel();
	public int getLevelSpan();
	public int getPosition();
	public int getPositionSpan();
	public Object getValue();
}
